/*
 * Stand-in for Crashlytics (com.crashlytics.sdk.android:crashlytics 2.x), written for this build
 * because Crashlytics is not served. Log lines and exceptions go to the local log
 * (android.util.Log) only.
 */
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    private static final String TAG = "CrashlyticsCore";

    public static void log(String msg) {
        Log.d(TAG, msg);
    }

    public static void logException(Throwable throwable) {
        Log.w(TAG, "Logged exception", throwable);
    }
}
