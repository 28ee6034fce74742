package com.syranix.quotes.shared.screens;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.syranix.pensamentododia.R;

/**
 * Base of the screens that show one web page. onCreate sets the layout and leaves mWebview ready;
 * the subclass sets its WebViewClient and loads armadoUrl(). The page is hidden behind a progress
 * indicator until setScreenContent() is called.
 */
public abstract class WebViewActivity extends AppCompatActivity {

    protected WebView mWebview;
    protected ProgressBar mLoadingView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_activity);
        mWebview = (WebView) findViewById(R.id.webview);
        mLoadingView = (ProgressBar) findViewById(R.id.webview_loading);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        mWebview.setVisibility(View.INVISIBLE);
        if (mLoadingView != null) {
            mLoadingView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the page and hides the progress indicator.
     */
    protected void setScreenContent() {
        if (mWebview != null) {
            mWebview.setVisibility(View.VISIBLE);
        }
        if (mLoadingView != null) {
            mLoadingView.setVisibility(View.GONE);
        }
    }

    /**
     * The page part of a URL: its last path segment, without query or fragment
     * (".../webview/moreApplications.php?x=1" gives "moreApplications.php").
     */
    protected String getPageName(String url) {
        if (url == null) {
            return "";
        }
        return Uri.parse(url).getLastPathSegment();
    }

    /**
     * The URL of the page to show.
     */
    protected abstract String armadoUrl();
}
