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
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.List;

public class LoginButton extends Button {

    private static final String TAG = "LoginButton";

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

    /** The local login grants no permissions, so none are kept. */
    public void setReadPermissions(List<String> permissions) {
    }

    public void registerCallback(CallbackManager callbackManager,
                                 FacebookCallback<LoginResult> callback) {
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
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                FacebookCallback<LoginResult> cb = callback;
                LoginResult result = LoginManager.getInstance().logInLocally();
                if (cb != null) {
                    cb.onSuccess(result);
                } else {
                    Log.w(TAG, "Logged in, but no callback is registered");
                }
            }
        });
    }
}
