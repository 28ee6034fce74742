/*
 * Declares one callback that receives the RecyclerView.ViewHolder it is called for.
 */
package com.syranix.pensamentododia.interfaces;

import android.support.v7.widget.RecyclerView;

public interface ViewHolderTapHandler {
    public void onViewHolderTap(RecyclerView.ViewHolder holder);
}
