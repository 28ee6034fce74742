/*
 * Snapshot of one article's comment-list paging: current page, page size, total comments and total
 * pages.
 */
package com.syranix.pensamentododia.model;

public class CommentsListState {
    public String mArticleId;
    public int mPage;
    public int mTotalComments;
    public int mPageSize;
    public int mTotalPages;

    public CommentsListState(String articleId, int page, int totalComments, int pageSize, int totalPages) {
        this.mArticleId = articleId;
        this.mPage = page;
        this.mTotalComments = totalComments;
        this.mPageSize = pageSize;
        this.mTotalPages = totalPages;
    }

    /**
     * Copies field by field, so later changes to either object do not affect the other.
     */
    public CommentsListState(CommentsListState another) {
        this.mArticleId = another.mArticleId;
        this.mPage = another.mPage;
        this.mTotalComments = another.mTotalComments;
        this.mPageSize = another.mPageSize;
        this.mTotalPages = another.mTotalPages;
    }

    /**
     * Uses plain equality: page 3 of 3 is the last page, page 2 of 3 is not.
     */
    public boolean onLastPage(){
        return mPage == mTotalPages;
    }
}
