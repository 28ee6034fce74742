/*
 * Drives the notification settings screen and the notification service under Robolectric, then
 * checks what they leave behind: the texts shown, a choice kept across a new screen, and the
 * alarms in the shadow AlarmManager. The first test picks a frequency, leaves the screen and
 * compares the armed alarm with nextWeeklyAlarm, which recomputes the expected trigger from the
 * stored hour and minute. The last test runs the update, the quotes screen and the service with no
 * server and checks that each carries on. Alarms are taken off the shadow queue with
 * getNextScheduledAlarm and only looked at with peekNextScheduledAlarm, so an alarm a test has
 * already consumed is not seen again.
 */
package com.syranix.pensamentododia;

import android.app.AlarmManager;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.syranix.pensamentododia.app.StandAloneApp;
import com.syranix.pensamentododia.helpers.UpdateHelper;
import com.syranix.pensamentododia.helpers.listeners.UpdateListener;
import com.syranix.pensamentododia.model.notifications.Notifications;
import com.syranix.pensamentododia.screens.AboutStandAlone;
import com.syranix.pensamentododia.screens.RandomQuotesStandAlone;
import com.syranix.pensamentododia.services.NotifsAlertService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

/** The notification settings and the alarm; with no server in this JVM, the server-down path too. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void frequencyChoiceIsSavedShownClosesTheListAndLeavingArmsTheAlarmOnce() throws Exception {
        ActivityController<AboutStandAlone> controller = Robolectric.buildActivity(AboutStandAlone.class).setup();
        AboutStandAlone about = controller.get();
        // The version line must start with the app name followed by a space. Daily is the
        // frequency shown before any choice is made.
        assertTrue(text(about, R.id.version_number_text).startsWith(about.getString(R.string.app_name) + " "));
        assertEquals(about.getString(R.string.freq_daily), text(about, R.id.notifs_actual_freq_text));

        about.findViewById(R.id.notifs_freq_line).performClick();
        AppRun.settle(100);
        ListView list = about.findViewById(R.id.freq_list);
        // Robolectric does not lay out the list by itself, so populateItems creates its child
        // views and getChildAt can then find the entry to click.
        shadowOf(list).populateItems();
        // Entry 2 is the one the screen then shows as weekly.
        list.getChildAt(2).performClick();
        AppRun.settle(100);
        assertNull("list closed", about.getSupportFragmentManager().findFragmentByTag("about_freq_fragment"));
        assertEquals(about.getString(R.string.freq_weekly), text(about, R.id.notifs_actual_freq_text));
        // A second screen built from scratch reads the choice back, which shows the choice was
        // stored and not only set on the first screen's view.
        AboutStandAlone again = Robolectric.buildActivity(AboutStandAlone.class).setup().get();
        assertEquals("saved", about.getString(R.string.freq_weekly), text(again, R.id.notifs_actual_freq_text));

        ShadowAlarmManager alarms = alarms();
        assertNull(alarms.peekNextScheduledAlarm());
        // Read just before leaving the screen, so the expected trigger is computed from a time
        // close to when the alarm is armed.
        long now = System.currentTimeMillis();
        controller.pause().stop();
        // getNextScheduledAlarm also removes the alarm from the shadow queue, so the check after
        // the second visit sees only alarms armed during that visit.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(nextWeeklyAlarm(now), alarm.getTriggerAtMs());
        assertEquals(NotifsAlertService.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        // A second visit with no change in between must arm nothing.
        controller.restart().resume().pause().stop();
        assertNull("only after a change", alarms.peekNextScheduledAlarm());
    }

    @Test
    public void timePickerShowsTheNewTime() throws Exception {
        AboutStandAlone about = Robolectric.buildActivity(AboutStandAlone.class).setup().get();
        assertEquals("11:00", text(about, R.id.notifs_time_text));
        about.findViewById(R.id.notifs_time_line).performClick();
        AppRun.settle(100);
        TimePickerDialog dialog = (TimePickerDialog) ((DialogFragment) about.getSupportFragmentManager()
                .findFragmentByTag("about_time_picker")).getDialog();
        // Sets 7:45 on the dialog itself. Confirming it is what hands the time to the screen,
        // which then shows it zero-padded as 07:45.
        dialog.updateTime(7, 45);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.settle(100);
        assertEquals("07:45", text(about, R.id.notifs_time_text));
    }

    @Test
    public void withTheServerDownTheUpdateFailsAndTheScreenAndServiceCarryOn() throws Exception {
        final List<String> results = new ArrayList<>();
        // The listener records each callback. The list equals a single "error" only when the
        // update failed once and never reported success.
        UpdateHelper.getInstance().Update(new UpdateListener() {
            public void onUpdateSuccess(int newQuotes) { results.add("success"); }
            public void onUpdateError() { results.add("error"); }
        }, true);
        assertTrue(AppRun.waitFor(() -> results.equals(java.util.Arrays.asList("error"))));
        // A failed update must leave the hours since the last update at or above the minimum, so
        // the failure is not counted as an update.
        assertTrue("no update time recorded", UpdateHelper.getInstance().getHoursSinceLastUpdate() >= Constants.MIN_TIME_UPDATE);

        RandomQuotesStandAlone quotes = Robolectric.buildActivity(RandomQuotesStandAlone.class).setup().get();
        // At least five pages means the pager was filled from the quotes already in the database,
        // without the server.
        assertTrue("built from the database", AppRun.waitFor(() -> quotes.findViewById(R.id.viewpager) != null
                && ((ViewPager) quotes.findViewById(R.id.viewpager)).getAdapter().getCount() >= 5));

        alarms().getNextScheduledAlarm(); // the screen's
        // Starts the service with flags 0 and start id 1.
        ServiceController<NotifsAlertService> service =
                Robolectric.buildService(NotifsAlertService.class).create().startCommand(0, 1);
        assertTrue("stops", AppRun.waitFor(() -> shadowOf(service.get()).isStoppedBySelf()));
        // The screen's alarm was taken off the queue above, so any alarm seen here was armed by
        // the service.
        assertNotNull("the alarm is armed again", alarms().peekNextScheduledAlarm());
    }

    /**
     * The first moment after now at the stored time in the app's zone on a weekly notification day:
     * one whose day number since 1970-01-01 is a multiple of 7 (a Thursday).
     */
    private static long nextWeeklyAlarm(long now) {
        Notifications notifications = StandAloneApp.getInstance().getNotifications();
        // The date and the stored hour and minute are read in this zone. The device's default zone
        // would shift the expected trigger whenever the two zones differ.
        ZoneId zone = ZoneId.of(Constants.PDD_NOTIFICATION_TIMEZONE);
        LocalDate day = Instant.ofEpochMilli(now).atZone(zone).toLocalDate();
        // Tries each day from today on. With a stored time of 11:00 and a now of 10:00 on a day
        // whose number is divisible by 7, it returns 11:00 that day. With a now of 12:00 on that
        // day, the at > now test fails and the loop runs on to the next such day, seven days
        // later.
        while (true) {
            long at = day.atTime(notifications.getActualHour(), notifications.getActualMinute())
                    .atZone(zone).toInstant().toEpochMilli();
            if (at > now && day.toEpochDay() % 7 == 0) {
                return at;
            }
            day = day.plusDays(1);
        }
    }

    private static ShadowAlarmManager alarms() {
        // The shadow of the application's AlarmManager, which records the alarms set on it so the
        // tests can read them.
        return shadowOf(getApplication().getSystemService(AlarmManager.class));
    }

    private static String text(AboutStandAlone activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
