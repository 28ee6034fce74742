/*
 * Shows the user's pending suggestion as a rendered article and offers two actions: share it as an
 * image, or send it to the web API. The preview is an Article built from the pending suggestion
 * held by StandAloneApp and drawn by ThemeFactory. Sharing asks the app to create a placa, and the
 * result returns through the CreatePlacaListener callbacks, which re-enable the share button.
 * Sending requires an active user session; without one the login screen opens instead. The sending
 * flag and the disabled button block duplicate requests, and the pending text is cleared only
 * after a successful send or through the clear menu item.
 */
package com.syranix.pensamentododia.screens;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.syranix.pensamentododia.R;
import com.syranix.pensamentododia.app.StandAloneApp;
import com.syranix.pensamentododia.helpers.CustomDimensionsHelper;
import com.syranix.pensamentododia.interfaces.CreatePlacaListener;
import com.syranix.pensamentododia.model.webapi.SuggestionAddRequest;
import com.syranix.pensamentododia.model.webapi.SuggestionAddResponse;
import com.syranix.pensamentododia.themes.ThemeFactory;
import com.syranix.pensamentododia.views.ArticleView;
import com.syranix.pensamentododia.webapi.WebApiHelper;
import com.syranix.quotes.shared.model.Article;
import com.syranix.quotes.shared.model.analytics.Event;
import com.syranix.quotes.shared.model.analytics.EventLabel;

