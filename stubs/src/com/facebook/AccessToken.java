/*
 * Stand-in for the Facebook SDK's AccessToken (facebook-android-sdk 4.x), written for this build.
 * Tokens here are made on the device by com.facebook.login.LoginManager (local sign-in); the
 * current token lives in memory until LoginManager.logOut().
 */
package com.facebook;

import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public final class AccessToken {

    private static volatile AccessToken sCurrentAccessToken;

    private final String token;
    private final String userId;
    private final Set<String> permissions;
    private final Date expires;

    public AccessToken(String token, String userId, Set<String> permissions, Date expires) {
        this.token = token;
        this.userId = userId;
        this.permissions = Collections.unmodifiableSet(new HashSet<String>(permissions));
        this.expires = new Date(expires.getTime());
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

    @Override
    public String toString() {
        // The token itself is a credential: it is not printed.
        return "{AccessToken userId:" + userId + " permissions:" + permissions
                + " expires:" + expires + "}";
    }
}
