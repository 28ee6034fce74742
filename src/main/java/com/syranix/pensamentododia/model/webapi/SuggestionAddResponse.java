/*
 * Holds the single string value returned after adding a suggestion, in a public field.
 */
package com.syranix.pensamentododia.model.webapi;

public class SuggestionAddResponse {
	
	public String returnValue;
	
	public SuggestionAddResponse() {}
	
}
