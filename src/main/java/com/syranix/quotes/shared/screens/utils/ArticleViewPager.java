package com.syranix.quotes.shared.screens.utils;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import com.syranix.quotes.shared.listeners.ArticleViewPagerListener;

/**
 * The pager of the article pages. It carries the listener told when the ads change the space left
 * to the pages.
 */
public class ArticleViewPager extends ViewPager {

    /**
     * Told when the space the ads take changes; null when nobody listens.
     */
    public ArticleViewPagerListener mListener;

    public ArticleViewPager(Context context) {
        super(context);
    }

    public ArticleViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(ArticleViewPagerListener listener) {
        mListener = listener;
    }

    /**
     * Releases the listeners and the adapter; the adapter's pages are destroyed. The pager is not
     * used afterwards.
     */
    @SuppressWarnings("deprecation")
    public void onDestroy() {
        mListener = null;
        setOnPageChangeListener(null);
        clearOnPageChangeListeners();
        setAdapter(null);
    }
}
