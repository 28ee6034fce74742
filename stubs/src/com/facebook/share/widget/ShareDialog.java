/*
 * Stand-in for the Facebook SDK's ShareDialog (facebook-android-sdk 4.x), written for this build.
 * Why a stand-in: posting to Facebook is a service. show() hands link content on as a plain
 * ACTION_SEND chooser (text = quote and url), started from the activity given to the constructor.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {

    private static final String TAG = "ShareDialog";

    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    /** Only links can be handed on as text. */
    public static boolean canShow(Class<? extends ShareContent> contentType) {
        return contentType != null && ShareLinkContent.class.isAssignableFrom(contentType);
    }

    public void show(ShareContent content) {
        if (content == null || !canShow(content.getClass())) {
            Log.w(TAG, "Content cannot be shown: " + content);
            return;
        }
        StringBuilder text = new StringBuilder();
        String quote = ((ShareLinkContent) content).getQuote();
        if (quote != null && quote.length() > 0) {
            text.append(quote);
        }
        if (content.getContentUrl() != null) {
            if (text.length() > 0) {
                text.append('\n');
            }
            text.append(content.getContentUrl().toString());
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, text.toString());
        activity.startActivity(Intent.createChooser(send, null));
    }
}
