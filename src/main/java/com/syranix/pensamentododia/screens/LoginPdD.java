/*
 * Lets the user sign in with Facebook and turns the Facebook token into an app session held by
 * StandAloneApp's UserSession. onCreate first checks for an existing session: it finishes at once
 * if the session is active, or restores it if it is only opened. It then wires the login button to
 * a CallbackManager that onActivityResult must feed. A successful Facebook login passes the user
 * id and token to openSyranixSession. That call either logs out of Facebook and finishes, or goes
 * to syranixSessionError, which logs, logs out and hides the progress overlay.
 */
package com.syranix.pensamentododia.screens;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.syranix.pensamentododia.R;
import com.syranix.pensamentododia.app.StandAloneApp;
import com.syranix.pensamentododia.app.UserSession;
import com.syranix.pensamentododia.helpers.CustomDimensionsHelper;
import com.syranix.pensamentododia.model.UserProfile;
import com.syranix.quotes.shared.model.analytics.Event;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Arrays;
import java.util.List;

public class LoginPdD extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = "LoginPdD";

    private static final String LOGIN_TYPE_FACEBOOK = "facebook";
    /**
     * Read permissions requested when the login button starts a Facebook login; Arrays.asList
     * gives a fixed-size list.
     */
    private static final List<String> FB_PERMISSIONS =
            Arrays.asList("email", "user_friends");

    private LoginButton fbLoginButton;

    /**
     * Overlay shown while a session is being opened or restored and hidden again on error; every
     * use checks it for null because findViewById may not find the view.
     */
    private RelativeLayout syranixLoginProgress;

    private TextView cancelLogin;

    public static Typeface customType;

    /**
     * Lazily creates the font once from the app assets through the application context, then hands
     * the same Typeface to every later caller, including the extra text set up in onCreate.
     */
    public static Typeface getCustomType() {
        if (customType==null){
            customType = Typeface.createFromAsset(StandAloneApp.getContext()
                            .getAssets(),
                    "fonts/articles_font.ttf"); // font file name
        }
        return customType;
    }

    /* The Callback Manager for Facebook */
    private CallbackManager mCallbackManager;

    @SuppressLint("InlinedApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFinishing()) {
            return;
        }
        // Initialized before setContentView because the layout inflates a Facebook LoginButton,
        // which needs the SDK ready.
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(getApplicationContext());
        }
        //NOTE: IMPORTANT - Must be called before setContentView() !!!
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Window features can only be requested before any content is set, hence this order;
            // the overlay feature lets the layout draw beneath the action bar.
            supportRequestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        }
        setContentView(R.layout.activity_login);
        getSupportActionBar().setElevation(0);
        syranixLoginProgress = (RelativeLayout)findViewById(R.id.frenyslogin_progress);
        UserSession userSess = StandAloneApp.getUserSession();
        // An opened and active session needs no login, so finish() is requested; finish does not
        // leave onCreate, so the views below are still wired. An opened but inactive session is
        // restored instead, and that restore closes the screen when it completes.
        if (userSess.isOpened()) {
            if (userSess.isActive()) {
                finish();
            } else {
                restoreSession();
            }
        }
        // Must exist before registerCallback; onActivityResult forwards the Facebook login result
        // to it, and without that forwarding none of the callback methods below ever run.
        mCallbackManager = CallbackManager.Factory.create();
        fbLoginButton = (LoginButton) findViewById(R.id.facebookButton);

        fbLoginButton.setReadPermissions(FB_PERMISSIONS);
        fbLoginButton.registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                Log.i(TAG, "Facebook Login onSuccess()");
                // A success without a token or user id counts as a failure with no exception, so
                // nothing is sent to Crashlytics (sendLog false).
                if ((null == loginResult.getAccessToken()) || (null == loginResult.getAccessToken().getUserId())) {
                    syranixSessionError(LOGIN_TYPE_FACEBOOK, null, false);
                    return;
                }
                if (null != syranixLoginProgress) {
                    syranixLoginProgress.setVisibility(View.VISIBLE);
                }
                // The Facebook user id and access token become the user and password of the app
                // session; the overlay stays visible until that call reports back.
                openSyranixSession(loginResult.getAccessToken().getUserId(),
                        loginResult.getAccessToken().getToken(), LOGIN_TYPE_FACEBOOK);
            }

            @Override
            public void onCancel() {
                // Cancelling only logs: the overlay is shown only on success, so there is nothing
                // to hide here.
                Log.i(TAG, "Facebook Login onCancel()");
            }

            @Override
            public void onError(FacebookException exception) {
                Log.i(TAG, "Facebook Login onError()");
                // Facebook errors are sent to Crashlytics as exceptions because sendLog is true.
                syranixSessionError(LOGIN_TYPE_FACEBOOK, exception, true);
            }
        });
        fbLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The init-login event is sent only when no Facebook token is current, that is
                // when the tap starts a login; its label is the app analytics label followed by "
                // - facebook".
                if (null == AccessToken.getCurrentAccessToken()) {
                    StandAloneApp app = StandAloneApp.getInstance();
                    Event mAnalyticalEvent = new Event(app.getTrackerHelper().getTracker(),app.getAnalyticsLabel() + " - "+ LOGIN_TYPE_FACEBOOK);
                    mAnalyticalEvent.sendInitLogin();
                }
            }
        });

        TextView textExtra = (TextView)findViewById(R.id.text_extra);
        textExtra.setTypeface(getCustomType());

        cancelLogin = (TextView)findViewById(R.id.text_cancel);
        // Cancelling closes the screen with a slide animation; it still reports RESULT_OK through
        // the finish override.
        cancelLogin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(android.R.anim.slide_in_left,
                        android.R.anim.slide_out_right);

            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }
        return ret;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Custom dimensions are set before the screen-view hit is built and sent.
        CustomDimensionsHelper.getInstance().setUserCustomDimensions();
        // Get tracker.
        Tracker t = StandAloneApp.getInstance().getTrackerHelper().getTracker();

