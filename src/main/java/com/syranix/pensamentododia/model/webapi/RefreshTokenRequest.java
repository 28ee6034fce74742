/*
 * Immutable token-refresh request holding a client id, a grant type and a refresh token.
 */
package com.syranix.pensamentododia.model.webapi;

public class RefreshTokenRequest {
	
	private String client_id;

	private String grant_type;
	
	private String refresh_token;
	
	/**
	 * Parameters come as grant_type, client_id, refresh_token, which differs from the field order,
	 * so callers must not swap the first two.
	 */
	public RefreshTokenRequest(String grant_type, String client_id, String refresh_token) {
		this.client_id = client_id;
		this.grant_type = grant_type;
		this.refresh_token = refresh_token;
	}

	public String getClient_id() {
		return client_id;
	}

	public String getGrant_type() {
		return grant_type;
	}

	public String getRefresh_token() {
		return refresh_token;
	}

}
