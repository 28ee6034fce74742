package com.syranix.pensamentododia;

import android.app.AlarmManager;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.syranix.pensamentododia.helpers.GenerateNotifsHelper;
import com.syranix.pensamentododia.helpers.UpdateHelper;
import com.syranix.pensamentododia.helpers.listeners.UpdateListener;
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

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

/** The notification settings and the alarm's time rule; with no server in this JVM, the server-down path too. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private static final TimeZone SAO_PAULO = TimeZone.getTimeZone("America/Sao_Paulo");

    @Test
    public void frequencyChoiceIsSavedShownClosesTheListAndLeavingArmsTheAlarmOnce() throws Exception {
        ActivityController<AboutStandAlone> controller = Robolectric.buildActivity(AboutStandAlone.class).setup();
        AboutStandAlone about = controller.get();
        assertTrue(text(about, R.id.version_number_text).startsWith(about.getString(R.string.app_name) + " "));
        assertEquals(about.getString(R.string.freq_daily), text(about, R.id.notifs_actual_freq_text));

        about.findViewById(R.id.notifs_freq_line).performClick();
        AppRun.settle(100);
        ListView list = about.findViewById(R.id.freq_list);
        shadowOf(list).populateItems();
        list.getChildAt(2).performClick();
        AppRun.settle(100);
        assertNull("list closed", about.getSupportFragmentManager().findFragmentByTag("about_freq_fragment"));
        assertEquals(about.getString(R.string.freq_weekly), text(about, R.id.notifs_actual_freq_text));
        AboutStandAlone again = Robolectric.buildActivity(AboutStandAlone.class).setup().get();
        assertEquals("saved", about.getString(R.string.freq_weekly), text(again, R.id.notifs_actual_freq_text));

        ShadowAlarmManager alarms = alarms();
        assertNull(alarms.peekNextScheduledAlarm());
        long now = System.currentTimeMillis();
        controller.pause().stop();
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(GenerateNotifsHelper.nextAlarmTime(now, 11, 0, 7, SAO_PAULO), alarm.getTriggerAtMs());
        assertEquals(NotifsAlertService.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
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
        dialog.updateTime(7, 45);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.settle(100);
        assertEquals("07:45", text(about, R.id.notifs_time_text));
    }

    @Test
    public void nextAlarmIsAtTheTimeInTheZoneOnANotificationDay() {
        long fri0900 = 1715342400000L; // 2024-05-10 12:00 UTC, 09:00 in Sao Paulo (UTC-3)
        assertEquals("same day", 1715349600000L, GenerateNotifsHelper.nextAlarmTime(fri0900, 11, 0, 1, SAO_PAULO));
        assertEquals("next day", 1715436000000L,
                GenerateNotifsHelper.nextAlarmTime(1715349600000L, 11, 0, 1, SAO_PAULO));
        // Weekly: epoch day numbers divisible by 7 are Thursdays.
        assertEquals("Thursday", 1715868000000L, GenerateNotifsHelper.nextAlarmTime(fri0900, 11, 0, 7, SAO_PAULO));
        // Lisbon moves to summer time on 2024-03-31: 11:00 that day is 10:00 UTC.
        assertEquals(1711879200000L, GenerateNotifsHelper.nextAlarmTime(1711800000000L, 11, 0, 1,
                TimeZone.getTimeZone("Europe/Lisbon")));
    }

    @Test
    public void withTheServerDownTheUpdateFailsAndTheScreenAndServiceCarryOn() throws Exception {
        final List<String> results = new ArrayList<>();
        UpdateHelper.getInstance().Update(new UpdateListener() {
            public void onUpdateSuccess(int newQuotes) { results.add("success"); }
            public void onUpdateError() { results.add("error"); }
        }, true);
        assertTrue(AppRun.waitFor(() -> results.equals(java.util.Arrays.asList("error"))));
        assertEquals("no update time recorded", Long.MAX_VALUE, UpdateHelper.getInstance().getHoursSinceLastUpdate());

        RandomQuotesStandAlone quotes = Robolectric.buildActivity(RandomQuotesStandAlone.class).setup().get();
        assertTrue("built from the database", AppRun.waitFor(() -> quotes.findViewById(R.id.viewpager) != null
                && ((ViewPager) quotes.findViewById(R.id.viewpager)).getAdapter().getCount() >= 5));

        alarms().getNextScheduledAlarm(); // the screen's
        ServiceController<NotifsAlertService> service =
                Robolectric.buildService(NotifsAlertService.class).create().startCommand(0, 1);
        assertTrue("stops", AppRun.waitFor(() -> shadowOf(service.get()).isStoppedBySelf()));
        assertNotNull("the alarm is armed again", alarms().peekNextScheduledAlarm());
    }

    private static ShadowAlarmManager alarms() {
        return shadowOf(getApplication().getSystemService(AlarmManager.class));
    }

    private static String text(AboutStandAlone activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
