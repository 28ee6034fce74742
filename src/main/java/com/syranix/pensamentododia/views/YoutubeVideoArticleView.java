package com.syranix.pensamentododia.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.syranix.pensamentododia.R;
import com.syranix.quotes.shared.model.Article;
import com.syranix.quotes.shared.screens.utils.ScreenUtils;
import com.syranix.quotes.shared.themes.ThemeProperties;
import com.syranix.quotes.shared.views.utils.ViewsUtils;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubeStandalonePlayer;
import com.google.android.youtube.player.YouTubeThumbnailLoader;
import com.google.android.youtube.player.YouTubeThumbnailView;

/**
 * ArticleView concrete subclass responsible for showing Youtube video articles.
 */
public class YoutubeVideoArticleView extends ArticleView implements
        YouTubeThumbnailView.OnInitializedListener {

    private static final String TAG = "YoutubeVideoArticleView";

    /**
     * The key used to authenticate the developer in the Youtube services.
     */
    private static final String YOUTUBE_DEVELOPER_KEY = "YOUR_YOUTUBE_API_KEY";

    /**
     * Layout Box responsible for displaying the text append to the movie, if
     * any.
     */
    protected TextView textBox;
    /**
     * Layout Box responsible for displaying an error message (if it exists).
     */
    protected TextView errorBox;
    /**
     * The {@link YouTubeThumbnailView} responsible for displaying the preview
     * thumbnail of the video before loading and playing the video.
     */
    protected YouTubeThumbnailView thumbnailView;
    /**
     * The loader handed over on initialization; released when the view is destroyed.
     */
    protected YouTubeThumbnailLoader thumbnailLoader;
    /**
     * The {@link ImageButton} used to play the video.
     */
    protected ImageButton playButton;
    /**
     * Whether the current video can be played or not.
     */
    protected boolean playbackUnsupported = false;
    /**
     * Error message used if the current Android OS is not updated enough to
     * play the videos.
     */
    protected String errorAndroidTooOld;
    /**
     * Error message used if some errors are found during the implementation.
     */
    protected String errorImplementationProblem;
    /**
     * Error message used if there are and errors in the YouTube services..
     */
    protected String errorServiceUnavailable;
    /**
     * Error message used if there are some problem with the user's network
     * connection.
     */
    protected String errorNetwork;
    /**
     * Error message used if there are some unknown errors are represented.
     */
    protected String errorUnknown;

    /**
     * Dimensions of the play button image.
     */
    protected int YOUTUBE_PLAY_WIDTH = 67;
    protected int YOUTUBE_PLAY_HEIGHT = 45;

    /**
     * The ID of the youtube video.
     */
    protected String youtubeVideoId;

    /**
     * Creates a new YoutubeVideoArticleView object associated with the
     * {@link Article} and the ThemeProperties.
     *
     * @param context          the current {@link Context}.
     * @param article          the Article associated with the view.
     * @param properties       the Article's associated ThemeProperties.
     * @param showItemFootView whether the item foot view is shown.
     * @param adsHeightDpis    the dip height of the ADs contained in the view.
     */
    public YoutubeVideoArticleView(Context context, final Article article,
                                   ThemeProperties properties, boolean showItemFootView, final int adsHeightDpis) {

        // This subclass always passes true as the fourth argument.
        super(context, article, properties, true, showItemFootView, adsHeightDpis);

        youtubeVideoId = article.getYTVideoId();

        /*
         * Initializes the atributes representing error messages.
		 */
        errorBox = new TextView(context);
        errorAndroidTooOld = context
                .getString(R.string.youtube_api_error_android_os_too_old);
        errorImplementationProblem = context
                .getString(R.string.youtube_api_error_implementation_problem);
        errorServiceUnavailable = context
                .getString(R.string.youtube_api_error_service_unavailable);
        errorNetwork = context.getString(R.string.youtube_api_error_network);
        errorUnknown = context.getString(R.string.youtube_api_error_unknown);

        // The error box uses the landscape image-box colour key in both orientations.
        errorBox.setBackgroundColor(properties
                .getColor("yvid__imageBox_land_backgroundColor"));
        errorBox.setTextColor(Color.WHITE);
        errorBox.setGravity(Gravity.CENTER_HORIZONTAL);
        /*
         * Try to initializes all the resources required to load and play the
		 * YouTube video.
		 */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) { // API Level 8 means
            // Android v2.2 (Froyo)
            if (youtubeVideoId != null) {
                // The context must be an AppCompatActivity; any other context fails this cast.
                final AppCompatActivity baseActivity = (AppCompatActivity) context;
                /*
                 * Initializes the YouTubeThumbnailView and its
				 * OnInitializedListener.
				 */
                thumbnailView = new YouTubeThumbnailView(
                        baseActivity.getApplicationContext());
                thumbnailView
                        .setBackgroundColor(properties
                                .getColor("yvid__imageBox_land_backgroundColor"));
                // The result comes back through onInitializationSuccess or onInitializationFailure
                // on this view.
                thumbnailView.initialize(YOUTUBE_DEVELOPER_KEY, this);

                playButton = new ImageButton(context);
                playButton.setBackgroundDrawable(null);
                playButton.setImageResource(R.drawable.youtube_play);

                // The click always plays the id read at construction.
                final String youtubeVideo = youtubeVideoId;

                // The player intent starts at time 0, with autoplay and lightbox mode both on.
                playButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Launching the video player with the specified video id.
                        Intent intent = YouTubeStandalonePlayer.createVideoIntent(
                                baseActivity, YOUTUBE_DEVELOPER_KEY, youtubeVideo, 0, true, true);
                        baseActivity.startActivity(intent);
                    }
                });

                /*
                 * Add elements to the container
                 */
                addView(thumbnailView);
                // Added after the thumbnail so the button draws over it. Both share the image-box
                // rectangle.
                addView(playButton);

            } else {
                // With no video id, the error box takes the image-box area in place of the
                // thumbnail and button.
                playbackUnsupported = true;
                errorBox.setText("Video not available.");
                addView(errorBox);
            }
        } else {
            // Define a mensagem para o caso de o Android estar desatualizado.
            playbackUnsupported = true;
            // Below API level 8 there is never a thumbnail or play button, only this message.
            errorBox.setText(errorAndroidTooOld);
            addView(errorBox);
        }
        // The text view is added last, so it sits above the image area.
        restoreTextViews();
    }

    /**
     * Lays out the current view and all it's components.
     */
    @Override
    protected void customLayout(String orientation, int width, int height) {
        super.customLayout(orientation, width, height);
        // The playbackUnsupported flag decides which children exist, so only the error box, or
        // only the thumbnail and button, are laid out.
        if (playbackUnsupported) {
            layoutWithPercents(errorBox, width, height,
                    properties.getPercent("yvid", "imageBox", orientation,
                            "left"),
                    properties.getPercent("yvid", "imageBox", orientation,
                            "top"), properties.getPercent("yvid", "imageBox",
                            orientation, "width"),
                    properties.getPercent("yvid", "imageBox", orientation,
                            "height"));
        } else {
            layoutWithPercents(thumbnailView, width, height,
                    properties.getPercent("yvid", "imageBox", orientation,
                            "left"),
                    properties.getPercent("yvid", "imageBox", orientation,
                            "top"), properties.getPercent("yvid", "imageBox",
                            orientation, "width"),
                    properties.getPercent("yvid", "imageBox", orientation,
                            "height"));
            layoutWithPercents(playButton, width, height, properties
                            .getPercent("yvid", "imageBox", orientation, "left"), properties
                            .getPercent("yvid", "imageBox", orientation, "top"),
                    properties.getPercent("yvid", "imageBox", orientation, "width"),
                    properties.getPercent("yvid", "imageBox", orientation, "height"));
        }
        // textBox exists only when the article has text.
        if (textBox != null) {
            textBox.setTextSize(ViewsUtils.calculateTitleFontSize(context, width, height));
            textBox.setGravity(properties.getGravity("yvid", "textBox", orientation, "textAlign"));
            // The height is the measured height as a whole-percent fraction, and the top is the
            // theme "bottom" minus that height, so the box is anchored by its bottom edge. With a
            // measured height of 120, a view height of 800 and a bottom of 0.9, the box runs from
            // 0.75 to 0.9.
            layoutWithPercents(textBox, width, height, properties.getPercent("yvid", "textBox", orientation, "left"),
                    properties.getPercent("yvid", "textBox", orientation, "bottom") - ((textBox.getMeasuredHeight() * 100 / height) / 100.0f),
                    properties.getPercent("yvid", "textBox", orientation, "width"),
                    (textBox.getMeasuredHeight() * 100 / height) / 100.0f);
        }
    }

    protected void restoreTextViews() {
        if (textBox != null) {
            removeView(textBox);
            textBox = null;
        }
        // Without text, textBox stays null and every later use checks for that.
        if (article.hasText()) {
            textBox = new TextView(context);
            FrameLayout.LayoutParams textBoxContentsLayoutParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            textBox.setLayoutParams(textBoxContentsLayoutParams);
            Typeface face = Typeface.create(properties.getString("fontName"),
                    Typeface.NORMAL);
            textBox.setTypeface(face);
            textBox.setTextColor(properties.getColor("yvid__textBox_fontColor"));
            // The drawable is looked up by name in the collection's bundle package. An unknown
            // name gives id 0, which leaves no background.
            textBox.setBackgroundResource(context.getResources().getIdentifier(
                    properties.getString("yvid__textBox_background"), "drawable",
                    article.getCollection().getBundleId()));
            textBox.setText(article.getFormattedText());
            addView(textBox);
        }
    }

    private void setTextPadding(String orientation, int width, int height) {
        textBox.setPadding(
                (int) (width * properties.getPercent("yvid", "textBox",
                        orientation, "paddleft")),
                (int) (height * properties.getPercent("yvid", "textBox",
                        orientation, "paddtop")),
                (int) (width * properties.getPercent("yvid", "textBox",
                        orientation, "paddright")),
                (int) (height * properties.getPercent("yvid", "textBox",
                        orientation, "paddbottom")));
    }

    /* (non-Javadoc)
     * @see android.widget.FrameLayout#onMeasure(int, int)
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);

        String orientation = ScreenUtils.getScreen(context).isPortrait() ? "port" : "land";

        // The error box and the thumbnail both lose the ads height from their measured height.
        if (playbackUnsupported) {
            measureChildWithMargins(errorBox,
                    View.MeasureSpec.makeMeasureSpec((int) (widthSize * properties
                            .getPercent("yvid", "imageBox", orientation, "width")),
                            View.MeasureSpec.EXACTLY),
                    0,
                    View.MeasureSpec.makeMeasureSpec(((int) (heightSize * properties
                                    .getPercent("yvid", "imageBox", orientation, "height")))
                                    - getAdsHeightDpis(),
                            View.MeasureSpec.EXACTLY),
                    0);
        } else {
            measureChildWithMargins(thumbnailView,
                    View.MeasureSpec.makeMeasureSpec((int) (widthSize * properties
                            .getPercent("yvid", "imageBox", orientation, "width")),
                            View.MeasureSpec.EXACTLY),
                    0,
                    View.MeasureSpec.makeMeasureSpec(((int) (heightSize * properties
                                    .getPercent("yvid", "imageBox", orientation, "height")))
                                    - getAdsHeightDpis(),
                            View.MeasureSpec.EXACTLY),
                    0);

            measureChildWithMargins(playButton,
                    View.MeasureSpec.makeMeasureSpec((int) (widthSize * properties
                            .getPercent("yvid", "imageBox", orientation, "width")),
                            View.MeasureSpec.EXACTLY),
                    0,
                    View.MeasureSpec.makeMeasureSpec(((int) (heightSize * properties
                                    .getPercent("yvid", "imageBox", orientation, "height")))
                                    - getAdsHeightDpis(),
                            View.MeasureSpec.EXACTLY),
                    0);
        }

        if (textBox != null) {
            // Padding is applied before measuring so the measured height includes it.
            setTextPadding(orientation, widthSize, heightSize);

            // An unspecified height lets the text report its full wrapped height, which
            // customLayout reads back.
            measureChildWithMargins(textBox,
                    View.MeasureSpec.makeMeasureSpec((int) (widthSize * properties
                            .getPercent("yvid", "textBox", orientation, "width")),
                            View.MeasureSpec.EXACTLY),
                    0,
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    0);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onInitializationFailure(YouTubeThumbnailView thumbnailView,
                                        YouTubeInitializationResult errorReason) {

        /*
         * TODO: Tratar erros de inicialização com call back por causa do
		 * Internet Connection Error.
		 */
        System.out.println("Error: " + errorReason.toString());
        // Key, library and signature problems map to the implementation message. Service states
        // map to service unavailable, connection failures to network, and anything else to
        // unknown.
        String errorStr = "";

        if (errorReason.equals(YouTubeInitializationResult.CLIENT_LIBRARY_UPDATE_REQUIRED)
                || errorReason.equals(YouTubeInitializationResult.DEVELOPER_KEY_INVALID)
                || errorReason.equals(YouTubeInitializationResult.INVALID_APPLICATION_SIGNATURE)) {
            errorStr = errorImplementationProblem;
        } else if (errorReason.equals(YouTubeInitializationResult.SERVICE_DISABLED)
                || errorReason.equals(YouTubeInitializationResult.SERVICE_INVALID)
                || errorReason.equals(YouTubeInitializationResult.SERVICE_MISSING)
                || errorReason.equals(YouTubeInitializationResult.SERVICE_VERSION_UPDATE_REQUIRED)) {
            errorStr = errorServiceUnavailable;
        } else if (errorReason.equals(YouTubeInitializationResult.NETWORK_ERROR)
                || errorReason.equals(YouTubeInitializationResult.ERROR_CONNECTING_TO_SERVICE)) {
            errorStr = errorNetwork;
        } else {
            errorStr = errorUnknown;
        }
        // Failure switches the view to error mode for good. The thumbnail and button are removed
        // and nulled, so later measure and layout passes take the playbackUnsupported branch.
        playbackUnsupported = true;
        removeView(this.thumbnailView);
        removeView(playButton);
        this.thumbnailView = null;
        playButton = null;
        errorBox.setText(errorStr);
        addView(errorBox);

    }

    /**
     * On success, loads the thumbnail for the video id stored at construction.
     */
    @Override
    public void onInitializationSuccess(YouTubeThumbnailView thumbnailView,
                                        YouTubeThumbnailLoader thumbnailLoader) {
        /*
         * Once the YouTubeThumbnailView have been successfully initialized,
		 * starts to loading the YouTube video thumbnail.
		 */
        this.thumbnailLoader = thumbnailLoader;
        thumbnailLoader.setVideo(youtubeVideoId);
    }

	/*
     * (non-Javadoc)
	 * @see
	 * ArticleView#onDestroyView()
	 */

    @Override
    public void onDestroyView() {
        // After an initialization failure thumbnailView is null, and before a thumbnail loads the
        // drawable may be null. Both cases end in the caught exception.
        try {
            ((BitmapDrawable) thumbnailView.getDrawable()).getBitmap().recycle();
        } catch (NullPointerException e) {
            Log.i(TAG, "NullPointerException in recycle of Bitmap.");
        }
        if (thumbnailLoader != null) {
            thumbnailLoader.release();
            thumbnailLoader = null;
        }
        thumbnailView = null;
        textBox = null;
        playButton = null;
        super.onDestroyView();
    }

}
