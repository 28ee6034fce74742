/*
 * Row holder for the "more" entry of a comment list: binding wires a click on its layout, so that
 * a tap reports this holder to the ViewHolderTapHandler given at construction.
 */
package com.syranix.pensamentododia.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.syranix.pensamentododia.R;
import com.syranix.pensamentododia.interfaces.ViewHolderTapHandler;

public class CommentMoreViewHolder extends RecyclerView.ViewHolder {

	private static final String TAG = "CommentMoreViewHolder";
	
	private LinearLayout mLayoutMore;
	private ViewHolderTapHandler mViewHolderTapHandler;

	public CommentMoreViewHolder(View view, ViewHolderTapHandler moreTapHandler) {
        super(view);
        
		mLayoutMore = (LinearLayout) view.findViewById(R.id.screen_more);
		mViewHolderTapHandler = moreTapHandler;
	}
	
	/**
	 * Installs a fresh listener on each bind; a null handler makes taps do nothing.
	 */
	public void setData() {

		View.OnClickListener moreTapListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mViewHolderTapHandler != null) {
					mViewHolderTapHandler.onViewHolderTap(getViewHolder());
                }
			}
		};
		
		mLayoutMore.setOnClickListener(moreTapListener);
	}
	
	/**
	 * Inside the anonymous listener, this refers to the listener, so this helper supplies the
	 * holder itself.
	 */
	private RecyclerView.ViewHolder getViewHolder() {
		return this;
	}
}
