package com.syranix.pensamentododia.utils;

import android.content.Context;
import android.content.res.Resources;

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
     * Converts density-independent pixels to pixels with the display density of the app context,
     * or of the system resources when the app context is not set yet.
     */
    public static int getScaleInDensity(int dp) {
        Context context = StandAloneApp.getContext();
        Resources resources = (context != null) ? context.getResources() : Resources.getSystem();
        float density = resources.getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}
