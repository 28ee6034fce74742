/*
 * Builds a full-screen splash layout from a background image, the application name, the
 * application icon and a logo chosen by the active theme. The constructor picks the background
 * source and adds the icon and logo. onLayout places every child using fractions of the current
 * width or height, and it recreates the name label on each pass. onDestroyView recycles the
 * background bitmap and clears the child references. Because onLayout uses appIconBox and
 * syranixLogoBox, it must not run after onDestroyView.
 */
package com.syranix.pensamentododia.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.syranix.pensamentododia.R;
import com.syranix.quotes.shared.model.Screen;
import com.syranix.quotes.shared.screens.utils.ScreenUtils;
import com.syranix.pensamentododia.themes.ThemeFactory;
import com.syranix.quotes.shared.utils.Utils;
import com.syranix.quotes.shared.views.BottomRightImageView;

import me.grantland.widget.AutofitTextView;

/**
 * View responsible for showing information about the application before any
 * other resource be loaded.
 */
public class SplashView extends RelativeLayout {

    private static final String TAG = "SplashView";

    /**
     * Layout box that contains the background image.
     */
    protected ImageView backgroundBox;
    /**
     * Layout box that contains the application name.
     */
    protected AutofitTextView appNameBox;
    /**
     * Layout box that contains the icon of the application.
     */
    protected ImageView appIconBox;
    /**
     * Layout box that contains the logo of the Syranix.
     */
    protected ImageView syranixLogoBox;

    /**
     * This view must not be instantiated outside the current context because it
     * needs reference to the context to properly accessing resources.
     *
     * @param context the current {@link Context}
     */
    public SplashView(Context context) {
        super(context);
        // The screen size is used only by the non-tiled branch below, where it is the target size
        // for the decoded bitmap.
        Screen mScreen = ScreenUtils.getScreen(context);
        // getIdentifier returns 0 when the package has no drawable of that name, so a zero id
        // selects the single-image fallback below.
        int resBackgroundPattern = context.getResources().getIdentifier(
                "splash_background_bg", "drawable", "com.syranix.pensamentododia");
        if (resBackgroundPattern != 0) {
            backgroundBox = new ImageView(context);
            BitmapDrawable tile = new BitmapDrawable(BitmapFactory.decodeResource(context.getResources(), resBackgroundPattern));
            // Repeating on both axes tiles the pattern over the whole box. The tile is set as the
            // background, not as the image, so onDestroyView finds no image drawable in this
            // branch.
            tile.setTileModeX(Shader.TileMode.REPEAT);
            tile.setTileModeY(Shader.TileMode.REPEAT);
            backgroundBox.setBackgroundDrawable(tile);
        } else {
            int resBackground = context.getResources().getIdentifier(
                    "splash_background", "drawable", "com.syranix.pensamentododia");
            backgroundBox = new BottomRightImageView(context);
            int screenWidth = mScreen.getWidth();
            int screenHeight = mScreen.getHeight();
            // Passes the screen's width and height as the target size for the sampled decode,
            // instead of decoding at the resource's own size.
            Bitmap bmp = Utils.decodeSampledBitmapFromResource(context.getResources(), resBackground, screenWidth,
                    screenHeight);
            backgroundBox.setImageBitmap(bmp);
        }
        // The background is added first, so it is the bottom child and the icon and logo added
        // later sit above it.
        addView(backgroundBox);

        // A failure while building the icon or logo, including an OutOfMemoryError, is only
        // logged. If it happens before the addView calls, neither view is added and the splash
        // shows only the background.
        try {
            // Add border to app icon
            appIconBox = new ImageView(context);
            appIconBox.setBackgroundResource(R.drawable.app_icon_border);
            // Add Syranix logo
            syranixLogoBox = new ImageView(context);
            String activeTheme = ThemeFactory.getActiveTheme();
            // The CLASSIC theme gets the dark logo. Every other theme name, including null, gets
            // the default logo.
            if("CLASSIC".equals(activeTheme)) {
                syranixLogoBox.setImageResource(R.drawable.syranix_splash_logo_dark);
            } else {
                syranixLogoBox.setImageResource(R.drawable.syranix_splash_logo);
            }
            // Add app icon
            int resource = context.getResources().getIdentifier(
                    "app_icon", "drawable", "com.syranix.pensamentododia");
            appIconBox.setImageResource(resource);

            // The icon is added before the logo, and both come after the background in child
            // order.
            addView(appIconBox);
            addView(syranixLogoBox);
        } catch (OutOfMemoryError ex) {
            Log.i(TAG, "OutOfMemoryError: " + ex.getMessage());
        } catch (Exception ex) {
            Log.i(TAG, "Throwable: " + ex.getMessage());
        }
    }