import java.io.File;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SuggestionPreviewPdD extends AppCompatActivity implements CreatePlacaListener {

  private static final String TAG = "SuggestionPreviewPdD";
  /**
   * Request code for the login screen started when a suggestion is sent without an active session;
   * onActivityResult switches on it.
   */
  private static final int LOGIN_FOR_SUGGESTION_REQUESTCODE = 1355;

  /**
   * Null until onCreateOptionsMenu runs, which is why both indicator methods check it before use.
   */
  protected Menu optionsMenu;
  protected FrameLayout mArticleFrame;
  protected Article mSuggArticle;
  protected Button mShareButton;
  protected Button mSuggButton;
  /**
   * Set to true just before the request goes out and reset in both Retrofit callbacks, so a second
   * tap during a send is ignored.
   */
  protected boolean sending = false;

  @Override
  public void onCreate(Bundle savedInstanceState){
    super.onCreate(savedInstanceState);

    // When the activity is already finishing, no layout is inflated and no article is built.
    if (!isFinishing()) {
      setContentView(R.layout.activity_suggest_preview);

      this.getSupportActionBar().setHomeButtonEnabled(true);
      this.getSupportActionBar().setTitle(R.string.screen_preview_title);

      // Must run before setupViews, because setupViews renders mSuggArticle.
      generateSuggArticle();
      setupViews();
    }
  }

  protected void setupViews() {
    ArticleView articleView = ThemeFactory.getArticleView(this, mSuggArticle, false, 0);
    mArticleFrame = (FrameLayout) findViewById(R.id.preview_article_frame);
    mArticleFrame.addView(articleView);
    mShareButton = (Button) findViewById(R.id.btn_preview_share);
    mSuggButton = (Button) findViewById(R.id.btn_preview_sugg);
    mShareButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // A tap while the app is already creating a placa is ignored. Otherwise the button stays
        // disabled until onCreatePlacaSuccess or onCreatePlacaFailed re-enables it.
        if (!StandAloneApp.getInstance().isCreatingPlaca()) {
          disableShare();
          Toast.makeText(getActivity(), getString(R.string.share_placa_toast), Toast.LENGTH_SHORT).show();
          StandAloneApp.getInstance().createPlaca(mSuggArticle, getActivity());
        }
      }
    });

    mSuggButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The session is checked here and again inside tryToSendSuggestion. A false result means
        // the login screen was opened, and the user must tap again after logging in.
        if (checkUserActiveSessionOrRedirect())
          tryToSendSuggestion();
      }
    });
  }

  /**
   * Returns true only for an active session. Otherwise it starts LoginPdD for a result and returns
   * false, and shows the hint toast only when the session is not opened.
   */
  protected boolean checkUserActiveSessionOrRedirect() {
    boolean isActive = false;
    if (!StandAloneApp.getUserSession().isActive()) {
      Intent intent = new Intent(this, LoginPdD.class);
      startActivityForResult(intent, LOGIN_FOR_SUGGESTION_REQUESTCODE);
      // The toast message is not shown when the session is already opened
      if (!StandAloneApp.getUserSession().isOpened())
        Toast.makeText(getApplicationContext(), getResources().getString(R.string.login_for_suggestion), Toast.LENGTH_SHORT).show();
    }
    else
      isActive = true;

    return isActive;
  }

  protected void tryToSendSuggestion() {

    String suggestionText = mSuggArticle.getText();

    // Nothing happens for null or whitespace-only text, such as "  ", which trims to length 0, or
    // while a send is in progress.
    if (!sending && suggestionText != null && suggestionText.trim().length() != 0) {
      if (checkUserActiveSessionOrRedirect()) {
        // Update UI
        sending = true;
        showSendingIndicator();
        disableSugg();

        // The text is stored as pending before the request, so it survives a failed send. It is
        // replaced with "" only in success.
        saveSuggestionInPrefs(suggestionText);

        StandAloneApp standAloneApp = StandAloneApp.getInstance();
        final Event mAnalyticalEvent = new Event(
            standAloneApp.getTrackerHelper().getTracker(),
            standAloneApp.getAnalyticsLabel());
        mAnalyticalEvent.sendSuggestPost();

        SuggestionAddRequest suggestionAddRequest =
            new SuggestionAddRequest(StandAloneApp.getInstance().getMainAppId(), suggestionText);

        final String serviceTag = "SuggestionPreviewPdD";

        WebApiHelper.getInstance(StandAloneApp.getContext()).requestSuggestionAdd(serviceTag, suggestionAddRequest,
            new Callback<SuggestionAddResponse>() {
              @Override
              public void failure(RetrofitError cause) {
                // On failure the indicator and button are restored and the pending text is kept,
                // so the user can retry.
                Toast.makeText(getApplicationContext(),
                    getResources().getString(R.string.error_new_suggestion),
                    Toast.LENGTH_LONG).show();
                hideSendingIndicator();
                enableSugg();
                sending = false; // Ready to send again!
              }

              @Override
              public void success(SuggestionAddResponse data, Response response) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.ok_new_suggestion), Toast.LENGTH_SHORT).show();
                hideSendingIndicator();
                enableSugg();
                // After a successful send the button is hidden, so the same suggestion cannot be
                // sent twice from this screen.
                hideSugg();
                saveSuggestionInPrefs("");
                sending = false; // Ready to send again!
              }
            });
      }
    }
  }

  protected void saveSuggestionInPrefs(String aSuggestionText) {
    StandAloneApp.getInstance().setPendingSuggestion(aSuggestionText);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    Log.i(TAG, "onActivityResult: requestCode=" + requestCode + ", resultCode=" + resultCode);
    switch (requestCode) {
      case LOGIN_FOR_SUGGESTION_REQUESTCODE:
        if (!StandAloneApp.getUserSession().isActive()) {
        }
        break;
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    super.onCreateOptionsMenu(menu);
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.suggestion_preview, menu);
    optionsMenu = menu;
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean handled = false;

    switch (item.getItemId()) {
      case R.id.menu_clear:
        // Clearing stores "" as the pending suggestion and reports RESULT_OK to the caller.
        saveSuggestionInPrefs(""); // Saving an EMPTY suggestion!!
        setResult(Activity.RESULT_OK);
        finish();
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        handled = true;
        break;
      case android.R.id.home:
        // Up navigation leaves the pending text untouched and reports RESULT_CANCELED.
        setResult(Activity.RESULT_CANCELED);
        finish();
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        handled = true;
        break;
    }

    // Items not matched above are passed to the superclass.
    if (!handled) {
      handled = super.onOptionsItemSelected(item);
    }

    return handled;
  }

  /**
   * Used inside the anonymous click listeners, where this refers to the listener and not the
   * activity.
   */
  public SuggestionPreviewPdD getActivity() {
    return this;
  }

  private void generateSuggArticle() {
    mSuggArticle = new Article();
    // The id is "l_" followed by the current time in milliseconds, so each preview gets a fresh
    // id.
    mSuggArticle.setId("l_" + System.currentTimeMillis());
    mSuggArticle.setText(StandAloneApp.getInstance().getPendingSuggestion());
    mSuggArticle.setType("T");
    mSuggArticle.setCollection(StandAloneApp.getInstance().getActiveCollection());
  }

  // UI.
  private void hideSugg() {
    mSuggButton.setVisibility(View.GONE);
  }
  private void disableSugg() {
    mSuggButton.setEnabled(false);
  }
  private void enableSugg() {
    mSuggButton.setEnabled(true);
  }

  private void disableShare() {
    mShareButton.setEnabled(false);
  }
  private void enableShare() {
    mShareButton.setEnabled(true);
  }

  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  private void showSendingIndicator() {
    // While a send runs, the clear menu item shows a progress view. This applies only on Honeycomb
    // or later and only after the menu exists.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && optionsMenu != null) {
      MenuItem clearItem = optionsMenu.findItem(R.id.menu_clear);
      if (clearItem != null) {
        clearItem.setActionView(R.layout.actionbar_indeterminate_progress);
      }
    }
  }
  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  private void hideSendingIndicator() {
    if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB  && optionsMenu != null){
      MenuItem clearItem = optionsMenu.findItem(R.id.menu_clear);
      if (clearItem != null) {
        // Setting a null action view restores the plain clear item.
        clearItem.setActionView(null);
      }
    }
  }

  @Override
  public void onCreatePlacaSuccess(File f) {

    // Re-enables the share button disabled in the click handler before the share chooser opens.
    enableShare();

    StandAloneApp app = StandAloneApp.getInstance();
    final Event mAnalyticalEvent = new Event(
        app.getTrackerHelper().getTracker(),
        EventLabel.getEventActionShareImageLabel());
    mAnalyticalEvent.sendInitShareEvent();

    Intent shareIntent = new Intent();
    shareIntent.setAction(Intent.ACTION_SEND);
    // Shares the generated PNG file through a chooser and grants receivers read access to its URI.
    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f));
    shareIntent.setType("image/png");
    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    startActivity(Intent.createChooser(shareIntent, getString(R.string.share_title)));
  }

  @Override
  public void onCreatePlacaFailed() {
    enableShare();
    Toast.makeText(getActivity(), getString(R.string.share_placa_failed_toast), Toast.LENGTH_LONG).show();
  }

  @Override
  public void onDestroy() {
    // Unregisters this activity as the placa listener before it is destroyed.
    StandAloneApp.getInstance().releaseCreatePlacaListener(this);
    super.onDestroy();
  }


  @Override
  public void onStart() {
    super.onStart();
    CustomDimensionsHelper.getInstance().setUserCustomDimensions();
    // Paired with reportActivityStop in onStop, so analytics track when this screen is visible.
    StandAloneApp.getInstance().getTrackerHelper().getAnalytics().reportActivityStart(this);
  }

  @Override
  public void onStop() {
    super.onStop();
    StandAloneApp.getInstance().getTrackerHelper().getAnalytics().reportActivityStop(this);
  }
}
