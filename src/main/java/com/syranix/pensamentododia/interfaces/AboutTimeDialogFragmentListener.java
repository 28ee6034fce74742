/*
 * Declares one no-argument callback, onTimeChanged; the new time value itself is not passed.
 */
package com.syranix.pensamentododia.interfaces;

public interface AboutTimeDialogFragmentListener {
    abstract void onTimeChanged();
}
