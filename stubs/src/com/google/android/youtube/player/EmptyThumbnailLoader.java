/*
 * Part of the stand-in for the YouTube Android Player API (not served): the loader handed out by
 * YouTubeThumbnailView.initialize(). The stand-in fetches nothing, so the thumbnail view stays
 * empty.
 */
package com.google.android.youtube.player;

final class EmptyThumbnailLoader implements YouTubeThumbnailLoader {

    @Override
    public void setVideo(String videoId) {
    }

    @Override
    public void release() {
    }
}
