/*
 * Stand-in for the Facebook SDK's LoginManager (facebook-android-sdk 4.x), written for this build.
 * Why a stand-in: Facebook login is a sign-in service. Here sign-in is local: the device user gets
 * a user id derived from a UUID kept in SharedPreferences (stable for the device), and each login a
 * fresh random token with an expiry. LoginButton calls logInLocally(); logOut() drops the token.
 */
package com.facebook.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.facebook.AccessToken;

import java.security.SecureRandom;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.UUID;

public class LoginManager {

    private static final String TAG = "LoginManager";
    private static final String PREFS_NAME = "com.facebook.login.LocalUser";
    private static final String KEY_DEVICE_UUID = "device_user_uuid";
    /** Lifetime of a token, as for the long-lived tokens of the real service. */
    private static final long TOKEN_LIFETIME_MS = 60L * 24 * 60 * 60 * 1000;

    private static volatile LoginManager sInstance;

    private final SecureRandom random = new SecureRandom();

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
     * Signs the device user in: makes a new token for the granted permissions, makes it the
     * current one and returns it as the login result.
     */
    public LoginResult logInLocally(Context context, Collection<String> permissions) {
        String userId = deviceUserId(context);
        byte[] raw = new byte[32];
        random.nextBytes(raw);
        StringBuilder token = new StringBuilder(raw.length * 2);
        for (byte b : raw) {
            token.append(String.format("%02x", b & 0xff));
        }
        Date expires = new Date(System.currentTimeMillis() + TOKEN_LIFETIME_MS);
        AccessToken accessToken = new AccessToken(token.toString(), userId,
                new HashSet<String>(permissions), expires);
        AccessToken.setCurrentAccessToken(accessToken);
        Log.i(TAG, "Logged in locally: " + accessToken);
        return new LoginResult(accessToken);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Log.i(TAG, "Logged out");
    }

    /** A numeric user id taken from a UUID made once per device and kept in SharedPreferences. */
    private static synchronized String deviceUserId(Context context) {
        SharedPreferences prefs = context.getApplicationContext()
                .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String uuid = prefs.getString(KEY_DEVICE_UUID, null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_DEVICE_UUID, uuid).commit();
        }
        return String.valueOf(UUID.fromString(uuid).getMostSignificantBits() & Long.MAX_VALUE);
    }
}
