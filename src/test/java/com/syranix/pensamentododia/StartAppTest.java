/*
 * Starts the app the way Android does, from the manifest's application class and the splash
 * activity, then follows the splash's started intent to the quotes screen. It waits for the pager
 * to hold more than one page, prints the visible texts and saves a screenshot. It then checks that
 * the action bar title and the first article of the active collection appear among those texts.
 */
package com.syranix.pensamentododia;

import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.syranix.pensamentododia.app.StandAloneApp;
import com.syranix.pensamentododia.screens.RandomQuotesStandAlone;
import com.syranix.pensamentododia.screens.SplashScreenStandAlone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start, as Android does it: the manifest's application and launcher, the splash, then the
 * quotes screen with the first quote read from the database. Prints what the screen shows and saves
 * target/screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest {

    @Test
    public void splashLeadsToTheQuotesScreenShowingAQuote() throws Exception {
        AppRun.server();
        // Robolectric creates the manifest's application before the test runs, so
        // StandAloneApp.getInstance must already return that same object.
        assertSame("the application Android created", RuntimeEnvironment.getApplication(), StandAloneApp.getInstance());
        final SplashScreenStandAlone splash = Robolectric.buildActivity(SplashScreenStandAlone.class).setup().get();
        assertTrue("the splash moves on", AppRun.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null));
        final RandomQuotesStandAlone quotes = AppRun.followStart(splash, RandomQuotesStandAlone.class).get();
        assertTrue("the quotes are shown", AppRun.waitFor(() -> {
            ViewPager pager = quotes.findViewById(R.id.viewpager);
            return pager != null && pager.getAdapter() != null && pager.getAdapter().getCount() > 1;
        }));
        // Lets pending work finish before the texts and the screenshot are taken.
        AppRun.settle(500);
        List<String> shown = AppRun.shownTexts(quotes.getWindow().getDecorView());
        System.out.println("Quotes screen shows: " + shown);
        AppRun.screenshot(quotes, new File("target/screenshot.png"));
        String title = String.valueOf(quotes.getSupportActionBar().getTitle());
        String first = StandAloneApp.getInstance().getActiveCollection().getArticles().get(0).getText();
        assertTrue("title " + title, shown.contains(title));
        boolean quoteShown = false;
        // A quote may be only part of a shown text, so each text is searched for it instead of
        // being compared whole.
        for (String text : shown) {
            quoteShown |= text.contains(first);
        }
        assertTrue("the first quote '" + first + "' is on the screen", quoteShown);
    }
}
