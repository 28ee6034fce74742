/*
 * Stand-in for Crashlytics (com.crashlytics.sdk.android:crashlytics 2.x), written for this build
 * because Crashlytics is not served. Log lines and exceptions go to the local log
 * (android.util.Log) only, once the kit has been given to Fabric.with().
 */
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    private static final String TAG = "CrashlyticsCore";

    public Crashlytics() {
    }

    @Override
    public String getIdentifier() {
        return "com.crashlytics.sdk.android:crashlytics";
    }

    public static void log(String msg) {
        if (isReady()) {
            Log.d(TAG, msg);
        }
    }

    public static void logException(Throwable throwable) {
        if (isReady()) {
            Log.w(TAG, "Logged exception", throwable);
        }
    }

    private static boolean isReady() {
        if (Fabric.getKit(Crashlytics.class) == null) {
            Log.e(TAG, "Crashlytics must be initialized by calling Fabric.with(Context) prior to "
                    + "logging.");
            return false;
        }
        return true;
    }
}
