package com.syranix.quotes.shared.interfaces;

import com.syranix.quotes.shared.model.Article;

/**
 * An activity that can show the answer ("B side") of an article in a dialog.
 */
public interface AnswerBaseActivity {

    /**
     * Shows the answer of the article.
     */
    void showBSide(Article article);

    /**
     * Closes the answer dialog if it is showing.
     */
    void hideBSide();
}
