package com.syranix.pensamentododia.model.webapi;

/**
 * Token response of the password grant at /oauth. Gson fills the fields by name, so they keep the
 * OAuth snake_case keys. expires_in is in seconds; user_id is the app's own user id, the one the
 * profile request asks for.
 */
public class LoginResponse {
	
	private String access_token;

	private long expires_in;

	private String refresh_token;

	private String user_id;

	public String getAccess_token() {
		return access_token;
	}

	public long getExpires_in() {
		return expires_in;
	}

	public String getRefresh_token() {
		return refresh_token;
	}

	public String getUser_id() {
		return user_id;
	}

}
