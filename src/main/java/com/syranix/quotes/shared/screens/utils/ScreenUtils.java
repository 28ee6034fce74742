package com.syranix.quotes.shared.screens.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

import com.syranix.quotes.shared.model.Screen;

/**
 * The size and orientation of the device screen.
 */
public class ScreenUtils {

    private ScreenUtils() {
    }

    /**
     * The screen in pixels, with the orientation of the current configuration.
     */
    public static Screen getScreen(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        int orientation = context.getResources().getConfiguration().orientation;
        boolean portrait = orientation == Configuration.ORIENTATION_PORTRAIT;
        return new Screen(width, height, portrait);
    }

    /**
     * The screen width in pixels, in the current orientation.
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
