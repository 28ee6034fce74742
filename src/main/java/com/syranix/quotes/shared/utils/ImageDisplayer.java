package com.syranix.quotes.shared.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.syranix.quotes.shared.app.QuotesApp;
import com.syranix.quotes.shared.model.Article;
import com.syranix.quotes.shared.model.Background;
import com.syranix.quotes.shared.model.Screen;
import com.syranix.quotes.shared.screens.utils.ScreenUtils;

/**
 * Puts article pictures, backgrounds and avatars into image views. A picture that is a drawable of
 * the collection's bundle is decoded from it; any other is loaded from its URL by the Universal
 * Image Loader, which is set up on first use.
 *
 * Article pictures and avatars are kept in the loader's memory cache (other code looks them up
 * there). Remote backgrounds are not: the article views recycle their background bitmaps when
 * they are destroyed, so those bitmaps must belong to the view alone.
 */
public class ImageDisplayer {

    private static ImageDisplayer instance;

    private final DisplayImageOptions mCachedOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();

    private final DisplayImageOptions mBackgroundOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(false)
            .cacheOnDisk(true)
            .build();

    private ImageDisplayer() {
    }

    public static synchronized ImageDisplayer getInstance() {
        if (instance == null) {
            instance = new ImageDisplayer();
        }
        return instance;
    }

    /**
     * The image loader, set up on the first call with the app context.
     */
    public ImageLoader getImageLoader() {
        return getImageLoader(null);
    }

    /**
     * The image loader, set up on the first call. The app context is used; the given context only
     * when the app context is not set yet.
     */
    private synchronized ImageLoader getImageLoader(Context fallback) {
        ImageLoader loader = ImageLoader.getInstance();
        if (!loader.isInited()) {
            Context context = QuotesApp.getContext();
            if (context == null && fallback != null) {
                context = fallback.getApplicationContext() != null ? fallback.getApplicationContext() : fallback;
            }
            if (context == null) {
                throw new IllegalStateException("ImageDisplayer: no context yet to set up the image loader");
            }
            // The default configuration, with memory and disk caching on unless a call says
            // otherwise.
            loader.init(new ImageLoaderConfiguration.Builder(context)
                    .defaultDisplayImageOptions(mCachedOptions)
                    .build());
        }
        return loader;
    }

    /**
     * Shows the article's picture: decoded from the drawable of the collection's bundle when there
     * is one, else loaded from the article's media URL. Nothing happens when the article has no
     * picture.
     *
     * @return true when the bitmap was decoded here from the bundle (the view owns it and may
     * recycle it); false when the loader handles it, or nothing was shown.
     */
    public boolean displayArticleImage(Context context, Article article, ImageView imageView) {
        if (article == null || imageView == null) {
            return false;
        }
        int resId = getBundleDrawableId(context, article, article.getMediaResourceName());
        if (resId != 0) {
            Screen screen = ScreenUtils.getScreen(context);
            Bitmap bitmap = Utils.decodeSampledBitmapFromResource(context.getResources(), resId,
                    screen.getWidth(), screen.getHeight());
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
                return true;
            }
        }
        String url = article.getMediaUrl();
        if (url != null) {
            getImageLoader(context).displayImage(url, imageView, mCachedOptions);
        }
        return false;
    }

    /**
     * Shows a background picture: decoded from the drawable of the article's bundle when there is
     * one, else loaded from the background's path. A pattern background is tiled as the view's
     * background; any other becomes the view's image.
     */
    public void displayBackgroundImage(Context context, final Background background, Article article, final ImageView imageView) {
        if (background == null || imageView == null) {
            return;
        }
        int resId = getBundleDrawableId(context, article, background.getResourceName());
        if (resId != 0) {
            Screen screen = ScreenUtils.getScreen(context);
            Bitmap bitmap = Utils.decodeSampledBitmapFromResource(context.getResources(), resId,
                    screen.getWidth(), screen.getHeight());
            if (bitmap != null) {
                showBackground(imageView, bitmap, background.isPattern());
                return;
            }
        }
        String url = background.getPath();
        if (url == null || url.length() == 0) {
            return;
        }
        if (background.isPattern()) {
            getImageLoader(context).loadImage(url, mBackgroundOptions, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    if (loadedImage != null) {
                        showBackground(imageView, loadedImage, true);
                    }
                }
            });
        } else {
            getImageLoader(context).displayImage(url, imageView, mBackgroundOptions);
        }
    }

    /**
     * Loads a remote picture (an avatar) into the view. The view keeps what it shows until the
     * picture arrives. Nothing happens for a null or empty URL.
     */
    public void displayRemoteImage(Context context, String url, ImageView imageView) {
        if (url == null || url.length() == 0 || imageView == null) {
            return;
        }
        getImageLoader(context).displayImage(url, imageView, mCachedOptions);
    }

    private void showBackground(ImageView imageView, Bitmap bitmap, boolean pattern) {
        if (pattern) {
            BitmapDrawable tile = new BitmapDrawable(imageView.getResources(), bitmap);
            tile.setTileModeX(Shader.TileMode.REPEAT);
            tile.setTileModeY(Shader.TileMode.REPEAT);
            imageView.setBackgroundDrawable(tile);
        } else {
            imageView.setImageBitmap(bitmap);
        }
    }

    /**
     * The id of the named drawable in the bundle of the article's collection; 0 when there is no
     * such drawable.
     */
    private int getBundleDrawableId(Context context, Article article, String resourceName) {
        if (context == null || article == null || article.getCollection() == null
                || resourceName == null || resourceName.length() == 0) {
            return 0;
        }
        String bundleId = article.getCollection().getBundleId();
        if (bundleId == null || bundleId.length() == 0) {
            return 0;
        }
        return context.getResources().getIdentifier(resourceName, "drawable", bundleId);
    }
}
