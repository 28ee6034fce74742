/*
 * Declares a success callback that takes an int count, and a no-argument error callback.
 */
package com.syranix.pensamentododia.helpers.listeners;

public interface UpdateListener {
    public void onUpdateSuccess(int newQuotes);

    public void onUpdateError();
}
