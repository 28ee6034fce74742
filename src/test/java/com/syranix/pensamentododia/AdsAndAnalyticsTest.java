/*
 * Robolectric tests that run the quotes screen against the local test server, with the analytics
 * tracker in dry run. The ad tests read the free height every ArticleView page keeps for the
 * banner, then jump the pager so it rebuilds its pages after the banner state changes. Some tests
 * feed the fragment's banner callbacks by hand. The analytics test opens the about screen before
 * and after signing in to read the tracker's dimensions. It then scans the log for the event hit
 * that sharing builds.
 */
package com.syranix.pensamentododia;

import android.content.res.Resources;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;
import com.syranix.pensamentododia.app.StandAloneApp;
import com.syranix.pensamentododia.app.UserSession;
import com.syranix.pensamentododia.model.UserProfile;
import com.syranix.pensamentododia.screens.AboutStandAlone;
import com.syranix.pensamentododia.screens.ArticleFragmentStandAlone;
import com.syranix.pensamentododia.screens.RandomQuotesStandAlone;
import com.syranix.pensamentododia.views.ArticleView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The quotes screen's banner and the height each article page keeps free for it; the analytics
 * tracker's custom dimensions and the hits it builds (GA in dry run: it logs each hit it would send).
 */
@RunWith(RobolectricTestRunner.class)
public class AdsAndAnalyticsTest {

    private RandomQuotesStandAlone quotes;
    private ViewPager pager;

    /**
     * The server must be up before the activity is built, because the screen requests its quotes
     * as it starts. Dry run is switched on first so the screen's tracker never sends a real hit.
     */
    private void startQuotes() throws Exception {
        AppRun.server();
        GoogleAnalytics.getInstance(RuntimeEnvironment.getApplication()).setDryRun(true);
        quotes = Robolectric.buildActivity(RandomQuotesStandAlone.class).setup().get();
        // The assignment inside the condition stores the pager in the field that reservedHeight
        // and reservedHeightOfNewPages read later.
        assertTrue("the quotes are shown", AppRun.waitFor(() -> (pager = quotes.findViewById(R.id.viewpager)) != null
                && pager.getAdapter() != null && pager.getAdapter().getCount() > 4));
        // Gives the first pages time to lay out and the banner's load time to start, before any
        // height is read.
        AppRun.settle(300);
    }

    /** The height every article page in the pager keeps free for the ad (all must agree). */
    private int reservedHeight() {
        // -1 means no article page has been seen yet; the assertion below accepts any first
        // height, then demands each later page match it.
        int height = -1;
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // Only ArticleView children are checked, among the pages the pager currently keeps
            // attached.
            if (page instanceof ArticleView) {
                int h = ((ArticleView) page).getAdsHeightDpis();
                assertTrue("pages disagree: " + height + " / " + h, height == -1 || height == h);
                height = h;
            }
        }
        assertTrue("an article page is shown", height != -1);
        return height;
    }

    /** Swipes far enough that the pager builds all its pages anew, and returns their reserved height. */
    private int reservedHeightOfNewPages() throws Exception {
        int current = pager.getCurrentItem();
        // From item 3 or later it goes back three, otherwise forward three; item 1 jumps to 4 and
        // item 7 to 4.
        pager.setCurrentItem(current >= 3 ? current - 3 : current + 3, false);
        AppRun.settle(200);
        return reservedHeight();
    }

    /**
     * getDimension gives pixels as a float; the cast truncates it to the int pixels that layout
     * params and getAdsHeightDpis are compared with.
     */
    private int px(int dimen) {
        return (int) quotes.getResources().getDimension(dimen);
    }

    @Test
    public void quotesBannerTakesThePhoneUnitAndAFailedBannerLeavesOnlyTheTopMargin() throws Exception {
        startQuotes();
        MoPubView banner = quotes.findViewById(R.id.banner_adview);
        assertEquals(px(R.dimen.phone_ad_height), banner.getLayoutParams().height);
        // The first pages were built while the banner was loading: they keep the ad's room.
        assertEquals(px(R.dimen.phone_ad_height) + px(R.dimen.ad_top_margin), reservedHeight());
        // The stand-in has no ad, so the banner failed: pages built since keep only the top margin.
        assertEquals(px(R.dimen.ad_top_margin), reservedHeightOfNewPages());
    }

    @Test
    public void aLoadedBannerReservesTheAdHeightAgainAndAFailureGivesItBack() throws Exception {
        startQuotes();
        ArticleFragmentStandAlone fragment = (ArticleFragmentStandAlone) quotes.getSupportFragmentManager()
                .findFragmentByTag("article_fragment");
        MoPubView banner = quotes.findViewById(R.id.banner_adview);
        // The fragment's callbacks are called directly, as the banner would call them, so the test
        // sets the ad state itself instead of waiting on the network.
        fragment.onBannerLoaded(banner);
        assertEquals(px(R.dimen.phone_ad_height) + px(R.dimen.ad_top_margin), reservedHeightOfNewPages());
        fragment.onBannerFailed(banner, MoPubErrorCode.NO_FILL);
        assertEquals(px(R.dimen.ad_top_margin), reservedHeightOfNewPages());
    }

    @Test
    public void customDimensionsFollowTheSessionAndRideOnTheAppsEvents() throws Exception {
        // The session is closed before the first about screen is built, so the dimensions read
        // there are the signed-out ones.
        AppRun.server();
        Tracker tracker = StandAloneApp.getInstance().getTrackerHelper().getTracker();
        UserSession session = StandAloneApp.getUserSession();
        session.closeSession();
        Robolectric.buildActivity(AboutStandAlone.class).setup();
        // Building the about screen is what refreshes the dimensions; the tracker stores them
        // under "&cd" keys.
        assertEquals("Anonymous", tracker.get("&cd3"));
        assertEquals("", tracker.get("&cd2"));

        // A one-element array lets the anonymous callback set a flag that the lambda below can
        // read.
        final boolean[] opened = new boolean[1];
        session.openSession("facebook", "fb-4242", "fb-token", new UserSession.UserSessionOpenCallback() {
            @Override
            public void failure(RuntimeException e) {
                throw e;
            }

            @Override
            public void success(UserProfile user) {
                opened[0] = true;
            }
        });
        assertTrue("the session opens", AppRun.waitFor(() -> opened[0]));
        // The id is read only after the session opens, and it is expected back as dimension 2.
        String userId = session.getUserId();
        Robolectric.buildActivity(AboutStandAlone.class).setup();
        assertEquals("Logged", tracker.get("&cd3"));
        assertEquals(userId, tracker.get("&cd2"));

        // Sharing a quote as text sends the app's share event, which carries both dimensions.
        startQuotes();
        // Clearing the log leaves only the hits logged after the share to scan.
        ShadowLog.clear();
        shadowOf(quotes).clickMenuItem(R.id.menu_share_text);
        final String[] hit = new String[1];
        assertTrue("the tracker builds the share event", AppRun.waitFor(() -> {
            // If several event hits are logged, the last one wins.
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GAv4")) {
                if (item.msg.contains("t=event")) {
                    hit[0] = item.msg;
                }
            }
            return hit[0] != null;
        }));
        // Each pair must be followed by a comma, so a value has to end there: "cd2=12" would not
        // match a hit carrying "cd2=123".
        for (String param : new String[] {"ec=Share", "ea=Init Share", "el=Share Text", "cd3=Logged", "cd2=" + userId}) {
            assertTrue(param + " in " + hit[0], hit[0].contains(param + ","));
        }
    }
}
