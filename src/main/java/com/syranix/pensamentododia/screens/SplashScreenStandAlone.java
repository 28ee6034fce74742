/*
 * Splash screen for the standalone app. It loads the active theme, sets the selected app id from
 * resources and lays SplashView over the splash layout. When exitSplash runs, it moves on to
 * RandomQuotesStandAlone, or closes with an error toast if the local database is not available. A
 * launch intent carrying an app-invite referral is kept, so its data reaches the next screen.
 */
package com.syranix.pensamentododia.screens;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Toast;

import com.syranix.pensamentododia.R;
import com.syranix.pensamentododia.app.StandAloneApp;
import com.syranix.pensamentododia.data.StandAloneDataAccessLayer;
import com.syranix.pensamentododia.views.SplashView;
import com.syranix.quotes.shared.screens.SplashScreen;
import com.google.android.gms.appinvite.AppInviteReferral;

public class SplashScreenStandAlone extends SplashScreen {
	
	private static final String TAG = "SplashScreenStandAlone";
	private Intent mCachedInvitationIntent = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Only a fresh launch checks for a referral; when the activity is recreated
		// savedInstanceState is set and the field stays null.
		if (savedInstanceState == null) {
	      Intent intent = getIntent();
	      if (AppInviteReferral.hasReferral(intent)) {
	        // Cache the intent
	        mCachedInvitationIntent = intent;
	      }
	    }
		setContentView(R.layout.activity_splash);
		addContentView(new SplashView(this), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		setAppId();
	}
	
	private void setAppId() {
		mQuotesApp.setAppIdSelected(getResources()
                .getString(R.string.app_id_bbdd));
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@SuppressLint("NewApi")
	@Override
	protected void exitSplash() {
		StandAloneDataAccessLayer dataLayer = (StandAloneDataAccessLayer) mQuotesApp.getDataAccessLayer();
		// Without a data layer or an open database helper there is nothing to show: the toast
		// appears only while this screen is in front, and the screen finishes either way.
		if (dataLayer==null || dataLayer.getDbOpenHelper()==null) {
			if (getActivity()!=null && isInFront()) {
				Toast toast = Toast.makeText(getActivity(), getResources().getString(R.string.copy_base_ko), Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
			finish();
			return;
		}
		//Navigate to the  home screen
		Intent newIntent;
		if (mCachedInvitationIntent != null) {
			// Copying the cached intent and only changing its target class keeps the referral's
			// data and extras for the home screen.
			newIntent = new Intent(mCachedInvitationIntent).setClass(this, RandomQuotesStandAlone.class);
		} else {
			newIntent = new Intent(this,RandomQuotesStandAlone.class);
		}
		newIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(newIntent);
		finish();
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	/* 
	 * Stub Method
	 * */
	@Override
	protected void setApplicationClass () {
		if (mQuotesApp == null)
			mQuotesApp = StandAloneApp.getInstance();
		
		// Loads the active theme on every call, even when the app instance was already set.
		mQuotesApp.loadActiveTheme();
	}

}
