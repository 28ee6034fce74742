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
 * Puts article pictures, backgrounds and avatars into image views. An article picture that is a
 * drawable of the collection's bundle is decoded from it; any other picture is loaded from its URL
 * by the Universal Image Loader, which is set up on first use.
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
    public synchronized ImageLoader getImageLoader() {
        ImageLoader loader = ImageLoader.getInstance();
        if (!loader.isInited()) {
            // The default configuration, with memory and disk caching on unless a call says
            // otherwise.
            loader.init(new ImageLoaderConfiguration.Builder(QuotesApp.getContext())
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
            getImageLoader().displayImage(url, imageView, mCachedOptions);
        }
        return false;
    }

    /**
     * Shows a background picture that is not in the bundle: it is loaded from the background's
     * path. A pattern background is tiled as the view's background; any other becomes the view's
     * image.
     */
    public void displayBackgroundImage(Context context, final Background background, Article article, final ImageView imageView) {
        String url = background.getPath();
        if (url == null || url.length() == 0) {
            return;
        }
        if (background.isPattern()) {
            getImageLoader().loadImage(url, mBackgroundOptions, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    if (loadedImage != null) {
                        BitmapDrawable tile = new BitmapDrawable(imageView.getResources(), loadedImage);
                        tile.setTileModeX(Shader.TileMode.REPEAT);
                        tile.setTileModeY(Shader.TileMode.REPEAT);
                        imageView.setBackgroundDrawable(tile);
                    }
                }
            });
        } else {
            getImageLoader().displayImage(url, imageView, mBackgroundOptions);
        }
    }

    /**
     * Loads a remote picture (an avatar) into the view. The view keeps what it shows until the
     * picture arrives.
     */
    public void displayRemoteImage(Context context, String url, ImageView imageView) {
        getImageLoader().displayImage(url, imageView, mCachedOptions);
    }

    /**
     * The id of the named drawable in the bundle of the article's collection; 0 when there is no
     * such drawable.
     */
    private int getBundleDrawableId(Context context, Article article, String resourceName) {
        return context.getResources().getIdentifier(resourceName, "drawable", article.getCollection().getBundleId());
    }
}
