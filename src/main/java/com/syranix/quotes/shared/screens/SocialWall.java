package com.syranix.quotes.shared.screens;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.syranix.quotes.shared.app.QuotesApp;

import java.util.Locale;

/**
 * Base of the app's social wall: a web page, on the maker's web view server, that gathers what
 * readers post with the collection's hashtag. The screen is just that page in a WebView; links
 * open inside it.
 */
public abstract class SocialWall extends Activity {

    /**
     * The wall page; the two %@ marks are replaced by the hashtag and the language.
     */
    private static final String URL_SOCIAL_WALL = "http://webviews.sampledev.example/webview/index.php?searchIcon=false&ref=AndroidSocialWall&hashtag=%@&language=%@";

    protected QuotesApp mQuotesApp;

    private WebView mWebView;

    /**
     * Assigns mQuotesApp. Called first thing in onCreate, so it is set before onStart.
     */
    protected abstract void setApplicationClass();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setApplicationClass();
        super.onCreate(savedInstanceState);

        mWebView = new WebView(this);
        mWebView.setWebViewClient(new WebViewClient());
        setContentView(mWebView);

        mWebView.loadUrl(buildWallUrl());
    }

    private String buildWallUrl() {
        String hashtag = (mQuotesApp != null) ? mQuotesApp.getHashtag() : "";
        String language = Locale.getDefault().getLanguage();
        return URL_SOCIAL_WALL
                .replaceFirst("%@", Uri.encode(hashtag != null ? hashtag : ""))
                .replaceFirst("%@", Uri.encode(language));
    }
}
