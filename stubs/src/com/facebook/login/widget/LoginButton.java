/*
 * Stand-in for the Facebook SDK's LoginButton (facebook-android-sdk 4.x), written for this build.
 * Why a stand-in: Facebook login is a sign-in service; this button signs the device user in
 * locally through LoginManager.logInLocally() and reports to the callback registered with
 * registerCallback(). As in the SDK, a listener set with setOnClickListener() does not replace
 * the login: a click runs that listener first, then the login.
 */
package com.facebook.login.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LoginButton extends Button {

    private static final String TAG = "LoginButton";

    private List<String> readPermissions = Collections.emptyList();
    private FacebookCallback<LoginResult> callback;
    // Not initialised here: View's constructor may already set it (android:onClick in XML).
    private OnClickListener externalOnClickListener;

    public LoginButton(Context context) {
        super(context);
        installLoginClick();
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        installLoginClick();
    }

    public void setReadPermissions(List<String> permissions) {
        readPermissions = new ArrayList<String>(permissions);
    }

    public void registerCallback(CallbackManager callbackManager,
                                 FacebookCallback<LoginResult> callback) {
        if (!(callbackManager instanceof CallbackManager.LocalCallbackManager)) {
            throw new FacebookException(
                    "Unexpected CallbackManager, please use the provided Factory.");
        }
        this.callback = callback;
    }

    /** Keeps the listener beside the login click instead of replacing it. */
    @Override
    public void setOnClickListener(OnClickListener listener) {
        externalOnClickListener = listener;
    }

    private void installLoginClick() {
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (externalOnClickListener != null) {
                    externalOnClickListener.onClick(v);
                }
                startLogin();
            }
        });
    }

    /** The login answers later on the main thread, as the SDK's login activity would. */
    private void startLogin() {
        final List<String> permissions = readPermissions;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                FacebookCallback<LoginResult> cb = callback;
                if (!FacebookSdk.isInitialized()) {
                    Log.w(TAG, "Login attempted before FacebookSdk.sdkInitialize()");
                    if (cb != null) {
                        cb.onError(new FacebookException("The SDK has not been initialized, "
                                + "make sure to call FacebookSdk.sdkInitialize() first."));
                    }
                    return;
                }
                LoginResult result = LoginManager.getInstance().logInLocally(getContext(),
                        permissions);
                if (cb != null) {
                    cb.onSuccess(result);
                } else {
                    Log.w(TAG, "Logged in, but no callback is registered");
                }
            }
        });
    }
}
