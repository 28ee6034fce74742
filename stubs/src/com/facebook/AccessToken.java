/*
 * Stand-in for the Facebook SDK's AccessToken (facebook-android-sdk 4.x), written for this build.
 * Tokens here are made on the device by com.facebook.login.LoginManager (local sign-in); the
 * current token lives in memory until LoginManager.logOut().
 */
package com.facebook;

public final class AccessToken {

    private static volatile AccessToken sCurrentAccessToken;

    private final String token;
    private final String userId;

    public AccessToken(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    public static AccessToken getCurrentAccessToken() {
        return sCurrentAccessToken;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        sCurrentAccessToken = accessToken;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }
}
