/*
 * Declares one no-argument callback that implementers receive, with no click details passed along.
 */
package com.syranix.pensamentododia.interfaces;

public interface AboutFreqFragmentListener {
    abstract void onListFreqItemClicked();
}
