/*
 * Stand-in for the Facebook SDK's FacebookException (facebook-android-sdk 4.x), written for this
 * build because the SDK itself (a sign-in service) is replaced by local stand-ins.
 */
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
