/*
 * Stand-in for the Facebook SDK's FacebookCallback (facebook-android-sdk 4.x), written for this
 * build: the local login (com.facebook.login.widget.LoginButton) reports through it.
 */
package com.facebook;

public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
