/*
 * Maps an incoming browsable URI to an Intent for RandomQuotesStandAlone by trying a fixed list of
 * path matchers in order and keeping the first non-null intent. Each matcher tests the URI path
 * against a full-string regex and then builds the intent. The post matchers also write a
 * navigation type and article id into the app-wide navigation helper. Because of that, merely
 * computing an intent changes shared state, even if the intent is never started.
 */
package com.syranix.pensamentododia.model;

import android.content.Intent;
import android.net.Uri;

import com.syranix.pensamentododia.app.StandAloneApp;
import com.syranix.pensamentododia.screens.RandomQuotesStandAlone;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BrowsableURLsHandler {

    private static BrowsableURLsHandler instance;
    /**
     * Order sets priority, but the paths start with /c/, /p/ or /post/, and /postWithChanges/
     * respectively, so no path fits two of them.
     */
    private URLMatcher[] matchers = new URLMatcher[]{
            new CollectionURLMatcher(),
            new PostURLMatcher(),
            new PostWithChangesURLMatcher()
    };


    /**
     * Creates the single instance lazily; synchronized so that concurrent first calls cannot
     * create two instances.
     */
    public static synchronized BrowsableURLsHandler getInstance() {
        if (instance == null) {
            instance = new BrowsableURLsHandler();
        }
        return instance;
    }


    /**
     * Returns null when no matcher accepts the URI; the URI needs a path, because matchers pass
     * getPath() straight to the regex.
     */
    public Intent getRedirectIntentForURL(Uri incomingURL) {
        Intent theIntent = null;
        for (URLMatcher matcher : matchers) {
            theIntent = matcher.getIntent(incomingURL);
            if (theIntent != null)
                break;
        }
        return theIntent;
    }

    /**
     * The base matcher accepts nothing, since evalMatch returns false and processURL returns null,
     * so subclasses override both.
     */
    class URLMatcher {
        public boolean evalMatch(Uri incomingURL) {
            return false;
        }

        protected Intent processURL(Uri incomingURL) {
            return null;
        }

        public Intent getIntent(Uri incomingURL) {
            Intent theIntent = null;
            if (evalMatch(incomingURL)) {
                theIntent = processURL(incomingURL);
            }
            return theIntent;
        }

        /**
         * Returns the text before the first hyphen, so "15-some-title" gives "15". Null input or a
         * missing hyphen gives null, and a leading hyphen gives an empty string.
         */
        protected String getIdFromSeoFriendlyPart(String seoIdFriendlyPart) {
            String theId = null;
            if (seoIdFriendlyPart != null && seoIdFriendlyPart.indexOf("-") != -1) {
                theId = seoIdFriendlyPart.substring(0, seoIdFriendlyPart.indexOf("-"));
            }
            return theId;
        }


    }

    /*
        URL Matcher to match Collections
     */
    class CollectionURLMatcher extends URLMatcher {

        Pattern pattern;
        Matcher matcher;

        private void initPattern() {
            if (pattern == null) {
                // matches() needs the whole path to fit, trailing slash included: "/c/42/"
                // matches, while "/c/42" and "/c/42/more" do not.
                pattern = Pattern.compile("^/c/(\\d+)/", Pattern.CASE_INSENSITIVE);
            }
        }

        @Override
        public boolean evalMatch(Uri incomingURL) {

            initPattern();
            matcher = pattern.matcher(incomingURL.getPath());
            return matcher.matches();
        }

        /**
         * Re-runs the match itself rather than relying on evalMatch having run; the intent carries
         * no extras.
         */
        @Override
        protected Intent processURL(Uri incomingURL) {
            Intent theIntent = null;
            initPattern();
            matcher = pattern.matcher(incomingURL.getPath());
            if (matcher.matches()) {
                theIntent = new Intent(StandAloneApp.getContext(), RandomQuotesStandAlone.class);
            }
            return theIntent;
        }
    }

    /*
        URL Matcher to match Posts
     */
    class PostURLMatcher extends URLMatcher {

        Pattern pattern;
        Matcher matcher;

        private void initPattern() {
            if (pattern == null) {
                // Accepts /p/ or /post/ in any case, then digits, anything, and a final slash. For
                // "/p/15-some-title/", group 2 is "15" because the hyphen ends the digits.
                pattern = Pattern.compile("^/(p|post)/(\\d+).*/", Pattern.CASE_INSENSITIVE);
            }
        }

        @Override
        public boolean evalMatch(Uri incomingURL) {
            initPattern();
            matcher = pattern.matcher(incomingURL.getPath());
            return matcher.matches();
        }

        @Override
        protected Intent processURL(Uri incomingURL) {
            Intent theIntent = null;
            initPattern();
            matcher = pattern.matcher(incomingURL.getPath());
            if (matcher.matches()) {
                String articleId = matcher.group(2);
                // The target article is recorded on the shared navigation helper, not on the
                // intent.
                StandAloneApp.getInstance().getNavigationCollHelper().setNavigationType("nav_to_selected");
                StandAloneApp.getInstance().getNavigationCollHelper().setSelectedArticleId(articleId);
                theIntent = new Intent(StandAloneApp.getContext(), RandomQuotesStandAlone.class);
            }
            return theIntent;
        }
    }

    /*
        URL Matcher to match Posts with Changes
     */
    class PostWithChangesURLMatcher extends URLMatcher {

        Pattern pattern;
        Matcher matcher;

        private void initPattern() {
            if (pattern == null) {
                // Needs two numeric segments, each followed by a slash: "/postWithChanges/10/3/"
                // takes article id "10" from group 1.
                pattern = Pattern.compile("^/postWithChanges/(\\d+)/(\\d+)/", Pattern.CASE_INSENSITIVE);
            }
        }

        @Override
        public boolean evalMatch(Uri incomingURL) {
            initPattern();
            matcher = pattern.matcher(incomingURL.getPath());
            return matcher.matches();
        }

        @Override
        protected Intent processURL(Uri incomingURL) {
            Intent theIntent = null;
            initPattern();
            matcher = pattern.matcher(incomingURL.getPath());
            if (matcher.matches()) {
                String articleId = matcher.group(1);
                String updateId = matcher.group(2);

                // Does the same navigation setup as PostURLMatcher, using the first number as the
                // article id.
                StandAloneApp.getInstance().getNavigationCollHelper().setNavigationType("nav_to_selected");
                StandAloneApp.getInstance().getNavigationCollHelper().setSelectedArticleId(articleId);
                theIntent = new Intent(StandAloneApp.getContext(), RandomQuotesStandAlone.class);
            }
            return theIntent;
        }
    }
}
