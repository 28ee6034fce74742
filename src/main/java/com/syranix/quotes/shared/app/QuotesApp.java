package com.syranix.quotes.shared.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.syranix.quotes.shared.data.DataAccessLayer;
import com.syranix.quotes.shared.model.Article;
import com.syranix.quotes.shared.model.Collection;
import com.syranix.quotes.shared.utils.TrackerHelper;

import java.lang.ref.WeakReference;

/**
 * Base application class of a quotes app.
 *
 * Apps reach it through their own singleton (a plain object made with new), while Android creates
 * and starts a different instance. So all state lives in static fields: whatever onCreate sets on
 * the Android-created instance is seen through every other instance.
 */
public abstract class QuotesApp extends Application
{
    private static final String TAG = "QuotesApp";

    public static final String PREFS_NAME = "QuotesAppPrefs";
    private static final String PREF_FIRST_TIME_POST_VIEW = "QUOTES_APP_FIRST_TIME_POST_VIEW";
    private static final String PREF_LAST_READ_POINTER = "QUOTES_APP_LAST_READ_POINTER";

    protected static Context context;
    protected static SharedPreferences myQuotesAppPrefs;
    protected static volatile Collection activeCollection;
    protected static DataAccessLayer myDataAccessLayer;
    protected static TrackerHelper myTrackerHelper;

    private static volatile String appIdSelected;
    private static String categorySelected = "";
    private static String activeCategory = "";
    private static final NavigationCollHelper navigationCollHelper = new NavigationCollHelper();
    /** The main screen the startup message was last checked for. */
    private static WeakReference<Activity> startupMessageCheckedFor = null;

    public QuotesApp()
    {
        super();
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        context = getApplicationContext();
        myQuotesAppPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        setDataAccessLayer();
        setTrackerHelper();
    }

    /** Assigns myDataAccessLayer. Runs in onCreate, after the context and prefs are set. */
    protected abstract void setDataAccessLayer();

    /** Assigns myTrackerHelper. Runs in onCreate, after the context and prefs are set. */
    protected abstract void setTrackerHelper();

    public static Context getContext()
    {
        return context;
    }

    public DataAccessLayer getDataAccessLayer()
    {
        return myDataAccessLayer;
    }

    public TrackerHelper getTrackerHelper()
    {
        return myTrackerHelper;
    }

    //<editor-fold desc="APP ID">
    /** The id of the app's collection in the data layer. */
    public String getAppIdSelected()
    {
        return appIdSelected;
    }

    public void setAppIdSelected(String appId)
    {
        appIdSelected = appId;
    }

    /**
     * The app id used towards the servers (startup message, update, suggestions, analytics). A
     * stand-alone app has one collection, so it is the selected app id.
     */
    public String getMainAppId()
    {
        return getAppIdSelected();
    }
    //</editor-fold>

    /** The hashtag of the active collection; "" while none is loaded. */
    public String getHashtag()
    {
        Collection coll = activeCollection;
        return (coll == null) ? "" : coll.getHashtag();
    }

