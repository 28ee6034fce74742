package com.syranix.pensamentododia.model.notifications;

import android.content.SharedPreferences;
import android.util.Log;

import com.syranix.pensamentododia.Constants;
import com.syranix.pensamentododia.app.StandAloneApp;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Notification settings and the pending notification, all kept in the app's preferences, read on
 * each use.
 * <ul>
 * <li>frequency: one of getFrequencies(), stored by freqId (its place in the list from 1), daily by
 * default;</li>
 * <li>time: hour and minute in Constants.PDD_NOTIFICATION_TIMEZONE, PDD_NOTIFICATION_HOUR:00 by
 * default;</li>
 * <li>pending notification: one slot, stored as JSON; storeNotif replaces it and deleteNotifShown
 * empties it.</li>
 * </ul>
 */
public class Notifications {

    private static final String TAG = "Notifications";

    private static final String KEY_FREQ_ID = "PDD_NOTIF_FREQ_ID";
    private static final String KEY_HOUR = "PDD_NOTIF_HOUR";
    private static final String KEY_MINUTE = "PDD_NOTIF_MINUTE";
    private static final String KEY_NOTIF_TO_SHOW = "PDD_NOTIF_TO_SHOW";

    private static final int FREQ_ID_DAILY = 1;
    private static final int FREQ_ID_TWICE_WEEKLY = 2;
    private static final int FREQ_ID_WEEKLY = 3;

    private static Notifications myNotifications = null;

    private final List<Frequency> mFrequencies;

    /**
     * The one instance. It reads the app's preferences on each use, so prefs is not kept.
     */
    public static synchronized Notifications getInstance(SharedPreferences prefs) {
        if (myNotifications == null) {
            myNotifications = new Notifications();
        }
        return myNotifications;
    }

    private Notifications() {
        List<Frequency> freqs = new ArrayList<Frequency>();
        freqs.add(new Frequency("freq_daily", FREQ_ID_DAILY, 1));
        // Every third day: at least two notifications in any calendar week.
        freqs.add(new Frequency("freq_twice_weekly", FREQ_ID_TWICE_WEEKLY, 3));
        freqs.add(new Frequency("freq_weekly", FREQ_ID_WEEKLY, 7));
        mFrequencies = Collections.unmodifiableList(freqs);
    }

    /**
     * The offered frequencies, in display order.
     */
    public List<Frequency> getFrequencies() {
        return mFrequencies;
    }

    /**
     * The stored frequency; daily when none is stored.
     */
    public Frequency getActualFrequency() {
        return mFrequencies.get(prefs().getInt(KEY_FREQ_ID, FREQ_ID_DAILY) - 1);
    }

    public void setActualFrequency(Frequency freq) {
        prefs().edit().putInt(KEY_FREQ_ID, freq.freqId).commit();
    }

    public int getActualHour() {
        return prefs().getInt(KEY_HOUR, Constants.PDD_NOTIFICATION_HOUR);
    }

    public int getActualMinute() {
        return prefs().getInt(KEY_MINUTE, 0);
    }

    public void setActualTime(int hour, int minute) {
        prefs().edit().putInt(KEY_HOUR, hour).putInt(KEY_MINUTE, minute).commit();
    }

    /**
     * "HH:mm", e.g. "11:00".
     */
    public String actualTimeToString() {
        return String.format(Locale.US, "%02d:%02d", getActualHour(), getActualMinute());
    }

    /**
     * Replaces the pending notification.
     */
    public void storeNotif(NotifRandomQuotes notif) {
        prefs().edit().putString(KEY_NOTIF_TO_SHOW, new Gson().toJson(notif)).commit();
    }

    /**
     * The pending notification, or null when there is none or it cannot be read.
     */
    public NotifRandomQuotes getNotifToShow(SharedPreferences prefs) {
        String json = prefs.getString(KEY_NOTIF_TO_SHOW, null);
        if (json == null || json.equals("")) {
            return null;
        }
        try {
            return new Gson().fromJson(json, NotifRandomQuotes.class);
        } catch (JsonParseException e) {
            Log.w(TAG, "getNotifToShow, stored notification unreadable: " + e.getMessage());
            return null;
        }
    }

    public void deleteNotifShown(SharedPreferences prefs) {
        prefs.edit().remove(KEY_NOTIF_TO_SHOW).commit();
    }

    private static SharedPreferences prefs() {
        return StandAloneApp.getInstance().getPreferences();
    }
}
