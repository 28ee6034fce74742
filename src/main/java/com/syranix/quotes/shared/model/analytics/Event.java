/*
 * Sends analytics event hits through a Google Analytics tracker, all tagged with the label given
 * at construction. Each public method passes one fixed category and action to send, which builds
 * and sends one hit. A null tracker is allowed: send then logs a warning and drops the event, so
 * callers need no null check.
 */
package com.syranix.quotes.shared.model.analytics;

import android.util.Log;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * An analytics event bound to a tracker and a label. Each send method sends one event hit with its
 * own category and action.
 */
public class Event {

    private static final String TAG = "Event";

    /**
     * Five categories group the actions below; several actions share one, for example all ten
     * share actions go under Share and differ only by action string.
     */
    private static final String CATEGORY_NOTIFICATION = "Notification";
    private static final String CATEGORY_SHARE = "Share";
    private static final String CATEGORY_COMMENTS = "Comments";
    private static final String CATEGORY_LOGIN = "Login";
    private static final String CATEGORY_SUGGESTION = "Suggestion";

    /**
     * May be null; send checks it on every call instead of the constructor rejecting it.
     */
    private final Tracker tracker;
    /**
     * The same label goes on every hit from this instance; to label hits differently, such as with
     * EventLabel's share text or share image labels, use another Event.
     */
    private final String label;

    public Event(Tracker tracker, String label) {
        this.tracker = tracker;
        this.label = label;
    }

    /** The app was opened from a local notification. */
    public void sendLocalNotifEvent() {
        send(CATEGORY_NOTIFICATION, "Open From Local Notification");
    }

    public void sendInitShareEvent() {
        send(CATEGORY_SHARE, "Init Share");
    }

    public void sendInitTwitterEvent() {
        send(CATEGORY_SHARE, "Init Twitter");
    }

    public void sendInitFacebookEvent() {
        send(CATEGORY_SHARE, "Init Facebook");
    }

    public void sendInitWhatsAppEvent() {
        send(CATEGORY_SHARE, "Init WhatsApp");
    }

    public void sendInitInstagramEvent() {
        send(CATEGORY_SHARE, "Init Instagram");
    }

    public void sendInitEmailEvent() {
        send(CATEGORY_SHARE, "Init Email");
    }

    public void sendInitGenericEvent() {
        send(CATEGORY_SHARE, "Init Generic");
    }

    public void sendInitSmsEvent() {
        send(CATEGORY_SHARE, "Init Sms");
    }

    /**
     * Saving to the gallery offline and while connected are sent as two separate actions.
     */
    public void sendInitSaveToImageGalleryOfflineEvent() {
        send(CATEGORY_SHARE, "Init Save To Image Gallery Offline");
    }

    public void sendInitSaveToImageGalleryConnectedEvent() {
        send(CATEGORY_SHARE, "Init Save To Image Gallery Connected");
    }

    /** The comments panel was opened. */
    public void sendSeeCommentsEvent() {
        send(CATEGORY_COMMENTS, "See Comments");
    }

    /** A comment was sent. */
    public void sendCommentateEvent() {
        send(CATEGORY_COMMENTS, "Commentate");
    }

    public void sendInitLogin() {
        send(CATEGORY_LOGIN, "Init Login");
    }

    public void sendSuccessLogin() {
        send(CATEGORY_LOGIN, "Success Login");
    }

    public void sendSuggestPost() {
        send(CATEGORY_SUGGESTION, "Suggest Post");
    }

    /**
     * A new EventBuilder is made for each hit, so no category, action or label carries over
     * between calls.
     */
    private void send(String category, String action) {
        if (tracker == null) {
            Log.w(TAG, "No tracker, event not sent: " + category + " / " + action);
            return;
        }
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .build());
    }
}
