package com.syranix.quotes.shared.screens;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.syranix.quotes.shared.app.QuotesApp;
import com.syranix.quotes.shared.utils.UserTask;

/**
 * Base of the app's splash screen. While the splash shows, the app's content is read from the data
 * layer in the background (QuotesApp.loadActiveCollection); then, once the splash has been seen
 * for at least MIN_SPLASH_TIME_MS, exitSplash() is called on the UI thread. It is not called when
 * the screen is finishing or has been destroyed.
 */
public abstract class SplashScreen extends Activity {

    /**
     * The shortest time the splash shows, in milliseconds.
     */
    protected static final long MIN_SPLASH_TIME_MS = 1500;

    protected QuotesApp mQuotesApp;

    private boolean mIsInFront = false;
    private boolean mDestroyed = false;
    private boolean mExited = false;
    private long mShownAt;
    private Handler mHandler;
    private PrepareDataTask mPrepareDataTask;

    private final Runnable mExitRunnable = new Runnable() {
        @Override
        public void run() {
            if (mExited || mDestroyed || isFinishing()) {
                return;
            }
            mExited = true;
            exitSplash();
        }
    };

    /**
     * Assigns mQuotesApp. Called in onCreate before the splash is shown.
     */
    protected abstract void setApplicationClass();

    /**
     * Leaves the splash, once the data is ready and the splash has been shown long enough.
     */
    protected abstract void exitSplash();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setApplicationClass();
        mHandler = new Handler(Looper.getMainLooper());
        mShownAt = SystemClock.uptimeMillis();
    }

    /**
     * The subclass has set its content by now: the data is read while the splash shows.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (mPrepareDataTask == null) {
            mPrepareDataTask = new PrepareDataTask();
            mPrepareDataTask.execute();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mIsInFront = true;
    }

    @Override
    public void onPause() {
        mIsInFront = false;
        super.onPause();
    }

    @Override
    public void onDestroy() {
        mDestroyed = true;
        if (mHandler != null) {
            mHandler.removeCallbacks(mExitRunnable);
        }
        if (mPrepareDataTask != null) {
            mPrepareDataTask.cancel(false);
        }
        super.onDestroy();
    }

    public Activity getActivity() {
        return this;
    }

    /**
     * True between onResume and onPause.
     */
    public boolean isInFront() {
        return mIsInFront;
    }

    private void onDataReady() {
        if (mDestroyed || isFinishing()) {
            return;
        }
        long shownFor = SystemClock.uptimeMillis() - mShownAt;
        long wait = Math.max(0, MIN_SPLASH_TIME_MS - shownFor);
        mHandler.postDelayed(mExitRunnable, wait);
    }

    /**
     * Reads the active collection (the database is opened on the way). The subclass's exitSplash
     * copes with a data layer that is not usable.
     */
    private class PrepareDataTask extends UserTask<Void, Void, Boolean> {

        @Override
        public Boolean doInBackground(Void... params) {
            mQuotesApp.loadActiveCollection();
            return mQuotesApp.getActiveCollection() != null;
        }

        @Override
        public void onPostExecute(Boolean result) {
            onDataReady();
        }
    }
}
