/*
 * Exercises the user session through the login screen and the drawer. It covers signing in with
 * the button, the header row that shows the nick or the login text, logout from the drawer, a
 * failed login while the server is stopped, and renewal or closing of an expired session.
 * CommentsTest's helpers log in and open the quotes screen. loginAndExpire writes a past expiry
 * into the preferences, so the next LoginPdD start has to refresh the token.
 */
package com.syranix.pensamentododia;

import android.app.Activity;
import android.content.SharedPreferences;
import android.widget.ListView;

import com.syranix.pensamentododia.adapters.DrawerMenuListAdapter;
import com.syranix.pensamentododia.app.StandAloneApp;
import com.syranix.pensamentododia.app.UserSession;
import com.syranix.pensamentododia.screens.LoginPdD;
import com.syranix.pensamentododia.screens.RandomQuotesStandAlone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;


import static org.junit.Assert.*;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

/** Login through the Facebook stand-in, the drawer's session header, logout, and the session's states. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private static UserSession session() {
        return StandAloneApp.getUserSession();
    }

    private static String header(Activity quotes) throws Exception {
        // Waiting 200 ms first lets the header catch up with the latest session state.
        AppRun.settle(200);
        return CommentsTest.text(quotes, R.id.navview_account_text); // the drawer's header row
    }

    /** Signs in; then the access token's lifetime passes. */
    private static SharedPreferences.Editor loginAndExpire() throws Exception {
        CommentsTest.login();
        // An expiry one millisecond in the past makes the token out of date. The editor is
        // returned uncommitted, so a caller can add changes before committing, as the
        // rejected-refresh test does with its refresh token.
        return StandAloneApp.getInstance().getPreferences().edit().putLong("PDD_SESSION_EXPIRES_AT", System.currentTimeMillis() - 1);
    }

    @Test
    public void theFacebookButtonOpensTheSessionAndTheDrawerShowsTheNick() throws Exception {
        ActivityController<RandomQuotesStandAlone> quotes = CommentsTest.openQuotes();
        assertFalse(session().isOpened() || session().isActive());
        assertEquals(quotes.get().getString(R.string.login), header(quotes.get()));
        ListView list = quotes.get().findViewById(R.id.navdrawer_list);
        // Row 0 is the header; while signed out, clicking it must open the login screen.
        list.performItemClick(list.getChildAt(0), 0, 0);
        LoginPdD login = AppRun.followStart(quotes.get(), LoginPdD.class).get();
        login.findViewById(R.id.facebookButton).performClick();
        // The login completes asynchronously, and the screen finishing marks its success.
        assertTrue(AppRun.waitFor(login::isFinishing));
        assertTrue(session().isOpened() && session().isActive());
        String nick = session().getUser().nick;
        // The header must show the nick once the quotes screen comes back to the front.
        quotes.pause().resume();
        assertEquals(nick, header(quotes.get()));
    }

    @Test
    public void logoutFromTheDrawerClosesTheSession() throws Exception {
        CommentsTest.login();
        RandomQuotesStandAlone quotes = CommentsTest.openQuotes().get();
        assertEquals(session().getUser().nick, header(quotes));
        ListView list = quotes.findViewById(R.id.navdrawer_list);
        int logout = 0;
        while (!Integer.valueOf(DrawerMenuListAdapter.NAVDRAWER_ITEM_LOGOUT).equals(list.getAdapter().getItem(logout))) logout++;
        list.performItemClick(null, logout, logout);
        assertFalse(session().isOpened());
        assertEquals(quotes.getString(R.string.login), header(quotes));
    }

    @Test
    public void aFailedLoginToastsAndStaysForAnotherTry() throws Exception {
        // With the server stopped the login must fail. The finally block starts it again so later
        // tests find it running.
        AppRun.stopServer();
        try {
            LoginPdD login = Robolectric.buildActivity(LoginPdD.class).setup().get();
            login.findViewById(R.id.facebookButton).performClick();
            String failed = login.getString(R.string.connecting_failed);
            assertTrue(AppRun.waitFor(() -> failed.equals(getTextOfLatestToast())));
            // After a failure the login screen stays open for another try, and no session is
            // opened.
            assertFalse(login.isFinishing() || session().isOpened());
        } finally {
            AppRun.server();
        }
    }

    @Test
    public void anExpiredSessionIsRenewedWithTheRefreshToken() throws Exception {
        loginAndExpire().commit();
        // After expiry the session is still opened but not active, and it has no access token.
        assertTrue(session().isOpened() && !session().isActive() && session().getAccessToken() == null);
        // The stored token is kept so the renewed one can be shown to differ.
        String old = StandAloneApp.getInstance().getPreferences().getString("PDD_SESSION_ACCESS_TOKEN", null);
        LoginPdD login = Robolectric.buildActivity(LoginPdD.class).setup().get();
        // Starting the login screen with an expired session renews it without a tap, and the
        // screen then finishes.
        assertTrue(AppRun.waitFor(login::isFinishing));
        assertTrue(session().isActive());
        assertNotEquals(old, session().getAccessToken());
        // The renewed token must be accepted by the server's profile endpoint with status 200.
        assertEquals(200, CommentsTest.post("/v2/user/profile", session().getAccessToken(), "{}").get("status").getAsInt());
    }

    @Test
    public void aRejectedRefreshClosesTheSession() throws Exception {
        // The server does not know this refresh token, so the renewal is rejected.
        loginAndExpire().putString("PDD_SESSION_REFRESH_TOKEN", "unknown").commit();
        LoginPdD login = Robolectric.buildActivity(LoginPdD.class).setup().get();
        assertTrue(AppRun.waitFor(login::isFinishing));
        // A rejected renewal still finishes the screen, but it shows the failure toast and closes
        // the session.
        assertEquals(login.getString(R.string.connecting_failed), getTextOfLatestToast());
        assertFalse(session().isOpened());
    }
}
