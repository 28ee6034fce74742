package com.syranix.quotes.shared.views.utils;

import android.content.Context;
import android.content.res.Configuration;

import com.syranix.quotes.shared.app.QuotesApp;

/**
 * Text sizes that follow the size of the screen.
 */
public class ViewsUtils {

    /**
     * Bounds of the video caption size, in sp.
     */
    private static final float MIN_TITLE_SIZE = 12f;
    private static final float MAX_TITLE_SIZE = 32f;

    private ViewsUtils() {
    }

    /**
     * A text size (sp) for the screen's size class: the base size on normal phones, smaller on
     * small screens and larger on tablets (x0.85 small, x1 normal, x1.3 large, x1.6 xlarge).
     */
    public static float getTextSize(float base) {
        Context context = QuotesApp.getContext();
        int sizeClass = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        switch (sizeClass) {
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                return base * 0.85f;
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                return base * 1.3f;
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                return base * 1.6f;
            default:
                return base;
        }
    }

    /**
     * The caption size (sp) for a view of the given size in pixels: one twentieth of its shorter
     * side in dp, kept between 12 and 32 sp. A 360 dp wide phone in portrait gives 18 sp.
     */
    public static float calculateTitleFontSize(Context context, int width, int height) {
        float density = context.getResources().getDisplayMetrics().density;
        float shortSideDp = Math.min(width, height) / density;
        float size = shortSideDp / 20f;
        return Math.max(MIN_TITLE_SIZE, Math.min(MAX_TITLE_SIZE, size));
    }
}
