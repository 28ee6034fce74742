package com.syranix.quotes.shared.interfaces;

import com.syranix.quotes.shared.model.Article;

/**
 * An activity that shows articles and can share them.
 */
public interface ArticleBaseActivity {

    /**
     * Opens the share options for the article.
     */
    void triggerShare(Article article);
}
