package com.syranix.quotes.shared.model.analytics;

/**
 * Event labels that name what was shared rather than the app.
 */
public class EventLabel {

    private static final String SHARE_TEXT = "Share Text";
    private static final String SHARE_IMAGE = "Share Image";

    private EventLabel() {
    }

    public static String getEventActionShareTextLabel() {
        return SHARE_TEXT;
    }

    public static String getEventActionShareImageLabel() {
        return SHARE_IMAGE;
    }
}
