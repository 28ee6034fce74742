/*
 * Shows an article's formatted text in a scrollable TextView laid over a half-transparent image
 * loaded for the article. Sizes come from theme percentages keyed by "text", a box name, "port" or
 * "land", and a dimension. The constructor adds the image box and then the text box. onMeasure
 * sets the text padding and measures both boxes, and customLayout places them, pushing the image
 * below the ad area. All instances share one lazily loaded typeface from the app's assets.
 */
package com.syranix.pensamentododia.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.syranix.pensamentododia.app.StandAloneApp;
import com.syranix.quotes.shared.model.Article;
import com.syranix.quotes.shared.screens.utils.ScreenUtils;
import com.syranix.quotes.shared.themes.ThemeProperties;
import com.syranix.quotes.shared.utils.ImageDisplayer;
import com.syranix.quotes.shared.views.utils.ViewsUtils;

/**
 * ArticleView concrete subclass responsible for showing text articles.
 */
public class TextArticleView extends ArticleView {

    /**
     * Typeface cache shared by every instance. It stays null until getCustomType first loads it.
     */
    public static Typeface customType = null;
    /**
     * Layout box that contains a ImageView to display the article's image.
     */
    protected ImageView imageBox;
    /**
     * Scrollable TextView that displays the article's text.
     */
    protected TextView textBoxContent;

    /**
     * Reads the font asset through the application context on the first call only. Later calls
     * return the same cached object.
     */
    public static Typeface getCustomType() {
        if (customType == null) {
            customType = Typeface.createFromAsset(StandAloneApp.getContext().getAssets(), "fonts/articles_font.ttf");
        }
        return customType;
    }

    /**
     * Initializes a TextArticleView instance.
     *
     * @param context          the current {@link Context}
     * @param article          the Article associated with the view.
     * @param properties       the Article's associated ThemeProperties
     * @param showItemFootView whether the item foot view is shown.
     * @param adsHeightDpis    the dip height of the ADs contained in the view.
     */
    public TextArticleView(Context context, Article article,
                           ThemeProperties properties, boolean showItemFootView, int adsHeightDpis) {
        // The fourth argument is true when the article has no media URL.
        super(context, article, properties, article.getMediaUrl() == null, showItemFootView, adsHeightDpis);

        imageBox = new ImageView(context);
        FrameLayout.LayoutParams imageBoxContentsLayoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        imageBox.setLayoutParams(imageBoxContentsLayoutParams);
        // This int overload takes values from 0 to 255, so 128 draws the image at about half
        // opacity.
        imageBox.setAlpha(128);
        imageBox.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // The shared ImageDisplayer fills the box with the article's image. The box is added
        // before the text view, so the text comes later in child order.
        ImageDisplayer.getInstance().displayArticleImage(context, article, imageBox);

        addView(imageBox);
        restoreTextViews();
    }

    /**
     * Lays out the current view and all it's components.
     */
    @Override
    protected void customLayout(String orientation, int width, int height) {
        super.customLayout(orientation, width, height);

        float adsPercent;
        // A zero height would make the percentage division below throw, so in that case ads take
        // no share.
        if(height != 0) {
            int adsHeightDpis = this.getAdsHeightDpis();
            // Integer division truncates to a whole percent. With 50 ad dips in a height of 1000
            // this gives 5, then 0.05, and the extra 0.01 makes 0.06. With 55 dips it still gives
            // 5.
            int adsWholePercent = adsHeightDpis * 100 / height;
            adsPercent = (adsWholePercent / 100.0f);
            adsPercent += 0.01f; // makes the value a bit bigger
        } else {
            adsPercent = 0.0f;
        }

        float imageBoxHeight = properties.getPercent("text", "imageBox", orientation, "height");
        // Moving the image's top down by the ad share while cutting its height by the same amount
        // keeps its bottom edge where the theme puts it. For a top of 0.0, a height of 0.5 and a
        // share of 0.06, the image spans 0.06 to 0.5.
        float imageBoxTop = properties.getPercent("text", "imageBox", orientation, "top") + adsPercent;
        imageBoxHeight -= adsPercent;
        layoutWithPercents(imageBox, width, height,
                properties.getPercent("text", "imageBox", orientation, "left"),
				imageBoxTop,
                properties.getPercent("text", "imageBox", orientation, "width"),
                imageBoxHeight);

        textBoxContent.setTextSize(ViewsUtils.getTextSize(36.0f));
        textBoxContent.setGravity(Gravity.CENTER);
        // Caps the text width at the theme's textBox width fraction, the same fraction used to lay
        // the box out below.
        textBoxContent.setMaxWidth((int)(width * properties.getPercent("text", "textBox", orientation, "width")));

        layoutWithPercents(textBoxContent, width, height,
                properties.getPercent("text", "textBox", orientation, "left"),
                properties.getPercent("text", "textBox", orientation, "top"),
                properties.getPercent("text", "textBox", orientation, "width"),
                properties.getPercent("text", "textBox", orientation, "height"));
    }

