/*
 * Stand-in for the Facebook SDK's CallbackManager (facebook-android-sdk 4.x), written for this
 * build. The real manager receives the result of the SDK's login activity; the stand-in login
 * never leaves the app (LoginButton reports to its callback directly), so no activity result
 * belongs to it.
 */
package com.facebook;

import android.content.Intent;
import android.util.Log;

public interface CallbackManager {

    /**
     * @return true if the result belonged to a Facebook request and was handled.
     */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {

        public static CallbackManager create() {
            return new LocalCallbackManager();
        }
    }

    /** The manager handed out by the factory. */
    final class LocalCallbackManager implements CallbackManager {

        private static final String TAG = "CallbackManager";

        private LocalCallbackManager() {
        }

        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            // The local login starts no activity, so no result is ever ours to handle.
            Log.d(TAG, "onActivityResult(" + requestCode + ", " + resultCode
                    + ") is not a Facebook request here");
            return false;
        }
    }
}
