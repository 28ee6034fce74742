/*
 * Robolectric tests of the comment area under each quote page, run against the local test server,
 * which stays up across tests and keeps its comments. post lets the test act as another client of
 * the web API, and addComments uses it to write comments by other readers. openQuotes reaches the
 * quotes screen through the splash screen, as a user would. login signs in through the login
 * screen. Each test then swipes pages and waits, with AppRun.waitFor, for the comment views or the
 * shown Article fields to change.
 */
package com.syranix.pensamentododia;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.syranix.pensamentododia.app.StandAloneApp;
import com.syranix.pensamentododia.screens.LoginPdD;
import com.syranix.pensamentododia.screens.RandomQuotesStandAlone;
import com.syranix.pensamentododia.screens.SplashScreenStandAlone;
import com.syranix.quotes.shared.model.Article;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Scanner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

/** The comments of a quote's page: loading, the throttle, the next page and writing a comment. */
@RunWith(RobolectricTestRunner.class)
public class CommentsTest {

    /** A call to the web API from another client; the answer carries the HTTP status. */
    static JsonObject post(String path, String token, String json) throws Exception {
        // Writing to the output stream makes HttpURLConnection send a POST.
        HttpURLConnection c = (HttpURLConnection) new URL(Constants.URL_WEB_API + path).openConnection();
        c.setDoOutput(true);
        // With a null token the call is unauthenticated; the /oauth call and the list query in the
        // sent-comment test use this.
        if (token != null) c.setRequestProperty("Authorization", "Bearer " + token);
        c.getOutputStream().write(json.getBytes("UTF-8"));
        // Answers of 400 and up are read from the error stream, since getInputStream throws for
        // them. The "\\A" delimiter reads the whole body as one token.
        int status = c.getResponseCode();
        JsonObject answer = new JsonParser().parse(new Scanner(status < 400 ? c.getInputStream()
                : c.getErrorStream(), "UTF-8").useDelimiter("\\A").next()).getAsJsonObject();
        answer.addProperty("status", status);
        return answer;
    }

    /** Another reader writes n comments on the quote. */
    static void addComments(String postId, String who, int n) throws Exception {
        // Comment texts are the reader's name and a number, so addComments(id, "caio", 12) writes
        // "caio 1" through "caio 12".
        String token = post("/oauth", null, "{'grant_type':'password','username':'" + who
                + "','password':'p','provider':'facebook'}").get("access_token").getAsString();
        for (int i = 1; i <= n; i++) post("/v2/comments/add", token, "{'postId':'" + postId + "','text':'" + who + " " + i + "'}");
    }