// Set screen name
        t.setScreenName("Login");

        // Send a screen view.
        t.send(new HitBuilders.AppViewBuilder().build());

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands the result of the Facebook login screen to the CallbackManager, which dispatches
        // it to the callback registered in onCreate.
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void finish() {
        // Every finish() call in this class comes through here and reports RESULT_OK with no data:
        // after a login, a cancel or a failed restore. The caller therefore cannot tell these
        // apart by result code.
        setResult(RESULT_OK, null);
        super.finish();
    }

    /**
     * Shows the overlay and a connecting toast, then asks UserSession to restore the stored
     * session; both outcomes close the screen, and only a failure adds a Crashlytics breadcrumb
     * and a failure toast.
     */
    protected void restoreSession() {
        if (null != syranixLoginProgress) {
            syranixLoginProgress.setVisibility(View.VISIBLE);
        }
        Toast.makeText(this, R.string.connecting_to_syranix, Toast.LENGTH_LONG).show();
        // Captured because inside the anonymous callback "this" refers to the callback, not to the
        // activity the toast needs.
        final Activity activity = this;
        StandAloneApp.getUserSession().restoreSession(new UserSession.UserSessionOpenCallback() {

            @Override
            public void failure(RuntimeException e) {
                Crashlytics.log("Restore session failed (LoginPdD)");
                Toast.makeText(activity, R.string.connecting_failed, Toast.LENGTH_LONG).show();
                finish();
            }

            @Override
            public void success(UserProfile user) {
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * On success this sends the success analytics event, with the same label format as the init
     * event. It then sends a Facebook app event named LOGIN carrying the login type, and
     * syranixSessionOpenSuccess logs out of Facebook and finishes. On failure the exception goes
     * to syranixSessionError without being sent to Crashlytics.
     */
    private void openSyranixSession(String userId, String pass, String loginType) {
        final String fLoginType = loginType;
        final Activity activity = this;
        StandAloneApp.getUserSession().openSession(loginType, userId, pass, new UserSession.UserSessionOpenCallback() {

            @Override
            public void failure(RuntimeException e) {
                syranixSessionError(fLoginType, e, false);
            }

            @Override
            public void success(UserProfile user) {
                StandAloneApp app = StandAloneApp.getInstance();
                Event mAnalyticalEvent = new Event(app.getTrackerHelper().getTracker(),app.getAnalyticsLabel() + " - "+ fLoginType);
                mAnalyticalEvent.sendSuccessLogin();
                app.sendFacebookAppEvent(activity, "LOGIN", new String[]{fLoginType});
                syranixSessionOpenSuccess(fLoginType);
            }
        });
    }

    /**
     * Logs out of the Facebook SDK only for the facebook login type; any other type leaves
     * everything untouched.
     */
    private void disconnectFromProvider(String loginType, String event) {
        if (LOGIN_TYPE_FACEBOOK.equals(loginType)) {
            (LoginManager.getInstance()).logOut();
        }
    }

    /**
     * Shared failure path. It records a breadcrumb and sends the exception only when sendLog is
     * true and an exception exists. It then logs out of Facebook so the next tap starts a new
     * login, shows a failure toast and hides the overlay, leaving the screen open for another try.
     */
    private void syranixSessionError(String loginType, Exception error, boolean sendLog) {
        Crashlytics.log("Open session failed (LoginAppExpress)");
        if ((sendLog == true) && (null != error)) {
            Crashlytics.logException(error);
        }
        disconnectFromProvider(loginType, "syranixSessionError");
        Toast.makeText(this, R.string.connecting_failed, Toast.LENGTH_LONG)
                .show();
        if (null != syranixLoginProgress) {
            syranixLoginProgress.setVisibility(View.GONE);
        }
    }


    private void syranixSessionOpenSuccess(String loginType) {
        // Once the app session is open, the Facebook SDK login is cleared before the screen
        // closes.
        disconnectFromProvider(loginType, "syranixSessionOpenSuccess");
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

}
