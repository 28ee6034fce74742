package com.syranix.pensamentododia.interfaces;

public interface AboutFreqAdapterListener {
    /**
     * The adapter passes the clicked item together with the updateList flag.
     */
    public void onItemAboutFreqClicked(int item, boolean updateList);
}
