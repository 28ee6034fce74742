/*
 * Stand-in for MoPub's banner view MoPubView (mopub-sdk 4.x), written for this build.
 * Why a stand-in: MoPub is an ad service, and here there is no ad: loadAd() answers later on the
 * main thread with onBannerFailed (NO_FILL), and the view stays empty.
 */
package com.mopub.mobileads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

public class MoPubView extends FrameLayout {

    private static final String TAG = "MoPubView";

    public interface BannerAdListener {
        void onBannerLoaded(MoPubView banner);

        void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode);

        void onBannerClicked(MoPubView banner);

        void onBannerExpanded(MoPubView banner);

        void onBannerCollapsed(MoPubView banner);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private BannerAdListener bannerAdListener;

    public MoPubView(Context context) {
        super(context);
    }

    public MoPubView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setBannerAdListener(BannerAdListener listener) {
        bannerAdListener = listener;
    }

    public void loadAd() {
        Log.d(TAG, "Loading banner for ad unit " + adUnitId);
        // The answer comes after the caller returns, so a listener set right after loadAd() hears it.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "Banner failed: " + MoPubErrorCode.NO_FILL);
                if (bannerAdListener != null) {
                    bannerAdListener.onBannerFailed(MoPubView.this, MoPubErrorCode.NO_FILL);
                }
            }
        });
    }

    public void destroy() {
        bannerAdListener = null;
        mainHandler.removeCallbacksAndMessages(null);
        removeAllViews();
    }
}
