/*
 * Stand-in for the YouTube Android Player API's YouTubeStandalonePlayer, written for this build
 * because that API is not served. The intent it builds is a plain ACTION_VIEW of the video's
 * watch page (any browser or YouTube app can open it); the player options ride along as extras.
 */
package com.google.android.youtube.player;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public final class YouTubeStandalonePlayer {

    private YouTubeStandalonePlayer() {
    }

    public static Intent createVideoIntent(Activity activity, String developerKey, String videoId,
                                           int timeMillis, boolean autoplay, boolean lightboxMode) {
        if (developerKey == null || videoId == null) {
            throw new NullPointerException("developerKey and videoId cannot be null");
        }
        Uri.Builder uri = Uri.parse("https://www.youtube.com/watch").buildUpon()
                .appendQueryParameter("v", videoId);
        if (timeMillis > 0) {
            uri.appendQueryParameter("t", (timeMillis / 1000) + "s");
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, uri.build());
        intent.putExtra("developer_key", developerKey);
        intent.putExtra("video_id", videoId);
        intent.putExtra("start_time_millis", timeMillis);
        intent.putExtra("autoplay", autoplay);
        intent.putExtra("lightbox_mode", lightboxMode);
        intent.putExtra("app_package", activity.getPackageName());
        return intent;
    }
}
