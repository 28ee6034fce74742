/*
 * Supplies the shared Facebook sharing activity with this app's QuotesApp, taken from the
 * StandAloneApp singleton.
 */
package com.syranix.pensamentododia.sharing;

import com.syranix.pensamentododia.app.StandAloneApp;
import com.syranix.quotes.shared.app.QuotesApp;
import com.syranix.quotes.shared.sharing.FacebookActivity;

public class FacebookStandAloneActivity extends FacebookActivity {

	@Override
	protected QuotesApp getApplicationClass() {
		return StandAloneApp.getInstance();
	}
	
}
