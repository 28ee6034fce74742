/*
 * Immutable request carrying only the id of the user profile to fetch.
 */
package com.syranix.pensamentododia.model.webapi;

public class UserProfileRequest {
	
	private String id;
	
	public UserProfileRequest(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

}
