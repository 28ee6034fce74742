package com.syranix.quotes.shared.screens;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.syranix.quotes.shared.app.QuotesApp;

/**
 * Base of the app's main screens (an AppCompat activity; the name is historical). It holds the
 * app's QuotesApp, tells whether the screen is in front, and gives the banner ad units of the app.
 */
public abstract class BaseSherlockFragmentActivity extends AppCompatActivity {

    /**
     * Manifest meta-data keys of the banner ad units, for phones and for tablets.
     */
    private static final String META_BANNER_UNIT_ID = "com.mopub.mobileads.BANNER_UNIT_ID";
    private static final String META_BANNER_UNIT_ID_TABLET = "com.mopub.mobileads.BANNER_UNIT_ID_TABLET";

    protected QuotesApp mQuotesApp;

    private boolean mIsInFront = false;

    /**
     * Assigns mQuotesApp. Called first thing in onCreate, so subclasses can use it right after
     * super.onCreate.
     */
    protected abstract void setApplicationClass();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setApplicationClass();
        super.onCreate(savedInstanceState);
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

    /**
     * The app's QuotesApp. May be called from any thread.
     */
    public QuotesApp getApplicationClass() {
        if (mQuotesApp == null) {
            setApplicationClass();
        }
        return mQuotesApp;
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

    /**
     * The banner ad unit for phones, from the manifest meta-data; null when the app has none.
     */
    public String getAdUnitId() {
        QuotesApp app = getApplicationClass();
        return (app != null) ? app.getManifestMetadata(META_BANNER_UNIT_ID) : null;
    }

    /**
     * The banner ad unit for tablets, from the manifest meta-data; the phone unit when the app has
     * no tablet unit.
     */
    public String getAdUnitIdTablet() {
        QuotesApp app = getApplicationClass();
        String unitId = (app != null) ? app.getManifestMetadata(META_BANNER_UNIT_ID_TABLET) : null;
        return (unitId != null) ? unitId : getAdUnitId();
    }
}
