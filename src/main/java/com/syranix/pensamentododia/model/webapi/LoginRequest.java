package com.syranix.pensamentododia.model.webapi;

/**
 * Body of the password grant sent to /oauth. The username and password are the provider's user id
 * and token, and provider names the login type (e.g. "facebook"). The field names are the JSON
 * keys, in the same snake_case as RefreshTokenRequest.
 */
public class LoginRequest {

	public static final String GRANT_TYPE_PASSWORD = "password";
	
	private String grant_type;

	private String client_id;
	
	private String username;

	private String password;

	private String provider;
	
	/**
	 * Same argument order as RefreshTokenRequest: grant_type first, then client_id.
	 */
	public LoginRequest(String grant_type, String client_id, String username, String password, String provider) {
		this.grant_type = grant_type;
		this.client_id = client_id;
		this.username = username;
		this.password = password;
		this.provider = provider;
	}

}
