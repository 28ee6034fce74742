/*
 * Robolectric tests of the standalone quotes app's content update, daily notification alarm and
 * notification service, each run after a reset of the reading position and selected category. One
 * test removes the newest quote from the local database and checks that opening the quotes screen
 * brings it back and shows it. Another drives UpdateHelper.Update twice and checks the counts it
 * reports and the preference it stores. The last two arm the alarm from the screen's resume, then
 * check that the service posts one notification whose tap intent opens the screen at that quote.
 */
package com.syranix.pensamentododia;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.syranix.pensamentododia.app.StandAloneApp;
import com.syranix.pensamentododia.data.StandAloneDataAccessLayer;
import com.syranix.pensamentododia.helpers.UpdateHelper;
import com.syranix.pensamentododia.helpers.listeners.UpdateListener;
import com.syranix.pensamentododia.screens.RandomQuotesStandAlone;
import com.syranix.pensamentododia.services.NotifsAlertService;
import com.syranix.quotes.shared.app.QuotesApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Instant;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

/** Content update, notification alarm and service, with the server stand-in up. */
@RunWith(RobolectricTestRunner.class)
public class UpdateAndNotificationsTest {

    /**
     * Id that the first test deletes locally and later expects the screen to open at.
     */
    private static final String NEWEST_ID = "106"; // the server's newest quote; not in the bundled data
    /**
     * Expected text of the PDD_UPDATES_SINCE preference after the first update; it is compared
     * only as a string.
     */
    private static final String NEWEST_TIME = "1772323200";

    /**
     * Clears the last-read pointer, the active article and the category before every test, so
     * where the screen opens does not depend on earlier tests, such as the notification test that
     * sets the pointer to an older quote.
     */
    @Before
    public void startFresh() throws Exception {
        AppRun.server();
        QuotesApp.NavigationCollHelper nav = app().getNavigationCollHelper();
        nav.setLastReadPointer(null);
        nav.setActiveArticle(null);
        app().setCategorySelected("");
    }

    @Test
    public void updateOnOpeningLeavesTheScreenReadingTheNewQuotes() throws Exception {
        // Deletes the newest quote's row so the collection loaded next lacks it; the assertNull
        // below checks that, and only an update made when the screen opens can add it back.
        StandAloneDataAccessLayer.getInstance(getApplication()).getDbOpenHelper().getWritableDatabase()
                .delete("quotes", "id = ?", new String[]{NEWEST_ID});
        app().loadActiveCollection(); // a collection already loaded, without the server's new quotes
        assertNull(app().getActiveCollection().getArticle(NEWEST_ID));

        // setup() takes the activity through create, start and resume; articleShownBy then waits
        // for the pager before reading its position.
        RandomQuotesStandAlone quotes = Robolectric.buildActivity(RandomQuotesStandAlone.class).setup().get();
        assertEquals(NEWEST_ID, articleShownBy(quotes));
        // The article is looked up again here, after the update has added it, and its text must
        // appear among the views actually drawn.
        assertShows(quotes, app().getActiveCollection().getArticle(NEWEST_ID).getText());
    }

    @Test
    public void updateAsksSinceTheNewestQuoteReceivedAndRecordsTheTime() throws Exception {
        // One entry per callback: the count of new quotes on success, or -1 on error, so an error
        // fails the final "[3, 0]" comparison.
        final List<Integer> results = new ArrayList<>();
        UpdateListener listener = new UpdateListener() {
            public void onUpdateSuccess(int newQuotes) { results.add(newQuotes); }
            public void onUpdateError() { results.add(-1); }
        };
        assertTrue(UpdateHelper.getInstance().getHoursSinceLastUpdate() >= Constants.MIN_TIME_UPDATE);
        UpdateHelper.getInstance().Update(listener, false);
        // The callback arrives asynchronously, so the wait's result is asserted and a timeout
        // fails here instead of at a later read.
        assertTrue(AppRun.waitFor(() -> results.size() == 1));
        assertEquals(NEWEST_TIME, app().getPreferences().getString("PDD_UPDATES_SINCE", null));
        assertEquals(0, UpdateHelper.getInstance().getHoursSinceLastUpdate());

        // The second call comes with 0 hours since the last update and must still answer, with 0
        // new quotes.
        UpdateHelper.getInstance().Update(listener, false);
        assertTrue(AppRun.waitFor(() -> results.size() == 2));
        // 3 quotes newer than the bundled data, none newer than the newest of them
        assertEquals("[3, 0]", results.toString());
    }

