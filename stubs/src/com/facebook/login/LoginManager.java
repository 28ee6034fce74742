/*
 * Stand-in for the Facebook SDK's LoginManager (facebook-android-sdk 4.x), written for this build.
 * Why a stand-in: Facebook login is a sign-in service. Here sign-in is local: every login signs in
 * the same local user with the same token. LoginButton calls logInLocally(); logOut() drops the
 * token.
 */
package com.facebook.login;

import android.util.Log;

import com.facebook.AccessToken;

public class LoginManager {

    private static final String TAG = "LoginManager";
    private static final String LOCAL_USER_ID = "1000";
    private static final String LOCAL_TOKEN = "local-token";

    private static volatile LoginManager sInstance;

    LoginManager() {
    }

    public static LoginManager getInstance() {
        if (sInstance == null) {
            synchronized (LoginManager.class) {
                if (sInstance == null) {
                    sInstance = new LoginManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Signs the local user in: makes its token the current one and returns it as the login result.
     */
    public LoginResult logInLocally() {
        AccessToken accessToken = new AccessToken(LOCAL_TOKEN, LOCAL_USER_ID);
        AccessToken.setCurrentAccessToken(accessToken);
        Log.i(TAG, "Logged in locally as user " + LOCAL_USER_ID);
        return new LoginResult(accessToken);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Log.i(TAG, "Logged out");
    }
}