    /**
     * Lays out the current view and all it's components.
     * Accordingly with the current width and height and the orientation
     * adjusts all rectangles of all it's components.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        // Turns the parent-relative bounds into this view's own size. Children are then laid out
        // in local coordinates starting at 0,0.
        int width = r - l;
        int height = b - t;

        // A square view counts as portrait.
        boolean isPortrait = height >= width;

        // Background
        backgroundBox.layout(0, 0, width, height);

        // Application name
        if (appNameBox != null) {
            // The name label is rebuilt on every layout pass, so any earlier one is removed first.
            // This keeps exactly one label in the hierarchy.
            removeView(appNameBox);
            appNameBox = null;
        }
        Context context = getContext();
        appNameBox = new AutofitTextView(context);
        appNameBox.setTextColor(Color.WHITE);
        // ARGB black with alpha 0x66 gives a translucent band behind the white text.
        appNameBox.setBackgroundColor(0x66000000);
        appNameBox.setPadding(10,5,10,5);
        appNameBox.setGravity(Gravity.CENTER);
        addView(appNameBox);

        if(isPortrait) {
            // Application name
            int appBoxWidth = (int) (0.60 * width);
            // Portrait example at 1080 by 1920: the name box is 648 wide at x 216, and 96 tall at
            // y 288.
            int appBoxLeft = (width - appBoxWidth) / 2;
            int appBoxHeight = (int) (0.05 * height);
            int appBoxTop = (int) (0.15 * height);
            // Clamps the box height to at least 40, which applies in portrait below 800 pixels of
            // height. The max text size is the box height less 20, so at the minimum the text is
            // capped at 20.
            appBoxHeight = appBoxHeight < 40 ? 40 : appBoxHeight;
            appNameBox.setMaxTextSize(appBoxHeight - 20);
            appNameBox.layout(appBoxLeft, appBoxTop,
                    appBoxLeft + appBoxWidth, appBoxTop + appBoxHeight);

            // Application Icon
            int appIconTop = appBoxTop + appBoxHeight + (int) (0.01 * height);
            // The icon shares the name box's left edge and width and is laid out as a square of
            // that width. It starts 1 percent of the height below the name box, so in the example
            // it spans y 403 to 1051.
            appIconBox.layout(appBoxLeft, appIconTop,
                    appBoxLeft + appBoxWidth, appIconTop + appBoxWidth);

            // Syranix Logo
            int syranixLogoWidth = (int) (0.45 * width);
            // The logo's height is 42 percent of its width, a fixed aspect ratio. In the portrait
            // example, a width of 486 gives a height of 204.
            int syranixLogoHeight = (syranixLogoWidth * 42) / 100;
            int syranixLogoLeft = (width - syranixLogoWidth) / 2;
            // The logo's bottom sits 5 percent of the height above the view's bottom edge. In the
            // example it spans y 1620 to 1824, starting at x 297.
            int syranixLogoTop = height - ((int) (0.05 * height)) - syranixLogoHeight;
            syranixLogoBox.layout(syranixLogoLeft, syranixLogoTop,
                    syranixLogoLeft + syranixLogoWidth, syranixLogoTop + syranixLogoHeight);

        } else {

            // Application name
            int appBoxWidth = (int) (0.50 * height);
            int appBoxLeft = (width - appBoxWidth) / 2;
            int appBoxHeight = (int) (0.1 * height);
            int appBoxTop = (int) (0.1 * height);
            appBoxHeight = appBoxHeight < 40 ? 40 : appBoxHeight;
            appNameBox.setMaxTextSize(appBoxHeight - 20);
            appNameBox.layout(appBoxLeft, appBoxTop,
                    appBoxLeft + appBoxWidth, appBoxTop + appBoxHeight);

            // Application Icon
            int appIconTop = appBoxTop + appBoxHeight + (int) (0.01 * height);
            appIconBox.layout(appBoxLeft, appIconTop,
                    appBoxLeft + appBoxWidth, appIconTop + appBoxWidth);

            // Syranix Logo
            int syranixLogoWidth = (int) (0.35 * height);
            // At a height of 1080, the logo is 378 wide and 158 tall. It sits 10 pixels above the
            // bottom edge, at y 912.
            int syranixLogoHeight = (syranixLogoWidth * 42) / 100;
            int syranixLogoLeft = (width - syranixLogoWidth) / 2;
            int syranixLogoTop = height - ((int) (0.01 * height)) - syranixLogoHeight;
            syranixLogoBox.layout(syranixLogoLeft, syranixLogoTop,
                    syranixLogoLeft + syranixLogoWidth, syranixLogoTop + syranixLogoHeight);
        }

        // The text is set only after the box bounds and its max text size have been fixed.
        appNameBox.setText(R.string.app_name);

    }

    /**
     * Recycles the background bitmap and releases the references to the boxes.
     */
    public void onDestroyView() {
        // In the tiled branch the ImageView has no image drawable, so the chain throws
        // NullPointerException, which is caught and logged.
        try {
            ((BitmapDrawable) backgroundBox.getDrawable()).getBitmap().recycle();
        } catch (NullPointerException e) {
            Log.i(TAG, "NullPointerException in recycle of Bitmap.");
        }
        appIconBox = null;
        syranixLogoBox = null;
        appNameBox = null;
    }

}
