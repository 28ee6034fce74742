/*
 * Immutable request naming a post id and a page, both passed as strings.
 */
package com.syranix.pensamentododia.model.webapi;

public class CommentsListRequest {
	
	private String postId;

	private String page;
	
	public CommentsListRequest(String postId, String page) {
		this.postId = postId;
		this.page = page;
	}

	public String getPostId() {
		return postId;
	}

	public String getPage() {
		return page;
	}

	
	
}
