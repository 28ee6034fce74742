/*
 * Declares onNoSuggestions with the same signature as AsyncAdapterListener's, so one method can
 * satisfy both.
 */
package com.syranix.pensamentododia.interfaces;

public interface OnNoSuggestionsListener {
    public void onNoSuggestions();
}
