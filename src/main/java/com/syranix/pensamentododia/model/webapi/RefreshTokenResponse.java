package com.syranix.pensamentododia.model.webapi;

/**
 * Token response of the refresh_token grant at /oauth. Same shape as LoginResponse, since both
 * come from the same path. expires_in is in seconds.
 */
public class RefreshTokenResponse {
	
	private String access_token;

	private String token_type;
	
	private long expires_in;

	private String refresh_token;

	private String scope;

	private String user_id;
	
	public RefreshTokenResponse() {}

	public String getAccess_token() {
		return access_token;
	}

	public String getToken_type() {
		return token_type;
	}

	public long getExpires_in() {
		return expires_in;
	}

	public String getRefresh_token() {
		return refresh_token;
	}

	public String getScope() {
		return scope;
	}

	public String getUser_id() {
		return user_id;
	}

}