    /**
     * Any earlier text view is removed first, so repeated calls replace the text box instead of
     * adding another. It uses the inherited context and article.
     */
    protected void restoreTextViews() {

        if (textBoxContent != null) {
            removeView(textBoxContent);
            textBoxContent = null;
        }

        textBoxContent = new TextView(context);

        FrameLayout.LayoutParams textBoxContentsLayoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        textBoxContent.setLayoutParams(textBoxContentsLayoutParams);
        // With no ellipsis and no horizontal scrolling, long text wraps onto more lines instead of
        // being cut.
        textBoxContent.setEllipsize(null);
        textBoxContent.setHorizontallyScrolling(false);

        textBoxContent.setTypeface(getCustomType());
        textBoxContent.setTextColor(Color.parseColor("#FF143f66"));
        textBoxContent.setGravity(Gravity.CENTER_VERTICAL);
        textBoxContent.setText(article.getFormattedText());

        setTextScrolling();
        addView(textBoxContent);
    }

    private void setTextPadding(String orientation, int width, int height) {
        // The top padding reserves the ad height plus a theme fraction of the height, and the
        // bottom padding reserves the foot height plus its own fraction. For example, 50 ad dips
        // with a paddtop of 0.02 in a height of 1000 gives 70.
        int paddTop = getAdsHeightDpis() + (int) (height * properties.getPercent("text", "textBox", orientation, "paddtop"));
        int paddBottom = getFootHeight(orientation) + (int) (height * properties.getPercent("text", "textBox", orientation, "paddbottom"));

        int paddLeft = (int) (width * properties.getPercent("text", "textBox", orientation, "paddleft"));
        int paddRight =(int) (width * properties.getPercent("text", "textBox", orientation, "paddright"));

        textBoxContent.setPadding(paddLeft, paddTop, paddRight, paddBottom);
    }

    private void setTextScrolling() {
        textBoxContent.setMovementMethod(new ScrollingMovementMethod());
        // With ScrollingMovementMethod, text taller than the box scrolls inside it, up to 100
        // lines.
        textBoxContent.setMaxLines(100);
    }

    /* (non-Javadoc)
     * @see android.widget.FrameLayout#onMeasure(int, int)
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);

        // Orientation comes from the screen, not from the measure specs, so it can differ from the
        // shape of this view's own size.
        String orientation = ScreenUtils.getScreen(context).isPortrait() ? "port" : "land";

        float imageBoxHeight = properties.getPercent("text", "imageBox", orientation, "height");

        // The image is measured at exactly its width fraction, and at its height fraction less the
        // ad height. With a height of 1000, a fraction of 0.5 and 50 ad dips, it is 450 tall.
        measureChildWithMargins(imageBox,
                View.MeasureSpec.makeMeasureSpec((int) (widthSize * properties.getPercent("text", "imageBox", orientation, "width")), View.MeasureSpec.EXACTLY), 0,
                View.MeasureSpec.makeMeasureSpec(((int) (heightSize * imageBoxHeight)) - getAdsHeightDpis(), View.MeasureSpec.EXACTLY), 0);

        // Padding is set before the text is measured so that the measurement includes it.
        setTextPadding(orientation, widthSize, heightSize);

        measureChildWithMargins(textBoxContent,
                View.MeasureSpec.makeMeasureSpec((int) (widthSize * properties.getPercent("text", "textBox", orientation, "width")), View.MeasureSpec.EXACTLY), 0,
                View.MeasureSpec.makeMeasureSpec((int) (heightSize * properties.getPercent("text", "textBox", orientation, "height")), View.MeasureSpec.EXACTLY), 0);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

	/*
     * (non-Javadoc)
     * @see ArticleView#onDestroyView()
     */
    @Override
    public void onDestroyView() {
        // This class's references are cleared before the parent's cleanup runs.
        imageBox = null;
        textBoxContent = null;
        super.onDestroyView();
    }
}
