package com.syranix.quotes.shared.data;

import android.content.Context;

import com.syranix.quotes.shared.model.Collection;

/**
 * Where an app keeps its collections. QuotesApp reads the active collection through it.
 */
public abstract class DataAccessLayer {

    /**
     * The collection of the given app with its articles in navigation order (newest first). Never
     * null: an app with no stored data gives an empty collection.
     */
    public abstract Collection getCollection(Context ctx, String appId);

    /** The text of the answer (the "B side") behind a quote; null when it has none. */
    public abstract String getAnswerText(String quoteId);
}
