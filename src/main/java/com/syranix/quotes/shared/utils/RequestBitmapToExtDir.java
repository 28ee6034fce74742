package com.syranix.quotes.shared.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.syranix.pensamentododia.R;
import com.syranix.quotes.shared.model.Article;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves an article's picture to the photo gallery: the bitmap is written as a JPEG to
 * &lt;external storage&gt;/SyranixPhotos/Article_&lt;id&gt;.jpg (the folder and name the gallery
 * download of image posts uses), the media scanner is told about it, and a toast confirms it (or
 * reports the failure).
 *
 * Set mContext, mArticle and mBitmap, then call execute().
 */
public class RequestBitmapToExtDir extends UserTask<Void, Void, Boolean> {

    private static final String TAG = "RequestBitmapToExtDir";

    private static final String PHOTOS_DIR = "/SyranixPhotos";
    private static final int JPEG_QUALITY = 90;

    public Context mContext;
    public Article mArticle;
    public Bitmap mBitmap;

    @Override
    public Boolean doInBackground(Void... params) {
        File photosDir = new File(Environment.getExternalStorageDirectory() + PHOTOS_DIR);
        if (!photosDir.exists() && !photosDir.mkdirs()) {
            Log.w(TAG, "Cannot create " + photosDir);
            return false;
        }

        // For article id 123, the file name is Article_123.jpg.
        File file = new File(photosDir, String.format("Article_%1$s.jpg", mArticle.getId()));
        FileOutputStream out = null;
        boolean written;
        try {
            out = new FileOutputStream(file);
            written = mBitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
            out.flush();
        } catch (IOException e) {
            Log.w(TAG, "Cannot write " + file + ": " + e.getMessage());
            written = false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    Log.w(TAG, "Cannot close " + file + ": " + e.getMessage());
                }
            }
        }
        if (!written) {
            file.delete();
            return false;
        }

        // The gallery shows the picture once the media scanner has seen it.
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(Uri.fromFile(file));
        mContext.sendBroadcast(intent);
        return true;
    }

    @Override
    public void onPostExecute(Boolean result) {
        if (mContext != null) {
            Context appContext = mContext.getApplicationContext();
            if (result != null && result) {
                Toast.makeText(appContext, appContext.getString(R.string.save_img_gallery_confirm), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(appContext, appContext.getString(R.string.twitter_error), Toast.LENGTH_SHORT).show();
            }
        }
        // The task is done with the activity and the picture.
        mContext = null;
        mBitmap = null;
    }
}
