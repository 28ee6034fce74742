/*
 * Holds the single string value returned after adding a comment, in a public field.
 */
package com.syranix.pensamentododia.model.webapi;

public class CommentAddResponse {
	
	public String returnValue;
	
	public CommentAddResponse() {}
	
}
