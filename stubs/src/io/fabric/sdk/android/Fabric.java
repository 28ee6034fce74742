/*
 * Stand-in for Fabric (io.fabric.sdk.android), written for this build because Fabric is not
 * served. with() only logs the kits locally (android.util.Log); nothing is sent anywhere.
 */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {

    private static final String TAG = "Fabric";

    public static void with(Context context, Kit... kits) {
        for (Kit kit : kits) {
            Log.i(TAG, "Initialized " + kit.getClass().getName() + " for "
                    + context.getPackageName());
        }
    }
}
