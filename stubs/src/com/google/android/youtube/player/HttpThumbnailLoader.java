/*
 * Part of the stand-in for the YouTube Android Player API (not served): the loader handed out by
 * YouTubeThumbnailView.initialize(). The stand-in fetches nothing, so each video asked for is
 * answered on the main thread with NETWORK_ERROR, as the real loader answers without a network.
 */
package com.google.android.youtube.player;

import android.os.Handler;
import android.os.Looper;

final class HttpThumbnailLoader implements YouTubeThumbnailLoader {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final YouTubeThumbnailView view;
    private OnThumbnailLoadedListener listener;
    private boolean released;

    HttpThumbnailLoader(YouTubeThumbnailView view) {
        this.view = view;
    }

    @Override
    public void setVideo(String videoId) {
        if (released) {
            throw new IllegalStateException("This YouTubeThumbnailLoader has been released");
        }
        mainHandler.removeCallbacksAndMessages(null);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!released && listener != null) {
                    listener.onThumbnailError(view, ErrorReason.NETWORK_ERROR);
                }
            }
        });
    }

    @Override
    public void setOnThumbnailLoadedListener(OnThumbnailLoadedListener listener) {
        this.listener = listener;
    }

    @Override
    public void release() {
        released = true;
        listener = null;
        mainHandler.removeCallbacksAndMessages(null);
    }
}
