package com.syranix.quotes.shared.screens;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.syranix.pensamentododia.R;
import com.syranix.quotes.shared.app.QuotesApp;

/**
 * Base of the app's about screen. It shows the app name and version, and, when the subclass's
 * layout has a WebView with id webview, the maker's web page at urlWebView.
 *
 * urlWebView is a template whose two '%' marks are replaced by the screen width (dp) and the
 * language. Subclasses set it after super.onCreate, so it is read only in onPostCreate; it is kept
 * across recreation by the instance state.
 */
public abstract class About extends AppCompatActivity {

    private static final String TAG = "About";
    private static final String STATE_URL_WEBVIEW = "about_url_webview";

    protected QuotesApp mQuotesApp;

    /**
     * The web page template, with '%' for the width and then the language; null for no page.
     */
    protected String urlWebView;

    /**
     * Assigns mQuotesApp. Called first thing in onCreate.
     */
    protected abstract void setApplicationClass();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setApplicationClass();
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            urlWebView = savedInstanceState.getString(STATE_URL_WEBVIEW);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        View view = findViewById(R.id.webview);
        if (view instanceof WebView && urlWebView != null) {
            WebView webView = (WebView) view;
            // Links of the page open inside it.
            webView.setWebViewClient(new WebViewClient());
            webView.loadUrl(buildWebViewUrl(urlWebView));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(STATE_URL_WEBVIEW, urlWebView);
    }

    /**
     * Writes "&lt;appName&gt; &lt;versionName&gt;" into the view; only the name when the version
     * cannot be read.
     */
    protected void setAppNameAndVersion(TextView textView, String appName) {
        if (textView == null) {
            return;
        }
        String version = null;
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG, "setAppNameAndVersion, NameNotFound: " + e.getMessage());
        }
        String name = (appName != null) ? appName : "";
        textView.setText((version != null && version.length() > 0) ? name + " " + version : name);
    }

    public Activity getActivity() {
        return this;
    }

    /**
     * The template with its first '%' replaced by the screen width in dp and its second by the
     * language code.
     */
    private String buildWebViewUrl(String template) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        String width = String.valueOf((int) (metrics.widthPixels / metrics.density));
        String language = getResources().getConfiguration().locale.getLanguage();
        return replaceFirstMark(replaceFirstMark(template, width), language);
    }

    private static String replaceFirstMark(String text, String value) {
        int mark = text.indexOf('%');
        return (mark < 0) ? text : text.substring(0, mark) + value + text.substring(mark + 1);
    }
}
