package com.syranix.quotes.shared.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.syranix.quotes.shared.model.Article;

import java.util.Locale;

/**
 * Static helpers shared by the quotes apps. Apps may extend it with their own helpers.
 */
public class Utils {

    private static final String TAG = "Utils";

    protected Utils() {
    }

    /**
     * The text with its first letter in upper case ("amor" gives "Amor"). Null and "" are returned
     * as they are.
     */
    public static String firstLetterToUpper(String text) {
        if (text == null || text.length() == 0) {
            return text;
        }
        return text.substring(0, 1).toUpperCase(Locale.getDefault()) + text.substring(1);
    }

    /**
     * Whether the device has a connected network.
     */
    public static boolean isOnline(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * The URL of the article's image post, the picture of the article made for sharing; null when
     * the article has none.
     */
    public static String getImagePostUrl(Article article) {
        return (article != null) ? article.getImagePostUrl() : null;
    }

    /**
     * The URL without the given "name=value" query pair ("blank=true"). The other pairs are kept in
     * order; a query left empty loses its '?'.
     */
    public static String removeParameter(String url, String parameter) {
        int queryStart = url.indexOf('?');
        String base = url.substring(0, queryStart);
        StringBuilder kept = new StringBuilder();
        for (String pair : url.substring(queryStart + 1).split("&")) {
            if (!pair.equals(parameter)) {
                if (kept.length() > 0) {
                    kept.append('&');
                }
                kept.append(pair);
            }
        }
        return (kept.length() > 0) ? base + "?" + kept : base;
    }

    /**
     * Decodes a bitmap resource no larger than needed: it is sub-sampled by the largest power of two
     * that still keeps both sides at least as large as the requested size.
     *
     * @return the bitmap, or null when the resource cannot be decoded (unknown id, out of memory).
     */
    public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {
        if (res == null || resId == 0) {
            return null;
        }
        try {
            // First pass: only the size.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(res, resId, options);

            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeResource(res, resId, options);
        } catch (OutOfMemoryError e) {
            Log.w(TAG, "decodeSampledBitmapFromResource, OutOfMemoryError: " + e.getMessage());
        } catch (Resources.NotFoundException e) {
            Log.w(TAG, "decodeSampledBitmapFromResource, NotFoundException: " + e.getMessage());
        }
        return null;
    }

    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        if (reqWidth <= 0 || reqHeight <= 0) {
            return inSampleSize;
        }
        if (height > reqHeight || width > reqWidth) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            // A 2000x3000 image asked for at 480x800 gives 2 (1000x1500); 4 would give 500x750,
            // smaller than asked.
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }
}