    static ActivityController<RandomQuotesStandAlone> openQuotes() throws Exception {
        AppRun.server();
        // Start at the latest quote, whatever an earlier test read last.
        StandAloneApp.getInstance().getNavigationCollHelper().setNavigationType("nav_chronological");
        // The splash screen starts the quotes screen. The test waits for that start, then builds
        // it from the same intent with followStart.
        SplashScreenStandAlone splash = Robolectric.buildActivity(SplashScreenStandAlone.class).setup().get();
        assertTrue(AppRun.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null));
        ActivityController<RandomQuotesStandAlone> quotes = AppRun.followStart(splash, RandomQuotesStandAlone.class);
        Activity a = quotes.get(); // the screen shows once assembled
        assertTrue(AppRun.waitFor(() -> a.findViewById(R.id.viewpager) != null
                && ((ViewPager) a.findViewById(R.id.viewpager)).getAdapter().getCount() > 1));
        AppRun.settle(300);
        return quotes;
    }

    /** Signs in with the Facebook stand-in's button on the login screen. */
    static void login() throws Exception {
        AppRun.server();
        // The login screen finishing is what marks the sign-in as done.
        LoginPdD login = Robolectric.buildActivity(LoginPdD.class).setup().get();
        login.findViewById(R.id.facebookButton).performClick();
        assertTrue(AppRun.waitFor(login::isFinishing));
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * These are the same Article objects the pages show, so tests can read and backdate their
     * comment fields.
     */
    private static Article article(int index) {
        return StandAloneApp.getInstance().getActiveCollection().getArticles().get(index);
    }

    /**
     * Jumping without a smooth scroll builds the page at once; the settle lets its comment request
     * run.
     */
    private static void swipe(Activity a, int page) throws Exception {
        ((ViewPager) a.findViewById(R.id.viewpager)).setCurrentItem(page, false);
        AppRun.settle(300);
    }

    /** Types the comment in the focused field and sends it. */
    private static void send(RandomQuotesStandAlone quotes, String comment) {
        EditText field = quotes.findViewById(R.id.new_comment_text);
        // Focus is set both on the field and in the activity's shadow, which tracks the current
        // focus on its own.
        field.requestFocus();
        shadowOf(quotes).setCurrentFocus(field); // the field the reader types in has the focus
        field.setText(comment);
        quotes.findViewById(R.id.img_send).performClick();
    }

    @Test
    public void aQuotePageShowsItsCommentsCountAndFirstCommentEvenWithAnExpiredSession() throws Exception {
        login(); // its access token has expired since: reading needs none
        // The session's expiry is put one millisecond in the past.
        StandAloneApp.getInstance().getPreferences().edit().putString("PDD_SESSION_ACCESS_TOKEN", "expired")
                .putLong("PDD_SESSION_EXPIRES_AT", System.currentTimeMillis() - 1).commit();
        RandomQuotesStandAlone quotes = openQuotes().get();
        // The comments are written after the screen opened but before page 2 is shown, so page 2's
        // request finds them. The header shows "ana 2", the later of the two.
        addComments(article(2).getId(), "ana", 2);
        swipe(quotes, 2);
        assertTrue(AppRun.waitFor(() -> "2".equals(text(quotes, R.id.text_total_comments))));
        assertEquals("ana 2", text(quotes, R.id.text_header_comments));
        swipe(quotes, 3);
        assertTrue(shown(quotes, R.id.screen_loading_empty));
    }

    @Test
    public void aPageWhoseCommentsAreNotLoadedShowsTheLoadingViewAndAFailedLoadRetriesOnTap() throws Exception {
        RandomQuotesStandAlone quotes = openQuotes().get();
        // The server goes down before the jump, so the page's request fails. The loading view is
        // checked at once, before the looper runs the answer.
        AppRun.stopServer();
        ((ViewPager) quotes.findViewById(R.id.viewpager)).setCurrentItem(3, false);
        assertTrue("not loaded yet", shown(quotes, R.id.screen_loading)); // the request's answer has not run
        assertTrue(AppRun.waitFor(() -> shown(quotes, R.id.screen_loading_error)));
        // A new server is started before the tap, so the retry succeeds.
        AppRun.server();
        quotes.findViewById(R.id.screen_loading_error).performClick();
        assertTrue(AppRun.waitFor(() -> shown(quotes, R.id.screen_loading_empty)));
    }

    @Test
    public void aCommentOnAPageWhoseCommentsNeverLoadedShowsInItsList() throws Exception {
        RandomQuotesStandAlone quotes = openQuotes().get();
        // Page 6 is reached while the server is down, so its comments never load before the
        // comment is sent.
        AppRun.stopServer();
        swipe(quotes, 6);
        assertTrue(AppRun.waitFor(() -> shown(quotes, R.id.screen_loading_error)));
        AppRun.server();
        login();
        send(quotes, "Enfim.");
        assertTrue(AppRun.waitFor(() -> "Enfim.".equals(text(quotes, R.id.text_header_comments))));
    }

    @Test
    public void aRebuiltPageFetchesItsCommentsAgainOnlyAfterTwoMinutes() throws Exception {
        RandomQuotesStandAlone quotes = openQuotes().get();
        swipe(quotes, 5);
        // A non-zero time of last update means the page's first fetch of comments is done.
        assertTrue(AppRun.waitFor(() -> article(5).getTimeLastUpdateComments() != 0));
        int before = article(5).getCommentsCount();
        addComments(article(5).getId(), "bia", 1);
        // Items 5 and 2 are three apart, far enough for the pager to drop page 5.
        swipe(quotes, 2); // the page of quote 5 is dropped ...
        swipe(quotes, 5); // ... and built again within a minute: no new request
        AppRun.settle(700);
        assertEquals(before, article(5).getCommentsCount());
        // Three minutes back is past the two-minute window, so the next rebuild fetches again and
        // the count becomes before + 1.
        article(5).setTimeLastUpdateComments(System.currentTimeMillis() - 3 * 60 * 1000);
        swipe(quotes, 2);
        swipe(quotes, 5);
        assertTrue(AppRun.waitFor(() -> String.valueOf(before + 1).equals(text(quotes, R.id.text_total_comments))));
    }

    @Test
    public void theMoreRowLoadsTheNextPageUntilTheLast() throws Exception {
        RandomQuotesStandAlone quotes = openQuotes().get();
        addComments(article(4).getId(), "caio", 12);
        swipe(quotes, 4);
        RecyclerView list = quotes.findViewById(R.id.rv_comments);
        // Twelve comments fill a first page of 10, plus the more row: 11 items. The 2 left arrive
        // on page 2, giving 10 + 2 = 12 items and no more row.
        assertTrue(AppRun.waitFor(() -> list.getAdapter().getItemCount() == 11)); // 10 comments and "more"
        // The row at position 10 must be bound before its view holder can be clicked.
        list.scrollToPosition(10);
        AppRun.settle(200);
        list.findViewHolderForAdapterPosition(10).itemView.performClick();
        assertEquals("the more row is removed while the page loads", 10, list.getAdapter().getItemCount());
        assertTrue("page 2 is the last", AppRun.waitFor(() -> list.getAdapter().getItemCount() == 12));
        list.scrollToPosition(11);
        AppRun.settle(300);
        List<String> shown = AppRun.shownTexts(list);
        // The oldest comment comes last in the list.
        assertTrue(shown.toString(), shown.get(shown.size() - 1).endsWith("caio 1")); // the oldest comment
    }

    @Test
    public void writingWithoutASessionOpensTheLogin() throws Exception {
        RandomQuotesStandAlone quotes = openQuotes().get();
        ((EditText) quotes.findViewById(R.id.new_comment_text)).setText("Bonito!");
        quotes.findViewById(R.id.img_send).performClick();
        AppRun.followStart(quotes, LoginPdD.class);
        assertEquals(quotes.getString(R.string.login_for_comment), getTextOfLatestToast());
    }

    @Test
    public void aSentCommentClearsTheFieldAndShowsInTheReloadedList() throws Exception {
        login();
        ActivityController<RandomQuotesStandAlone> screen = openQuotes();
        RandomQuotesStandAlone quotes = screen.get();
        // Article 0 is the latest quote, because openQuotes sets the chronological order.
        int before = article(0).getCommentsCount();
        send(quotes, "Que verdade.");
        assertTrue(AppRun.waitFor(() -> text(quotes, R.id.new_comment_text).isEmpty()));
        assertTrue(AppRun.waitFor(() -> "Que verdade.".equals(text(quotes, R.id.text_header_comments))));
        assertEquals(String.valueOf(before + 1), text(quotes, R.id.text_total_comments));
        assertEquals(quotes.getString(R.string.ok_new_comment), getTextOfLatestToast());

        send(quotes, "Até logo.");
        // The screen is destroyed while the second comment is still in flight. The server is then
        // polled with the list call until the comment shows there.
        screen.pause().stop().destroy(); // the screen is left before the server answers
        String list = "{'postId':'" + article(0).getId() + "','page':'1'}";
        assertTrue(AppRun.waitFor(() -> post("/v2/comments/list", null, list).toString().contains("logo.")));
        // Lets the late answer be delivered to the destroyed screen while the test still runs.
        AppRun.settle(300); // the answer reaches the left screen
    }

    @Test
    public void aServerErrorKeepsTheCommentText() throws Exception {
        login();
        RandomQuotesStandAlone quotes = openQuotes().get();
        // A token the server no longer knows (revoked): it answers 401.
        StandAloneApp.getInstance().getPreferences().edit().putString("PDD_SESSION_ACCESS_TOKEN", "revoked").commit();
        ((EditText) quotes.findViewById(R.id.new_comment_text)).setText("Perdido?");
        // The send goes out with the revoked token; the toast below confirms the error answer came
        // back, and only then is the field checked.
        quotes.findViewById(R.id.img_send).performClick();
        String error = quotes.getString(R.string.error_new_comment);
        assertTrue(AppRun.waitFor(() -> error.equals(getTextOfLatestToast())));
        assertEquals("Perdido?", text(quotes, R.id.new_comment_text));
    }
}
