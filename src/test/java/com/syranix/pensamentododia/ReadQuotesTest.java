/*
 * Runs the app from the splash activity to the quotes pager and checks the reading. It covers the
 * first launch's swipe dialog and help bubbles, swiping and the saved read pointer, the end page
 * that wraps to the first quote, the video and image pages, the theme fallback, and a splash that
 * can't open its database. launch is the common start: it builds the splash, follows the activity
 * it starts and waits until the pager has more than one page. Tests that change the database put
 * it back in finally blocks, so later tests see the usual data.
 */
package com.syranix.pensamentododia;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.syranix.pensamentododia.app.StandAloneApp;
import com.syranix.pensamentododia.data.StandAloneDataAccessLayer;
import com.syranix.pensamentododia.screens.RandomQuotesStandAlone;
import com.syranix.pensamentododia.screens.SplashScreenStandAlone;
import com.syranix.pensamentododia.themes.ThemeFactory;
import com.syranix.pensamentododia.views.ImageArticleView;
import com.syranix.pensamentododia.views.TextArticleView;
import com.syranix.pensamentododia.views.YoutubeVideoArticleView;
import com.syranix.quotes.shared.model.Article;
import com.syranix.quotes.shared.themes.ThemeProperties;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Starting the app and reading the quotes: the splash, the pages, the end page, the reading position, the theme. */
@RunWith(RobolectricTestRunner.class)
public class ReadQuotesTest {

    private final StandAloneApp app = StandAloneApp.getInstance();
    /**
     * Set by launch and used by the test that called it to reach the quotes activity.
     */
    private ActivityController<RandomQuotesStandAlone> quotes;

    @Before
    public void firstRun() throws Exception {
        AppRun.server();
        // The navigation state is static and outlives a test: each test starts with no position.
        app.getNavigationCollHelper().setLastReadPointer(null);
        app.getNavigationCollHelper().setActiveArticle(null);
        app.setCategorySelected("");
    }

