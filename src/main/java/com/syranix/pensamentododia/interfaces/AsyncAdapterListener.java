/*
 * Declares three callbacks: comments loaded, with article, CommentsListState and int position;
 * loading failed; and no suggestions.
 */
package com.syranix.pensamentododia.interfaces;

import com.syranix.pensamentododia.model.CommentsListState;
import com.syranix.quotes.shared.model.Article;

public interface AsyncAdapterListener {
    public void onFirstCommentsLoaded(Article article, CommentsListState listState, int position);

    public void onFirstCommentsLoadedError();

    public void onNoSuggestions();
}
