package com.syranix.pensamentododia.model.webapi;

/**
 * Body of a suggestion add call: the application the suggestion is for and its text, both stored
 * as given. Gson writes the field names as the JSON keys.
 */
public class SuggestionAddRequest {
	
	private String applicationId;

	private String text;
	
	public SuggestionAddRequest(String applicationId, String text) {
		this.applicationId = applicationId;
		this.text = text;
	}

}
