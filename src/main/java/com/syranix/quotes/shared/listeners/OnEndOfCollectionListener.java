package com.syranix.quotes.shared.listeners;

/**
 * Told when the reader asks to leave the last page of the collection.
 */
public interface OnEndOfCollectionListener {

    void onEndOfCollection();
}
