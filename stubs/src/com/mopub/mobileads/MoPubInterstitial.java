/*
 * Stand-in for MoPub's MoPubInterstitial (mopub-sdk 4.x), written for this build.
 * Why a stand-in: MoPub is an ad service, and here there is no ad: load() answers later on the
 * main thread with onInterstitialFailed, no ad ever becomes ready, and show() shows nothing.
 */
package com.mopub.mobileads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class MoPubInterstitial {

    private static final String TAG = "MoPubInterstitial";

    public interface InterstitialAdListener {
        void onInterstitialLoaded(MoPubInterstitial interstitial);

        void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);

        void onInterstitialShown(MoPubInterstitial interstitial);

        void onInterstitialClicked(MoPubInterstitial interstitial);

        void onInterstitialDismissed(MoPubInterstitial interstitial);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Activity activity;
    private final String adUnitId;
    private InterstitialAdListener listener;

    public MoPubInterstitial(Activity activity, String adUnitId) {
        this.activity = activity;
        this.adUnitId = adUnitId;
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        Log.d(TAG, "Loading interstitial for ad unit " + adUnitId + " in "
                + activity.getClass().getSimpleName());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "Interstitial failed: " + MoPubErrorCode.NO_FILL);
                if (listener != null) {
                    listener.onInterstitialFailed(MoPubInterstitial.this, MoPubErrorCode.NO_FILL);
                }
            }
        });
    }

    /** No ad is ever loaded by this stand-in, so none is ready. */
    public boolean isReady() {
        return false;
    }

    /** @return whether an ad was shown: with no ad ready, nothing is. */
    public boolean show() {
        Log.d(TAG, "show(): no interstitial is ready for ad unit " + adUnitId);
        return false;
    }

    public void destroy() {
        listener = null;
        mainHandler.removeCallbacksAndMessages(null);
    }
}
