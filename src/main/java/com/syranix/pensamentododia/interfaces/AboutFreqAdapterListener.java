package com.syranix.pensamentododia.interfaces;

public interface AboutFreqAdapterListener {
    /**
     * The adapter passes the clicked position together with the row's checked state.
     */
    public void onItemAboutFreqClicked(int position, boolean checked);
}
