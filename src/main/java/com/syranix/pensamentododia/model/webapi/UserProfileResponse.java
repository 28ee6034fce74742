/*
 * User profile result with id, nick and picture URL; it has only a no-argument constructor and
 * getters, so nothing in this class sets the fields.
 */
package com.syranix.pensamentododia.model.webapi;

public class UserProfileResponse {
	
	private String id;
	
	private String nick;
	
	private String pictureUrl;
	
	public UserProfileResponse() {}
	
	public String getId() {
		return id;
	}
	
	public String getNick() {
		return nick;
	}
	
	public String getPictureUrl() {
		return pictureUrl;
	}
	
}
