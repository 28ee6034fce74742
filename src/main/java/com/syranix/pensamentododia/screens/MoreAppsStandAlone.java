/*
 * Shows a web page listing other apps inside the shared WebView screen, building its address from
 * the app's version name, device language and selected app id. Links that contain the page's own
 * name load inside the WebView, and any other link goes to an external viewer through ACTION_VIEW.
 * A load error replaces the page with a centred connection-error message.
 */
package com.syranix.pensamentododia.screens;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.syranix.pensamentododia.R;
import com.syranix.pensamentododia.app.StandAloneApp;
import com.syranix.quotes.shared.screens.WebViewActivity;
import com.syranix.quotes.shared.utils.Utils;

public class MoreAppsStandAlone extends WebViewActivity  {

    /**
     * Holds three %@ placeholders that armadoUrl fills in order: version, language, then app id.
     */
    private static final String BASE_URL = "http://webviews.quotesapp.example/webview/moreApplications.php?ref=androidSAloneMApps&device=android&version=%@&language=%@&app=%@";
	
    @Override
	public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (isFinishing()) {
        	return;
        }
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(R.string.menu_masapps_label);
        mWebview.setWebViewClient(new WebViewClient() {
        	
            @Override       
            public void onPageFinished(WebView view, String url) {
    
	    		super.onPageFinished(view, url);
	    		setScreenContent();
            }
        	
        	@Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
    
        		// Links whose URL contains the page name taken from BASE_URL stay in the WebView
        		// (false). Any other link returns true, so the WebView does not load it, and it
        		// opens in an external activity instead; when blank=true is present it is removed
        		// first.
        		String pageName = getPageName(BASE_URL);
        		if (url.contains(pageName)) return false;
        		
        		if(url.contains("blank=true")) {
            		Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(Utils.removeParameter(url, "blank=true")));
        			startActivity(viewIntent);				
        		} else {
                    Context context = view.getContext();
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    context.startActivity(intent);
        		}
                return true;
            }
        	
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

            	view.stopLoading();
            	// Stops the failed load and shows a centred HTML message with the localized
            	// connection-error text; setScreenContent then runs just as it does after a normal
            	// load.
            	view.loadDataWithBaseURL(null, "<div style='width: 100%;height: 100px;position: absolute;top:0;bottom: 0;left: 0;right: 0;margin: auto;text-align:center;font-size: 1.2em'>"+getResources().getString(R.string.conn_error)+"</div>", "text/html", "utf-8", null);
	    		setScreenContent();


            }
        });

        mWebview.loadUrl(armadoUrl());

    }

    @Override
    protected String armadoUrl() {
		String url = BASE_URL;
		
		//Sustituir el parámetro %@ por el nombre de la versión
		String version = "";
	    try{
	        PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
	        version = pInfo.versionName;
	    } catch (PackageManager.NameNotFoundException e){
	        e.printStackTrace();
	    }
    	url = url.replaceFirst("%@", version);
		
		//Sustituir el parámetro %@ por el idioma
    	String locale = getResources().getConfiguration().locale.getLanguage();
    	url = url.replaceFirst("%@", locale);

    	//Sustituir el parámetro %@ por el id de la APP
    	url = url.replace("%@", StandAloneApp.getInstance().getAppIdSelected());
    	return url;
	}
	
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        switch (item.getItemId()) {
	       case android.R.id.home:
	            // The action bar home button, enabled in onCreate, closes the screen.
	            finish();
	            break;
	        default:
	            ret = super.onOptionsItemSelected(item);
	            break;
        }
        return ret;
    }

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	
}
