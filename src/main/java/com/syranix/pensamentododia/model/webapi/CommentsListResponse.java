/*
 * Holds one page of listed comments with paging totals, and converts the page's details into
 * shared Comment objects.
 */
package com.syranix.pensamentododia.model.webapi;

import com.syranix.quotes.shared.model.Comment;

import java.util.ArrayList;
import java.util.List;

public class CommentsListResponse {
	
	public CommentsListDetails[] comments;
	
	public int totalPages;
	
	public int totalComments;
	
	public int pageSize;
	
	public CommentsListResponse() {}

	/**
	 * Builds a new list in array order, one Comment per detail; comments must be non-null, and an
	 * empty array yields an empty list.
	 */
	public List<Comment> getAsComments() {
		List<Comment> cs = new ArrayList<Comment>();
		for(int i=0; i<comments.length; i++){
			Comment comment = new Comment(comments[i].getId(), comments[i].getApplicationId(), comments[i].getQuoteId(), comments[i].getUser(), comments[i].getText(),
					comments[i].getCreationTime(), comments[i].getNick(), comments[i].getAvatar());
			cs.add(comment);
		}
		return cs;
	}
}
