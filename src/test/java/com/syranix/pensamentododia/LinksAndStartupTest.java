/*
 * Checks how the quotes screen is reached from outside. A browsable link resolves to the landing
 * activity, which hands over to the quotes screen positioned at the linked article. The URL
 * handler maps each path pattern to an intent and a selected article id, a widget start opens the
 * stored quote and begins an image share, and the startup dialog shows text and buttons that
 * depend on the locale. shownArticleId and startupDialog wait for the asynchronous screen or
 * dialog before reading it.
 */
package com.syranix.pensamentododia;

import android.Manifest;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.*;

import com.syranix.pensamentododia.adapters.AsyncAdapter;
import com.syranix.pensamentododia.app.StandAloneApp;
import com.syranix.pensamentododia.model.BrowsableURLsHandler;
import com.syranix.pensamentododia.screens.*;
import com.syranix.quotes.shared.model.Article;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Deep links, the widget start and the startup message of the quotes screen. */
@RunWith(RobolectricTestRunner.class)
public class LinksAndStartupTest {

    private final StandAloneApp app = StandAloneApp.getInstance();

    @Before
    public void reset() throws Exception {
        AppRun.server();
        // A selected id left from an earlier link would decide where the quotes screen opens, so
        // it is cleared before the collection is reloaded.
        app.getNavigationCollHelper().setSelectedArticleId(null);
        app.loadActiveCollection();
    }

    @Test
    public void linkToAPostOpensTheQuotesScreenAtItAndSharesIt() throws Exception {
        // Making the first article active shows that the link's article, not the earlier reading
        // position, decides the page.
        app.getNavigationCollHelper().setActiveArticle(app.getActiveCollection().getArticles().get(0)); // read before
        Article linked = app.getActiveCollection().getArticles().get(3);
        // The path holds the article id followed by a slug; an id of 12 would give /p/12-a-title/.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.sampledev.example/p/" + linked.getId() + "-a-title/"));
        // The package manager must route such a link to the landing activity.
        assertEquals(BrowsableURLsLanding.class.getName(), app.getContext().getPackageManager().resolveActivity(link, 0).activityInfo.name);
        BrowsableURLsLanding landing = Robolectric.buildActivity(BrowsableURLsLanding.class, link).setup().get();
        RandomQuotesStandAlone quotes = AppRun.followStart(landing, RandomQuotesStandAlone.class).get();
        assertEquals(linked.getId(), shownArticleId(quotes));
        shadowOf(quotes).clickMenuItem(R.id.menu_share_text);
        // The share starts a chooser, and the real send intent is its EXTRA_INTENT, whose text
        // must be the linked article's.
        Intent share = shadowOf(quotes).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(linked.getText(), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void eachUrlPattern() throws Exception {
        BrowsableURLsHandler handler = BrowsableURLsHandler.getInstance();
        // The entries form pairs of a path and the expected selected id. /c/42/ opens the quotes
        // screen and selects no article, while /postWithChanges/7/3/ selects article 7.
        String[] paths = {"/c/42/", null, "/postWithChanges/7/3/", "7"};
        for (int i = 0; i < paths.length; i += 2) {
            Intent intent = handler.getRedirectIntentForURL(Uri.parse("http://sampledev.example" + paths[i]));
            assertEquals(RandomQuotesStandAlone.class.getName(), intent.getComponent().getClassName());
            assertEquals(paths[i + 1], app.getNavigationCollHelper().getSelectedArticleId());
        }
        // A path that matches none of the patterns must make the landing finish without starting
        // anything.
        BrowsableURLsLanding landing = Robolectric.buildActivity(BrowsableURLsLanding.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("http://sampledev.example/post/title/"))).setup().get();
        assertTrue(landing.isFinishing());
        assertNull(shadowOf(landing).getNextStartedActivity());
    }

    @Test
    public void widgetStartOpensTheStoredQuoteAndSharesItsImage() throws Exception {
        String id = app.getActiveCollection().getArticles().get(2).getId();
        // The quote id is stored beforehand; the start intent carries only the widget id and where
        // the start came from.
        app.setWidget_QuoteId(id);
        // An image share is expected, so write access to storage is granted before the screen
        // starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent start = new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 5).putExtra("cameFrom", "WIDGET_SHARE");
        RandomQuotesStandAlone quotes = Robolectric.buildActivity(RandomQuotesStandAlone.class, start).setup().get();
        assertEquals(id, shownArticleId(quotes));
        // The share starts after the screen appears, so the test waits for a started activity
        // before taking it.
        assertTrue(AppRun.waitFor(() -> shadowOf(quotes).peekNextStartedActivity() != null));
        Intent share = shadowOf(quotes).getNextStartedActivity();
        // The chooser's inner intent must carry the PNG type, not text.
        assertEquals("image/png", ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
    }

    @Test
    @Config(qualifiers = "pt")
    public void startupMessageAndItsButtons() throws Exception {
        ActivityController<RandomQuotesStandAlone> controller = Robolectric.buildActivity(RandomQuotesStandAlone.class).setup();
        // Under the pt qualifier, the message has a title, a body and two buttons, in that order.
        AlertDialog dialog = startupDialog("Novidades", "Agora você pode comentar os pensamentos do dia.", "Fechar", "Ver mais");
        dialog.findViewById(R.id.startup_button_yes).performClick();
        // The yes button opens the message's URL.
        assertEquals("http://www.sampledev.example/apps/pensamento-do-dia", shadowOf(controller.get()).getNextStartedActivity().getDataString());
        dialog.findViewById(R.id.startup_button_no).performClick();
        assertFalse(dialog.isShowing());

        RuntimeEnvironment.setQualifiers("es"); // its message has no exit URL and no "no" option
        RandomQuotesStandAlone quotes = Robolectric.buildActivity(RandomQuotesStandAlone.class).setup().get();
        // Under es there is a single OK button, which only closes the dialog; nothing is started.
        dialog = startupDialog("Aviso", "El servicio estará en mantenimiento esta noche.", "OK");
        dialog.findViewById(R.id.startup_button_yes).performClick();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(quotes).getNextStartedActivity());
    }

    private static AlertDialog startupDialog(String... texts) throws Exception {
        // The dialog appears asynchronously, so this waits until the latest one is showing.
        assertTrue(AppRun.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The shown texts must equal the given ones in order, so an extra or a missing text fails.
        assertEquals(Arrays.asList(texts), AppRun.shownTexts(dialog.getWindow().getDecorView()));
        return dialog;
    }

    private static String shownArticleId(RandomQuotesStandAlone quotes) throws Exception {
        ViewGroup content = quotes.findViewById(android.R.id.content);
        // This waits for the article screen to be on top, then reads the article at the pager's
        // current page.
        assertTrue(AppRun.waitFor(() -> content.getChildAt(content.getChildCount() - 1).getId() == R.id.sliding_layout));
        ViewPager pager = content.getChildAt(content.getChildCount() - 1).findViewById(R.id.viewpager);
        return ((AsyncAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getId();
    }
}
