package com.syranix.pensamentododia.screens.utils;

import android.view.View;
import android.view.ViewGroup;

/**
 * Small static helpers for laying out views from code.
 */
public final class UIUtils {

    private UIUtils() {
    }

    /**
     * Sets the four margins (in pixels) on the view's MarginLayoutParams and asks for a new layout.
     * Views whose layout params carry no margins are left as they are.
     */
    public static void setMargins(View v, int left, int top, int right, int bottom) {
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            params.setMargins(left, top, right, bottom);
            v.requestLayout();
        }
    }
}