    /** The versionName of the installed package; "" when it cannot be read. */
    public String getAppVersionName()
    {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return (info.versionName == null) ? "" : info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG, "getAppVersionName, NameNotFound: " + e.getMessage());
            return "";
        }
    }

    /** The label sent with analytics events. */
    public abstract String getAnalyticsLabel();

    /** A meta-data value of the application's manifest entry; null when the key is missing. */
    public abstract String getManifestMetadata(String key);

    //<editor-fold desc="THEME AND COLLECTION">
    /** Applies the theme of the selected app's collection, read from the data layer. */
    public abstract void loadActiveTheme();

    /** Applies the theme the collection names. Each app knows its own theme factory. */
    public abstract void loadActiveTheme(Collection coll);

    public Collection getActiveCollection()
    {
        return activeCollection;
    }

    /**
     * (Re)reads the selected app's collection from the data layer and makes it the active one; its
     * theme is applied too, so content and theme stay in step after an update. It reads the
     * database, so call it off the UI thread.
     */
    public void loadActiveCollection()
    {
        Collection coll = myDataAccessLayer.getCollection(context, getAppIdSelected());
        activeCollection = coll;
        loadActiveTheme(coll);
    }
    //</editor-fold>

    //<editor-fold desc="CATEGORY">
    /** The tag the reader filters by; "" for none. Never null. */
    public String getCategorySelected()
    {
        return categorySelected;
    }

    public void setCategorySelected(String category)
    {
        categorySelected = (category == null) ? "" : category;
    }

    public void setActiveCategory(String category)
    {
        activeCategory = (category == null) ? "" : category;
    }
    //</editor-fold>

    //<editor-fold desc="ACTIVITIES">
    /**
     * Called by the main screen on every resume. The startup message is checked on the first resume
     * of each new main screen (each start of the app), not when the reader comes back to it from
     * another screen.
     */
    public void onActivityResumed(Activity activity)
    {
        boolean check;
        synchronized (QuotesApp.class) {
            check = startupMessageCheckedFor == null || startupMessageCheckedFor.get() != activity;
            startupMessageCheckedFor = new WeakReference<Activity>(activity);
        }
        if (check) {
            checkForStartupMessage(activity);
        }
    }

    /** Shows the app's startup message, if its server has one, on the given activity. */
    protected abstract void checkForStartupMessage(Activity activity);

    /** Whether the swipe help has still to be shown on the article screen. */
    public boolean itsFirstTimePostView()
    {
        return myQuotesAppPrefs.getBoolean(PREF_FIRST_TIME_POST_VIEW, true);
    }

    public void setFirstTimePostView(boolean firstTime)
    {
        myQuotesAppPrefs.edit().putBoolean(PREF_FIRST_TIME_POST_VIEW, firstTime).commit();
    }
    //</editor-fold>

    public NavigationCollHelper getNavigationCollHelper()
    {
        return navigationCollHelper;
    }

    /**
     * Where the article screen opens and which article is on screen.
     *
     * Navigation types:
     * - "nav_chronological": open at the newest article (index 0), refreshing stale content first.
     * - "nav_to_last_read": open where the reader left off (the last-read pointer).
     * - "nav_to_selected": open at the selected article id (a deep link, a notification, the widget).
     *
     * With nothing set, the type is "nav_to_last_read" once a last-read pointer exists (in memory or
     * saved by an earlier run) and "nav_chronological" before that. A type set with setNavigationType
     * holds until the reader moves to another article (the next setLastReadPointer); from then on
     * the default applies again, so a later plain start resumes where the reader left off.
     */
    public static class NavigationCollHelper
    {
        private String navigationType = null;
        private String selectedArticleId = null;
        private Article activeArticle = null;
        private String lastReadPointer = null;
        private boolean pointerRestored = false;

        public synchronized String getNavigationType()
        {
            if (navigationType != null) {
                return navigationType;
            }
            return (getLastReadPointer() != null) ? "nav_to_last_read" : "nav_chronological";
        }

        /** Sets how the next article screen opens; null goes back to the default. */
        public synchronized void setNavigationType(String type)
        {
            navigationType = type;
            activeArticle = null;
        }

        public synchronized String getSelectedArticleId()
        {
            return selectedArticleId;
        }

        public synchronized void setSelectedArticleId(String articleId)
        {
            selectedArticleId = articleId;
            activeArticle = null;
        }

        /**
         * The article on screen. The article screen reports it on every page change, but not for
         * the page it opens at by last read or selected article; until the first change, and
         * again once the navigation type or selected article is set, it is the article that
         * navigation opens at in the active collection. Null when no collection is loaded.
         */
        public synchronized Article getActiveArticle()
        {
            if (activeArticle != null) {
                return activeArticle;
            }
            Collection coll = activeCollection;
            if (coll == null || coll.getArticles().isEmpty()) {
                return null;
            }
            String type = getNavigationType();
            int position = 0;
            if ("nav_to_last_read".equals(type)) {
                position = coll.getArticlePointedPosition(getLastReadPointer());
            } else if ("nav_to_selected".equals(type)) {
                position = coll.getArticlePosition(selectedArticleId);
            }
            return coll.getArticles().get(position);
        }

        public synchronized void setActiveArticle(Article article)
        {
            activeArticle = article;
        }

        /** The update time of the article the reader is at; restored from the prefs on first use. */
        public synchronized String getLastReadPointer()
        {
            restorePointer();
            return lastReadPointer;
        }

        /** The reader moved to this article: it becomes the pointer and a set type is used up. */
        public synchronized void setLastReadPointer(String pointer)
        {
            pointerRestored = true;
            lastReadPointer = pointer;
            navigationType = null;
        }

        /** Writes the pointer to the prefs so it survives the process being killed. */
        public synchronized void saveLastReadPointer()
        {
            restorePointer();
            SharedPreferences.Editor editor = myQuotesAppPrefs.edit();
            if (lastReadPointer == null) {
                editor.remove(PREF_LAST_READ_POINTER);
            } else {
                editor.putString(PREF_LAST_READ_POINTER, lastReadPointer);
            }
            editor.commit();
        }

        private void restorePointer()
        {
            if (!pointerRestored) {
                lastReadPointer = myQuotesAppPrefs.getString(PREF_LAST_READ_POINTER, null);
                pointerRestored = true;
            }
        }
    }
}
