/*
 * Stand-in for the Facebook SDK's FacebookSdk (facebook-android-sdk 4.x), written for this build.
 * Why a stand-in: Facebook is a sign-in service; here sign-in stays on the device (see
 * com.facebook.login.LoginManager). This class only remembers that the SDK was initialized.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private static volatile Context sApplicationContext;

    private FacebookSdk() {
    }

    /**
     * Keeps the application context; the login and app-event stand-ins need the SDK initialized.
     */
    public static synchronized void sdkInitialize(Context applicationContext) {
        if (applicationContext == null) {
            throw new IllegalArgumentException("applicationContext cannot be null");
        }
        sApplicationContext = applicationContext.getApplicationContext() != null
                ? applicationContext.getApplicationContext() : applicationContext;
    }

    public static boolean isInitialized() {
        return sApplicationContext != null;
    }
}
