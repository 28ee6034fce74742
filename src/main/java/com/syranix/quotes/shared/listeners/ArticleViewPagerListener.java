package com.syranix.quotes.shared.listeners;

/**
 * Told when the space the ads take over the article pager changes.
 */
public interface ArticleViewPagerListener {

    /**
     * @param adsHeightDpis the height the ads now take at the top of the pages, in pixels.
     */
    void onAdStateChanged(int adsHeightDpis);
}
