/*
 * Stand-in for the Facebook SDK's ShareContent (facebook-android-sdk 4.x), written for this build:
 * the base of what ShareDialog shows. Facebook sharing is a service, so the stand-in dialog hands
 * the content to the system share sheet instead.
 */
package com.facebook.share.model;

import android.net.Uri;

public abstract class ShareContent {

    private final Uri contentUrl;

    protected ShareContent(Uri contentUrl) {
        this.contentUrl = contentUrl;
    }

    public Uri getContentUrl() {
        return contentUrl;
    }
}
