package com.syranix.pensamentododia.utils;

import com.syranix.pensamentododia.app.StandAloneApp;

import java.util.concurrent.TimeUnit;

/**
 * The app's own helpers. Everything shared with the library (isOnline, ...) is inherited from the
 * shared Utils.
 */
public class Utils extends com.syranix.quotes.shared.utils.Utils {

    /**
     * Whole minutes elapsed from the given System.currentTimeMillis() value until now. A time in
     * the future (the clock went back) counts as 0.
     */
    public static long getMinsSince(long epochMillis) {
        long elapsed = System.currentTimeMillis() - epochMillis;
        return elapsed > 0 ? TimeUnit.MILLISECONDS.toMinutes(elapsed) : 0;
    }

    /**
     * Converts density-independent pixels to pixels with the display density of the app context.
     */
    public static int getScaleInDensity(int dp) {
        float density = StandAloneApp.getContext().getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}
