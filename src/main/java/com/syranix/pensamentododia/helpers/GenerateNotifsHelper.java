package com.syranix.pensamentododia.helpers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.syranix.pensamentododia.Constants;
import com.syranix.pensamentododia.R;
import com.syranix.pensamentododia.app.StandAloneApp;
import com.syranix.pensamentododia.data.StandAloneDataAccessLayer;
import com.syranix.pensamentododia.helpers.listeners.GenerateNotifsListener;
import com.syranix.pensamentododia.model.notifications.Frequency;
import com.syranix.pensamentododia.model.notifications.NotifRandomQuotes;
import com.syranix.pensamentododia.model.notifications.Notifications;
import com.syranix.pensamentododia.services.NotifsAlertService;
import com.syranix.quotes.shared.model.Article;
import com.syranix.quotes.shared.model.Collection;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Random;
import java.util.TimeZone;

/**
 * Arms the notification alarm and prepares the notification it will post.
 * <p>
 * The alarm starts NotifsAlertService at the time held in Notifications (hour and minute in
 * Constants.PDD_NOTIFICATION_TIMEZONE). Notification days are fixed by the calendar: a day counts
 * when its number since 1970-01-01 is a multiple of the frequency's interval. So arming again, for
 * instance on every app entry, never pushes the next notification further away.
 */
public class GenerateNotifsHelper {

    private static final String TAG = "GenerateNotifsHelper";

    private static final long HOUR_MS = 60L * 60L * 1000L;
    private static final long DAY_MS = 24L * HOUR_MS;

    private static GenerateNotifsHelper myGenerateNotifsHelper = null;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final Random mRandom = new Random();

    private GenerateNotifsListener mListener = null;

    public static synchronized GenerateNotifsHelper getInstance() {
        if (myGenerateNotifsHelper == null) {
            myGenerateNotifsHelper = new GenerateNotifsHelper();
        }
        return myGenerateNotifsHelper;
    }

    private GenerateNotifsHelper() {
    }

    /**
     * Arms (or re-arms, replacing the previous one) the alarm for the next notification and
     * remembers when this was done.
     */
    public void generateAlarma() {
        Context ctx = StandAloneApp.getContext();
        Notifications notifications = StandAloneApp.getInstance().getNotifications();
        Frequency freq = notifications.getActualFrequency();

        long now = System.currentTimeMillis();
        long alarmTime = nextAlarmTime(now, notifications.getActualHour(),
                notifications.getActualMinute(), freq.days,
                TimeZone.getTimeZone(Constants.PDD_NOTIFICATION_TIMEZONE));

        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Required from API 31 on; the intent carries nothing to fill in later.
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        Intent intent = new Intent(ctx, NotifsAlertService.class);
        PendingIntent pi = PendingIntent.getService(ctx, Constants.INTENT_ALARM_ID, intent, flags);

        AlarmManager alarmManager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, alarmTime, pi);
        Log.d(TAG, "generateAlarma, freqId=" + freq.freqId + ", next alarm in "
                + ((alarmTime - now) / 60000L) + " min");

        StandAloneApp.getInstance().setHoursSinceLastNotifRegenerate(String.valueOf(now));
    }

    /**
     * On app entry: re-arms the alarm when it was never armed or when more than
     * MIN_TIME_REGENERATE_NOTIF_ALARM hours passed since the last time. This is also what brings
     * the alarm back after a reboot.
     */
    public void regenerateAlarmaPorEntrada() {
        String lastRegenerate = StandAloneApp.getInstance().getHoursSinceLastNotifRegenerate();
        if (lastRegenerate.equals("") || System.currentTimeMillis() - Long.parseLong(lastRegenerate)
                > Constants.MIN_TIME_REGENERATE_NOTIF_ALARM * HOUR_MS) {
            generateAlarma();
        }
    }

    /**
     * Picks an article, stores it as the pending notification and then calls the listener (if it
     * is still the registered one) on the main thread.
     *
     * @param afterUpdate true when called after an update brought new items (the alarm service):
     *                    the newest article is picked instead of a random one, and the alarm is
     *                    armed again, since on that path the service does not arm it itself.
     */
    public void generateNotification(final GenerateNotifsListener listener, final boolean afterUpdate) {
        if (listener != null) {
            mListener = listener;
        }
        // Reading the collection may hit the database, so the work runs off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                buildAndStoreNotif(afterUpdate);
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (afterUpdate) {
                            generateAlarma();
                        }
                        if (listener != null && mListener == listener) {
                            mListener = null;
                            listener.onNotifsGenerated();
                        }
                    }
                });
            }
        }, "GenerateNotifs").start();
    }

    /**
     * Clears the listener only if it is the one registered.
     */
    public void releaseGenerateNotifsListener(GenerateNotifsListener listener) {
        if (mListener != null && mListener == listener) {
            mListener = null;
        }
    }

    private void buildAndStoreNotif(boolean newest) {
        StandAloneApp app = StandAloneApp.getInstance();
        Context ctx = StandAloneApp.getContext();

        Collection coll = app.getActiveCollection();
        if (coll == null) {
            coll = StandAloneDataAccessLayer.getInstance(ctx).getCollection(ctx, app.getAppIdSelected());
        }

        // The collection is newest first.
        List<Article> articles = coll.getArticles();
        Article chosen = newest ? articles.get(0) : articles.get(mRandom.nextInt(articles.size()));

        String author = chosen.getAuthor();
        String title = (author != null && !author.trim().equals(""))
                ? author : ctx.getResources().getString(R.string.app_name);
        app.getNotifications().storeNotif(new NotifRandomQuotes(chosen, title));
    }

    /**
     * The first moment after nowMillis that is hour:minute in tz on a notification day. A
     * notification day is one whose local day number since 1970-01-01 is a multiple of
     * intervalDays (values below 1 count as 1, i.e. every day).
     */
    private static long nextAlarmTime(long nowMillis, int hour, int minute, int intervalDays, TimeZone tz) {
        int interval = Math.max(1, intervalDays);
        Calendar day = new GregorianCalendar(tz);
        day.setTimeInMillis(nowMillis);
        Calendar candidate = new GregorianCalendar(tz);
        // Today may be past the time, so a match comes within interval + 1 days.
        for (int i = 0; i <= interval + 1; i++) {
            // Built afresh for each day: a time that does not exist on a clock-change day moves
            // forward on that day only.
            candidate.clear();
            candidate.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH),
                    day.get(Calendar.DAY_OF_MONTH), hour, minute, 0);
            if (candidate.getTimeInMillis() > nowMillis && localDayNumber(candidate) % interval == 0) {
                return candidate.getTimeInMillis();
            }
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        return candidate.getTimeInMillis();
    }

    private static long localDayNumber(Calendar cal) {
        long localMillis = cal.getTimeInMillis() + cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET);
        return localMillis / DAY_MS;
    }
}
