/*
 * Stand-in for the Facebook SDK's FacebookSdk (facebook-android-sdk 4.x), written for this build.
 * Why a stand-in: Facebook is a sign-in service; here sign-in stays on the device (see
 * com.facebook.login.LoginManager). This class only remembers that the SDK was initialized.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private static volatile boolean sInitialized;

    private FacebookSdk() {
    }

    public static void sdkInitialize(Context applicationContext) {
        sInitialized = true;
    }

    public static boolean isInitialized() {
        return sInitialized;
    }
}
