/*
 * Part of the stand-in for the YouTube Android Player API (not served): the loader handed out by
 * YouTubeThumbnailView.initialize(). It fetches https://i.ytimg.com/vi/<id>/hqdefault.jpg on a
 * background thread and shows it in the view; with no network it reports NETWORK_ERROR.
 */
package com.google.android.youtube.player;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

final class HttpThumbnailLoader implements YouTubeThumbnailLoader {

    private static final String TAG = "YouTubeThumbnailLoader";
    private static final int TIMEOUT_MS = 10000;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final YouTubeThumbnailView view;
    private OnThumbnailLoadedListener listener;
    private String currentVideoId;
    private boolean released;

    HttpThumbnailLoader(YouTubeThumbnailView view) {
        this.view = view;
    }

    @Override
    public void setVideo(final String videoId) {
        if (released) {
            throw new IllegalStateException("This YouTubeThumbnailLoader has been released");
        }
        currentVideoId = videoId;
        Thread fetch = new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                ErrorReason error = null;
                try {
                    bitmap = fetch(videoId);
                    if (bitmap == null) {
                        error = ErrorReason.INTERNAL_ERROR;
                    }
                } catch (IOException e) {
                    Log.w(TAG, "Thumbnail for " + videoId + " not fetched: " + e);
                    error = ErrorReason.NETWORK_ERROR;
                }
                deliver(videoId, bitmap, error);
            }
        }, TAG);
        fetch.setDaemon(true);
        fetch.start();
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

    private static Bitmap fetch(String videoId) throws IOException {
        URL url = new URL("https://i.ytimg.com/vi/" + URLEncoder.encode(videoId, "UTF-8")
                + "/hqdefault.jpg");
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setConnectTimeout(TIMEOUT_MS);
        conn.setReadTimeout(TIMEOUT_MS);
        try {
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.w(TAG, "Thumbnail for " + videoId + ": HTTP " + conn.getResponseCode());
                return null;
            }
            InputStream in = conn.getInputStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } finally {
            conn.disconnect();
        }
    }

    /** Back on the main thread; a result for a video no longer asked for is dropped. */
    private void deliver(final String videoId, final Bitmap bitmap, final ErrorReason error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (released || !videoId.equals(currentVideoId)) {
                    return;
                }
                if (error == null) {
                    view.setImageBitmap(bitmap);
                    if (listener != null) {
                        listener.onThumbnailLoaded(view, videoId);
                    }
                } else if (listener != null) {
                    listener.onThumbnailError(view, error);
                }
            }
        });
    }
}