    @Test
    public void quotesScreenArmsTheAlarmThatStartsTheServiceOnceEvery12Hours() throws Exception {
        ShadowAlarmManager alarms = shadowOf(getApplication().getSystemService(AlarmManager.class));
        // Taken before the screen exists, so the expected trigger is computed from a time no later
        // than the moment the screen schedules the alarm.
        long before = System.currentTimeMillis();
        ActivityController<RandomQuotesStandAlone> quotes = Robolectric.buildActivity(RandomQuotesStandAlone.class).setup();
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // Daily: the next stored hour:minute in the app's zone.
        ZonedDateTime next = Instant.ofEpochMilli(before).atZone(ZoneId.of(Constants.PDD_NOTIFICATION_TIMEZONE))
                .with(LocalTime.of(app().getNotifications().getActualHour(), app().getNotifications().getActualMinute()));
        // Example: if the stored time is 09:00 and before is 10:30 that day in the app's zone,
        // 09:00 today has passed, so the expected trigger is 09:00 the next day; exactly 09:00
        // also moves to the next day.
        if (next.toInstant().toEpochMilli() <= before) {
            next = next.plusDays(1);
        }
        assertEquals(next.toInstant().toEpochMilli(), alarm.getTriggerAtMs());
        // Firing sends the alarm's intent, and the next service Robolectric records as started
        // must be NotifsAlertService.
        alarms.fireAlarm(alarm);
        assertEquals(NotifsAlertService.class.getName(),
                shadowOf(getApplication()).getNextStartedService().getComponent().getClassName());

        // A second pass through resume right after the first must schedule nothing.
        quotes.pause().stop().restart().resume();
        assertNull("not again within 12 hours", alarms.peekNextScheduledAlarm());
        // Sets the stored time to 13 hours ago in milliseconds (13 × 3,600,000), written as a
        // string, which is past the 12-hour limit, so the next resume schedules again.
        app().setHoursSinceLastNotifRegenerate(String.valueOf(System.currentTimeMillis() - 13 * 3600_000L));
        quotes.pause().stop().restart().resume();
        assertTrue("again after 12 hours", alarms.peekNextScheduledAlarm() != null);
        // Its result is not asserted; the wait only keeps the test from ending before the pager
        // appears.
        AppRun.waitFor(() -> quotes.get().findViewById(R.id.viewpager) != null); // the screen's update ends
    }

    @Test
    public void serviceNotifiesTheNewestQuoteAndTheTapOpensTheQuotesScreenAtIt() throws Exception {
        // Creates the service and delivers one start command with flags 0 and start id 1.
        ServiceController<NotifsAlertService> service =
                Robolectric.buildService(NotifsAlertService.class).create().startCommand(0, 1);
        NotificationManager manager = getApplication().getSystemService(NotificationManager.class);
        // The notification is posted asynchronously, and exactly one is expected.
        assertTrue(AppRun.waitFor(() -> shadowOf(manager).getAllNotifications().size() == 1));
        Notification notif = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Sócrates", String.valueOf(notif.extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertEquals("Conhece-te a ti mesmo.", String.valueOf(notif.extras.getCharSequence(Notification.EXTRA_BIG_TEXT)));
        assertNull("removed from the stored ones", app().getNotifications().getNotifToShow(app().getPreferences()));
        assertTrue(shadowOf(service.get()).isStoppedBySelf());

        // The reader was at an older quote: the tap must still open at the notified one.
        app().getNavigationCollHelper().setLastReadPointer("1462100000");
        // Sending the content intent makes Robolectric record the activity start, and that intent
        // builds the screen as a real tap would.
        notif.contentIntent.send();
        Intent tap = shadowOf(getApplication()).getNextStartedActivity();
        ActivityController<RandomQuotesStandAlone> screen = Robolectric.buildActivity(RandomQuotesStandAlone.class, tap).setup();
        RandomQuotesStandAlone quotes = screen.get();
        assertEquals(NEWEST_ID, articleShownBy(quotes));
        assertShows(quotes, quotes.getString(R.string.snack_notifs_text));

        // A later notification's tap reaches the running screen, which opens at its quote.
        String older = app().getActiveCollection().getArticles().get(3).getId();
        // Delivers a copy of the tap intent whose articleId extra names the fourth article, so the
        // collection needs at least four articles; the running activity, not a new one, must move
        // to it.
        screen.newIntent(new Intent(tap).putExtra("articleId", older));
        assertEquals(older, articleShownBy(quotes));
    }

    /**
     * Maps the pager's current index to an article id, so it relies on the pager's pages following
     * the order of getArticles().
     */
    private static String articleShownBy(RandomQuotesStandAlone quotes) throws Exception {
        assertTrue(AppRun.waitFor(() -> quotes.findViewById(R.id.viewpager) != null)); // shown with its adapter set
        AppRun.settle(200);
        int shown = ((ViewPager) quotes.findViewById(R.id.viewpager)).getCurrentItem();
        return app().getActiveCollection().getArticles().get(shown).getId();
    }

    private static void assertShows(RandomQuotesStandAlone quotes, String text) {
        // The drawn texts are joined so one contains() check covers them all, and the failure
        // message lists what was shown.
        List<String> shown = AppRun.shownTexts(quotes.getWindow().getDecorView());
        assertTrue(text + " not in " + shown, String.join("\n", shown).contains(text));
    }

    private static StandAloneApp app() {
        return StandAloneApp.getInstance();
    }
}
