/*
 * Stand-in for the Facebook SDK's LoginResult (facebook-android-sdk 4.x), written for this build:
 * the result of the local sign-in made by LoginManager.
 */
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult {

    private final AccessToken accessToken;

    public LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }
}
