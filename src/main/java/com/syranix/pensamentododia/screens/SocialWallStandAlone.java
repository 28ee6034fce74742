package com.syranix.pensamentododia.screens;

import com.syranix.pensamentododia.app.StandAloneApp;
import com.syranix.quotes.shared.screens.SocialWall;

/**
 * Social wall for this app. It reports screen start and stop to analytics.
 */
public class SocialWallStandAlone extends SocialWall {
	
	@Override
	public void onResume() {
        super.onResume();
	}
	
	@Override
    public void onStart() {
       super.onStart();
       // Relaciona el tiempo de la sesión con actividad
       mQuotesApp.getTrackerHelper().getAnalytics().reportActivityStart(this);
    }

    @Override
    public void onStop() {
       super.onStop();
       // Relaciona el tiempo de la sesión con actividad
       mQuotesApp.getTrackerHelper().getAnalytics().reportActivityStop(this);
    }
    
	/* 
	 * Stub Method
	 * */
	@Override
	protected void setApplicationClass () {
		// The application instance is assigned only if none has been set yet.
		if (mQuotesApp == null)
			mQuotesApp = StandAloneApp.getInstance();
	}

}
