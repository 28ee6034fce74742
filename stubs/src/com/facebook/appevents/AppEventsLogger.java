/*
 * Stand-in for the Facebook SDK's AppEventsLogger (facebook-android-sdk 4.x), written for this
 * build. The real logger sends app events to Facebook; this one writes them to the local log
 * (android.util.Log) only.
 */
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class AppEventsLogger {

    private static final String TAG = "AppEventsLogger";

    private final String packageName;

    private AppEventsLogger(Context context) {
        this.packageName = context.getPackageName();
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger(context);
    }

    public void logEvent(String eventName, double valueToSum) {
        logEvent(eventName, valueToSum, null);
    }

    public void logEvent(String eventName, double valueToSum, Bundle parameters) {
        StringBuilder line = new StringBuilder();
        line.append(packageName).append(": event '").append(eventName)
                .append("' valueToSum=").append(valueToSum);
        if (parameters != null) {
            line.append(" params={");
            boolean first = true;
            for (String key : parameters.keySet()) {
                if (!first) {
                    line.append(", ");
                }
                line.append(key).append('=').append(parameters.get(key));
                first = false;
            }
            line.append('}');
        }
        Log.i(TAG, line.toString());
    }
}
