/*
 * Read-only record for one listed comment, carrying its ids, author user and nick, avatar, text
 * and creation time, all as strings. Values are set only through the full constructor, and
 * CommentsListResponse copies each record into a shared Comment.
 */
package com.syranix.pensamentododia.model.webapi;

public class CommentsListDetails {
	
	private String id;
	
	private String applicationId;
	
	private String quoteId;
	
	private String user;
	
	private String text;
	
	private String creationTime;
	
	private String nick;
	
	private String avatar;
	
	public CommentsListDetails() {}
	
	/**
	 * Argument order matters, since getAsComments builds Comment from these getters in this same
	 * sequence.
	 */
	public CommentsListDetails(String id, String applicationId, String quoteId, String user, String text, String creationTime, String nick, String avatar) {
		this.id = id;
		this.applicationId = applicationId;
		this.quoteId = quoteId;
		this.user = user;
		this.text = text;
		this.creationTime = creationTime;
		this.nick = nick;
		this.avatar = avatar;
	}

	public String getId() {
		return id;
	}

	public String getApplicationId() {
		return applicationId;
	}

	public String getQuoteId() {
		return quoteId;
	}

	public String getUser() {
		return user;
	}

	public String getText() {
		return text;
	}

	public String getCreationTime() {
		return creationTime;
	}
	
	public String getNick() {
		return nick;
	}

	public String getAvatar() {
		return avatar;
	}


}
