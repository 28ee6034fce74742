/*
 * Entry point for opened links: asks BrowsableURLsHandler for an intent matching the incoming URI,
 * starts it, and always finishes itself.
 */
package com.syranix.pensamentododia.screens;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.syranix.pensamentododia.model.BrowsableURLsHandler;

public class BrowsableURLsLanding extends FragmentActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Uri incomingURL = getIntent().getData();
		Intent intent = BrowsableURLsHandler.getInstance().getRedirectIntentForURL(incomingURL);
		
		// the intent should clear the top of the backstack and open without animation
		if (intent != null){
			// setFlags replaces any flags the handler set before no-animation is added; with a
			// null intent nothing starts.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(intent);
		}
		finish();
	}
	
}
