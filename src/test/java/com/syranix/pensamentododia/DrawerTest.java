/*
 * Drives the quotes screen under Robolectric the way a user would. Each test starts the screen and
 * opens the navigation drawer through the home menu item. It then taps a row by sending a touch to
 * its centre through the window, so the drawer must really be on top to get it. The helpers run in
 * a fixed order: startQuotes waits for the article screen, openDrawer selects home and runs frames
 * so the slide completes, row finds a laid-out row by its text, and tap delivers the touch and
 * runs frames again.
 */
package com.syranix.pensamentododia;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.*;
import android.webkit.*;
import android.widget.ListView;

import com.syranix.pensamentododia.adapters.*;
import com.syranix.pensamentododia.app.*;
import com.syranix.pensamentododia.model.UserProfile;
import com.syranix.pensamentododia.screens.*;
import com.syranix.quotes.shared.model.Article;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowWebView;

import java.util.*;

import static com.syranix.pensamentododia.adapters.DrawerMenuListAdapter.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The quotes screen's navigation drawer and the pages its rows open. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class DrawerTest {

    private final StandAloneApp app = StandAloneApp.getInstance();

    @Before
    public void reset() throws Exception {
        // Each test needs AppRun's server before a screen starts. Clearing the category and the
        // active contributor afterwards means no tag filter or contributor choice left from
        // another test decides which articles show.
        AppRun.server();
        app.setCategorySelected("");
        app.setActiveContributorId(null);
    }

    @Test
    public void drawerShowsOverTheQuotesAndATagShowsOnlyItsQuotes() throws Exception {
        RandomQuotesStandAlone quotes = startQuotes();
        ListView list = openDrawer(quotes);
        assertEquals("the drawer is on top", R.id.drawer_layout, top(quotes).getId());
        List<String> rows = new ArrayList<>(Arrays.asList("Entrar", "Últimos pensamentos", "Contribuir",
                "Convidar amigos", "Configurações", "Mais apps", "Suporte", "Filtrar por tema"));
        // Tags follow the fixed rows with their first letter upper-cased, so "reflexão" is
        // expected as "Reflexão".
        app.getActiveCollection().getTags().forEach(tag -> rows.add(tag.substring(0, 1).toUpperCase() + tag.substring(1)));
        assertEquals(rows, AppRun.shownTexts(list));

        tap(quotes, row(list, "Reflexão"));
        // The row shows the capitalised text, but the articles are looked up by the lower-case
        // tag; the title becomes the row's text.
        assertShows(quotes, "Reflexão", app.getActiveCollection().getArticlesWithTag("reflexão"));

        // The drawer is opened again before choosing the latest quotes row, which must bring back
        // the app's title and the full article list.
        tap(quotes, row(openDrawer(quotes), "Últimos pensamentos"));
        assertShows(quotes, "Pensamento do Dia", app.getActiveCollection().getArticles());
        ViewGroup content = quotes.findViewById(android.R.id.content);
        // Counts the article screens stacked in the content view. If a rebuild added a screen
        // instead of replacing the old one, the two rebuilds above would leave more than one.
        int screens = 0;
        for (int i = 0; i < content.getChildCount(); i++) {
            screens += content.getChildAt(i).getId() == R.id.sliding_layout ? 1 : 0;
        }
        assertEquals("one article screen after two rebuilds", 1, screens);
    }

    @Test
    public void myContributionsWithoutQuotesLeadsToASuggestion() throws Exception {
        // A one-element array lets the anonymous callback store the profile where the waiting
        // lambda can read it.
        UserProfile[] user = new UserProfile[1];
        StandAloneApp.getUserSession().openSession("facebook", "u7", "token", new UserSession.UserSessionOpenCallback() {
            public void failure(RuntimeException e) {
            }

            public void success(UserProfile profile) {
                user[0] = profile;
            }
        });
        // The session opens asynchronously, so the test waits until success has stored a profile
        // before starting the screen.
        assertTrue(AppRun.waitFor(() -> user[0] != null));
        RandomQuotesStandAlone quotes = startQuotes();
        tap(quotes, row(openDrawer(quotes), "Mis contribuciones"));
        // With a session but no contributed quotes, the list must be empty while the title stays
        // the app's own.
        assertShows(quotes, "Pensamento do Dia", Collections.emptyList());
        ViewPager pager = top(quotes).findViewById(R.id.viewpager);
        assertTrue(AppRun.shownTexts(pager).contains("Ainda não há contribuições aqui."));
        // The empty page offers a suggestion button, and followStart is given the form class that
        // the click is expected to start.
        pager.findViewById(R.id.button_do_suggestion).performClick();
        AppRun.followStart(quotes, SuggestionFormPdD.class);
    }

    @Test
    public void supportAndMoreAppsRowsOpenTheirPages() throws Exception {
        RandomQuotesStandAlone quotes = startQuotes();
        tap(quotes, row(openDrawer(quotes), "Suporte"));
        SocialWallStandAlone wall = AppRun.followStart(quotes, SocialWallStandAlone.class).get();
        // The wall page's WebView is taken as the first child of its content view.
        WebView wallView = (WebView) ((ViewGroup) wall.findViewById(android.R.id.content)).getChildAt(0);
        // Only the URL's tail is checked: the hashtag and language parameters.
        assertTrue(shadowOf(wallView).getLastLoadedUrl().endsWith("&hashtag=%23pensamentododia&language=en"));

        tap(quotes, row(openDrawer(quotes), "Mais apps"));
        MoreAppsStandAlone more = AppRun.followStart(quotes, MoreAppsStandAlone.class).get();
        WebView view = more.findViewById(R.id.webview);
        ShadowWebView web = shadowOf(view);
        assertTrue(web.getLastLoadedUrl().endsWith("&version=1.0&language=en&app=pdd"));
        WebViewClient client = web.getWebViewClient();
        String[] links = {"http://x.example/a?x=1&blank=true", "http://x.example/a?x=1", "http://x.example/b.php", "http://x.example/b.php"};
        for (int i = 0; i < links.length; i += 2) {
            assertTrue(client.shouldOverrideUrlLoading(view, links[i]));
            assertEquals(links[i + 1], shadowOf(more).getNextStartedActivity().getDataString());
        }
        // A load error on the last URL must replace the page with the app's connection-error text,
        // loaded as data.
        client.onReceivedError(view, -2, "no host", web.getLastLoadedUrl());
        assertTrue(web.getLastLoadDataWithBaseURL().data.contains(more.getString(R.string.conn_error)));
    }

    @Test
    public void rowsAfterTheTagsKeepTheirItems() {
        // Two items and two tags give 4 rows: position 0 is the filter heading, 1 and 2 are the
        // tags "a" and "b", and 3 is logout. An item after the tags is therefore shifted by the
        // tag count.
        DrawerMenuListAdapter adapter = new DrawerMenuListAdapter(RuntimeEnvironment.getApplication(),
                Arrays.asList(NAVDRAWER_ITEM_FILTER_TAGS, NAVDRAWER_ITEM_LOGOUT), new ArrayList<>(Arrays.asList("a", "b")));
        assertEquals(4, adapter.getCount());
        assertEquals(NAVDRAWER_ITEM_LOGOUT, adapter.getClickedItemByPosition(3));
        assertEquals("b", adapter.getItemFilterTag(2));
    }

    private static RandomQuotesStandAlone startQuotes() throws Exception {
        RandomQuotesStandAlone quotes = Robolectric.buildActivity(RandomQuotesStandAlone.class).setup().get();
        // The screen is built asynchronously after setup, so this waits until the top child of the
        // content view is the article screen.
        assertTrue(AppRun.waitFor(() -> top(quotes).getId() == R.id.sliding_layout));
        return quotes;
    }

    /**
     * The last child of the content view is drawn on top, so it is the view a tap at any point
     * would reach first.
     */
    private static View top(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        return content.getChildAt(content.getChildCount() - 1);
    }

    /** Waits for the article screen on top with that title; it shows those articles. */
    private static void assertShows(RandomQuotesStandAlone quotes, String title, List<Article> articles) throws Exception {
        assertTrue(title, AppRun.waitFor(() -> top(quotes).getId() == R.id.sliding_layout
                && title.equals(String.valueOf(quotes.getSupportActionBar().getTitle()))));
        AsyncAdapter adapter = (AsyncAdapter) ((ViewPager) top(quotes).findViewById(R.id.viewpager)).getAdapter();
        int i = 0;
        // getItem returns null past the last article, which ends the loop. Ids are compared in
        // order, and the final count must equal the expected size, so an extra or a missing
        // article fails.
        for (; adapter.getItem(i) != null; i++) {
            assertEquals(articles.get(i).getId(), adapter.getItem(i).getId());
        }
        assertEquals(articles.size(), i);
    }

    private static ListView openDrawer(RandomQuotesStandAlone quotes) throws Exception {
        // Selecting the home item is what opens the drawer here, as the action bar's home button
        // would.
        quotes.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        frames(quotes);
        ListView list = quotes.findViewById(R.id.navdrawer_list);
        assertTrue(((DrawerLayout) quotes.findViewById(R.id.drawer_layout)).isDrawerOpen(list));
        return list;
    }

    /** The drawer slides as it is drawn. */
    private static void frames(Activity activity) throws Exception {
        // Eight steps of 20 ms each, about 160 ms, recompute the drawer's scroll so its slide
        // advances before isDrawerOpen is checked.
        for (int i = 0; i < 8; i++) {
            AppRun.settle(20);
            activity.findViewById(R.id.drawer_layout).computeScroll();
        }
    }

    private static View row(ListView list, String text) {
        int i = 0;
        // Only rows currently laid out are searched, and the loop has no bound, so the text must
        // be among them.
        while (!AppRun.shownTexts(list.getChildAt(i)).contains(text)) {
            i++;
        }
        return list.getChildAt(i);
    }

    /** A finger tap on the view's middle, through the window: whatever is on top there gets it. */
    private static void tap(Activity activity, View target) throws Exception {
        int[] at = new int[2];
        target.getLocationInWindow(at);
        // The centre is taken in window coordinates; a row at (0, 300), 360 px wide and 48 high,
        // gives (180, 324).
        float x = at[0] + target.getWidth() / 2f, y = at[1] + target.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        View decor = activity.getWindow().getDecorView();
        // A down and an up at the same point and time form a tap. Sending them to the decor view
        // lets whichever view is on top there receive them, unlike calling performClick on the
        // row.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            decor.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        }
        // Running frames again lets the drawer's motion after the tap play out before the screen
        // is inspected.
        frames(activity);
    }
}
