/*
 * Declares callbacks for a loaded comments page, with article, CommentsListState and position, for
 * a load error, and for onMoreComments.
 */
package com.syranix.pensamentododia.interfaces;

import com.syranix.pensamentododia.model.CommentsListState;
import com.syranix.quotes.shared.model.Article;

public interface CommnetsRVAdapterListener {
    public void onCommentsLoaded(Article article, CommentsListState listState, int position);

    public void onCommentsLoadedError();

    public void onMoreComments();
}
