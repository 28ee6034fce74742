package com.syranix.pensamentododia.model.webapi;

/**
 * Body of a comment add call: the id of the commented article and the comment text, both stored
 * as given. Gson writes the field names as the JSON keys.
 */
public class CommentAddRequest {
	
	private String postId;

	private String text;
	
	public CommentAddRequest(String postId, String text) {
		this.postId = postId;
		this.text = text;
	}

}
