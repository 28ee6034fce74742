/*
 * Stand-in for the YouTube Android Player API's YouTubeThumbnailLoader, written for this build
 * because that API is not served. Loads a video's thumbnail into a YouTubeThumbnailView.
 */
package com.google.android.youtube.player;

public interface YouTubeThumbnailLoader {

    void setVideo(String videoId);

    void release();
}