    @Test
    public void launchShowsTheNewestQuoteWholeThenTheHelpAndSwipingWalksTheQuotes() throws Exception {
        ViewPager pager = launch();
        List<Article> articles = app.getActiveCollection().getArticles();
        // With no read pointer, the pager opens at page 0, the first article of the collection.
        assertEquals(0, pager.getCurrentItem());
        assertFits(quoteView(pager, articles.get(0)));

        // First view only: the swipe dialog, then the suggestion, new-content and comments bubbles,
        // each moving on when tapped or after 10 s.
        Dialog swipe = ShadowDialog.getLatestDialog();
        // The swipe dialog must be showing first; a click on its first child must dismiss it.
        assertTrue("the swipe dialog shows", swipe != null && swipe.isShowing());
        ((ViewGroup) swipe.getWindow().getDecorView()).getChildAt(0).performClick();
        assertFalse(swipe.isShowing());
        View help = quotes.get().findViewById(R.id.help_dialog_container);
        boolean tap = false;
        // The bubbles alternate how they move on: the first after 10 s, the second by a tap, the
        // third after 10 s. That covers both ways.
        for (int text : new int[]{R.string.suggestion_help_dialog, R.string.new_content_help_dialog, R.string.comments_help_dialog}) {
            assertEquals(View.VISIBLE, help.getVisibility());
            assertEquals(quotes.get().getString(text),
                    ((TextView) help.findViewById(R.id.help_dialog_guidelines)).getText().toString());
            if (tap) {
                help.performClick();
            } else {
                // Advancing the main looper's clock by 10 s runs the delayed step that moves to
                // the next bubble.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            }
            tap = !tap;
        }
        // After the third bubble, the help container must be gone.
        assertEquals(View.GONE, help.getVisibility());

        pager.setCurrentItem(1);
        AppRun.settle(300);
        assertEquals(articles.get(1), app.getNavigationCollHelper().getActiveArticle());
        // The read pointer is the article's update time, not its position in the pager.
        assertEquals(articles.get(1).getUpdateTime(), app.getNavigationCollHelper().getLastReadPointer());
        // The new page must show the article in the articles font; quoteView asserts the typeface.
        quoteView(pager, articles.get(1));
    }

    @Test
    public void videoPlayButtonStartsThePlayerAndATapTogglesTheImageCaption() throws Exception {
        ViewPager pager = launch();
        Article shipped = app.getActiveCollection().getArticle("7"); // the shipped YouTube quote, beside the image quote
        // getArticlePosition gives the pager index for that id.
        pager.setCurrentItem(app.getActiveCollection().getArticlePosition(shipped.getId()));
        AppRun.settle(300);
        // Neighbouring pages are laid out as pager children too, so the image page beside the
        // video is found below without another swipe.
        ViewGroup video = child(pager, YoutubeVideoArticleView.class);
        assertFits(child(video, TextView.class));
        child(video, ImageButton.class).performClick();
        Intent play = shadowOf(quotes.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        // The started view intent must contain the value of the media URL's v query parameter.
        assertTrue(play.getDataString(), play.getDataString().contains(Uri.parse(shipped.getMediaUrl()).getQueryParameter("v")));

        ViewGroup image = child(pager, ImageArticleView.class);
        TextView caption = child(image, TextView.class);
        assertFits(caption);
        // Each tap toggles the caption: the first hides it and the second shows it again.
        for (int visibility : new int[]{View.INVISIBLE, View.VISIBLE}) {
            long now = SystemClock.uptimeMillis();
            // A press of 80 ms that moves only 3 px across and 2 px down counts as a tap rather
            // than a swipe.
            image.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
            image.dispatchTouchEvent(MotionEvent.obtain(now, now + 80, MotionEvent.ACTION_UP, 103, 102, 0));
            assertEquals(visibility, caption.getVisibility());
        }
    }

    @Test
    public void endPageButtonWrapsToTheFirstQuoteAndMakesItActiveEachTime() throws Exception {
        ViewPager pager = launch();
        List<Article> articles = app.getActiveCollection().getArticles();
        int last = articles.size() - 1;
        // Two passes show that the wrap works again once the first quote is active, not only the
        // first time.
        for (int pass = 0; pass < 2; pass++) {
            pager.setCurrentItem(last);
            AppRun.settle(300);
            assertEquals(articles.get(last), app.getNavigationCollHelper().getActiveArticle());
            // The index one past the last article is the end page that holds the wrap button.
            pager.setCurrentItem(last + 1);
            AppRun.settle(300);
            pager.findViewById(R.id.button_end_collection).performClick();
            AppRun.settle(300);
            assertEquals("pass " + pass, 0, pager.getCurrentItem());
            assertEquals(articles.get(0), app.getNavigationCollHelper().getActiveArticle());
            assertEquals(articles.get(0).getUpdateTime(), app.getNavigationCollHelper().getLastReadPointer());
        }
    }

    @Test
    public void lastReadPositionIsSavedAndRestoredAfterARestart() throws Exception {
        ViewPager pager = launch();
        List<Article> articles = app.getActiveCollection().getArticles();
        pager.setCurrentItem(2);
        AppRun.settle(300);
        // Pausing and stopping the screen is what must write the pointer to the preferences.
        quotes.pause().stop();

        assertEquals(articles.get(2).getUpdateTime(), app.getPreferences().getString("QUOTES_APP_LAST_READ_POINTER", null));

        // A fresh launch must restore page 2 from the stored pointer.
        pager = launch();
        assertEquals(2, pager.getCurrentItem());
        quoteView(pager, articles.get(2));
    }

    @Test
    public void aThemeWithoutItsFileFallsBackToLight() throws Exception {
        Context ctx = StandAloneApp.getContext();
        // The selected application is switched to NIGHT, a theme without its properties file. The
        // finally block restores LIGHT for the tests that follow.
        execSql("UPDATE applications SET theme = ? WHERE id = ?", "NIGHT", app.getAppIdSelected());
        try {
            // The earlier properties object is kept to show that a new one was loaded.
            ThemeProperties before = ThemeFactory.getActiveThemeProperties();
            launch();
            assertEquals("NIGHT", ThemeFactory.getActiveTheme());
            ThemeProperties light = new ThemeProperties();
            light.load(ctx.getAssets().open("theme_light.properties"));
            assertNotSame(before, ThemeFactory.getActiveThemeProperties());
            assertEquals(light, ThemeFactory.getActiveThemeProperties());
            View screen = quotes.get().findViewById(R.id.sliding_layout);
            // The screen's background must use the light file's container colour.
            assertEquals(light.getColor("container_backgroundColor"),
                    ((android.graphics.drawable.ColorDrawable) screen.getBackground()).getColor());
        } finally {
            execSql("UPDATE applications SET theme = ? WHERE id = ?", "LIGHT", app.getAppIdSelected());
        }
    }

    @Test
    public void withoutItsDatabaseTheSplashShowsTheErrorAndGoesNoFurther() throws Exception {
        StandAloneDataAccessLayer data = (StandAloneDataAccessLayer) app.getDataAccessLayer();
        // The path is read and the helper closed before the file is replaced by a directory.
        File db = new File(data.getDbOpenHelper().getWritableDatabase().getPath());
        data.getDbOpenHelper().close();
        // The database file can't be opened: its path is taken by a directory.
        assertTrue(SQLiteDatabase.deleteDatabase(db) && db.mkdir());
        try {
            final SplashScreenStandAlone splash = Robolectric.buildActivity(SplashScreenStandAlone.class).setup().get();
            // The splash must still finish when the database can't be opened.
            assertTrue("the splash ends", AppRun.waitFor(() -> splash.isFinishing()));
            AppRun.settle(300);
            // The failure must show the copy_base_ko toast, and no quotes screen may start.
            assertEquals(splash.getString(R.string.copy_base_ko), ShadowToast.getTextOfLatestToast());
            assertNull("no quotes screen", shadowOf(splash).getNextStartedActivity());

            // Paused while loading (not in front): no toast, but it ends all the same and opens nothing.
            final SplashScreenStandAlone paused = Robolectric.buildActivity(SplashScreenStandAlone.class).setup().pause().get();
            assertTrue("the paused splash ends", AppRun.waitFor(() -> paused.isFinishing()));
            assertNull("no quotes screen", shadowOf(paused).getNextStartedActivity());
        } finally {
            // Removing the directory lets later tests create the database again.
            db.delete();
        }
    }

    /** Starts the app at its launcher, as Android does, and waits for the quotes screen's pages. */
    private ViewPager launch() throws Exception {
        final SplashScreenStandAlone splash = Robolectric.buildActivity(SplashScreenStandAlone.class).setup().get();
        // peekNextStartedActivity leaves the intent in place, so followStart can still take it.
        assertTrue("the splash moves on", AppRun.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null));
        quotes = AppRun.followStart(splash, RandomQuotesStandAlone.class);
        assertTrue("the quotes are shown", AppRun.waitFor(() -> {
            ViewPager pager = quotes.get().findViewById(R.id.viewpager);
            // A count above 1 is what this waits for before treating the quotes as loaded, not
            // just a single page.
            return pager != null && pager.getAdapter() != null && pager.getAdapter().getCount() > 1;
        }));
        // The extra 300 ms lets the first pages lay out before they are inspected.
        AppRun.settle(300);
        return quotes.get().findViewById(R.id.viewpager);
    }

    /** The text view of the article's page in the pager, in the articles font. */
    private static TextView quoteView(ViewPager pager, Article article) {
        // Only pages currently laid out as pager children are searched; the search fails if the
        // article is on none of them.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page instanceof TextArticleView) {
                TextView text = child((ViewGroup) page, TextView.class);
                if (text.getText().toString().contains(article.getText())) {
                    // The text must use TextArticleView's shared custom typeface.
                    assertEquals(TextArticleView.getCustomType(), text.getTypeface());
                    return text;
                }
            }
        }
        throw new AssertionError("no page shows " + article.getText());
    }

    /**
     * Returns the first direct child of the given class; deeper descendants are not searched.
     */
    private static <T extends View> T child(ViewGroup parent, Class<T> type) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            if (type.isInstance(parent.getChildAt(i))) {
                return type.cast(parent.getChildAt(i));
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " in " + parent);
    }

    /** After a new layout pass (any later change brings one) the text's lines fit its box. */
    private static void assertFits(TextView text) throws Exception {
        // Requesting a layout and settling makes the layout width reflect the view's current size.
        text.requestLayout();
        AppRun.settle(200);
        // The text's line width must not exceed the view width minus its total padding. A 320 px
        // view with 16 px on each side allows 288.
        assertTrue("lines of " + text.getLayout().getWidth() + " px in a box of " + text.getWidth(),
                text.getLayout().getWidth() <= text.getWidth() - text.getTotalPaddingLeft() - text.getTotalPaddingRight());
    }

    /**
     * Runs the statement directly on the writable database of the app's data layer.
     */
    private void execSql(String sql, String... args) {
        ((StandAloneDataAccessLayer) app.getDataAccessLayer()).getDbOpenHelper().getWritableDatabase().execSQL(sql, args);
    }
}
