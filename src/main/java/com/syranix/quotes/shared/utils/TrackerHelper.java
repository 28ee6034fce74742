package com.syranix.quotes.shared.utils;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * Holds the app's one analytics tracker. The tracker is made from the app's tracker
 * configuration XML the first time getInstance is called.
 */
public class TrackerHelper {

    private static TrackerHelper instance;

    private final GoogleAnalytics mAnalytics;
    private final Tracker mTracker;

    private TrackerHelper(Context context, int configXmlRes) {
        mAnalytics = GoogleAnalytics.getInstance(context);
        mTracker = mAnalytics.newTracker(configXmlRes);
    }

    /**
     * The tracker helper; the configuration is read only by the first call.
     *
     * @param context      any context of the app.
     * @param configXmlRes the tracker configuration, an XML resource.
     */
    public static synchronized TrackerHelper getInstance(Context context, int configXmlRes) {
        if (instance == null) {
            instance = new TrackerHelper(context, configXmlRes);
        }
        return instance;
    }

    public Tracker getTracker() {
        return mTracker;
    }

    public GoogleAnalytics getAnalytics() {
        return mAnalytics;
    }
}
