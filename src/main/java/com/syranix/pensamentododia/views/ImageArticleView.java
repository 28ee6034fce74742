/*
 * Article page whose body is an image with an optional text caption over it, on top of the base
 * background and footer. The constructor starts loading the image and builds the caption.
 * onMeasure sizes both children from theme fractions and the ad height, and customLayout places
 * them after the base layout. A tap toggles the caption, and onDestroyView recycles the image
 * bitmap only when the loader reported it as local, then runs the base cleanup.
 */
package com.syranix.pensamentododia.views;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.syranix.quotes.shared.model.Article;
import com.syranix.quotes.shared.model.Screen;
import com.syranix.quotes.shared.screens.utils.ScreenUtils;
import com.syranix.quotes.shared.themes.ThemeProperties;
import com.syranix.quotes.shared.utils.ImageDisplayer;
import com.syranix.quotes.shared.views.utils.ViewsUtils;

public class ImageArticleView extends ArticleView {

	private static final String TAG = "ImageArticleView";
	
	/**
	 * Holds the value returned by displayArticleImage; it decides whether onDestroyView recycles
	 * the image bitmap.
	 */
	protected boolean imageBoxLocal = false;
	protected ImageView imageBox;
	protected TextView textBox; 
	/**
	 * Extra height fraction that customLayout adds below the caption's measured height.
	 */
	protected float bottomTextPercent = (float) 0.02;
	
	public ImageArticleView(Context context, Article article, ThemeProperties themeProperties, boolean showItemFootView, int adsHeightDpis) {
        // true asks the base class for a background box.
        super(context, article, themeProperties, true, showItemFootView, adsHeightDpis);
        
        imageBox = new ImageView(context);

        // Set the layoutParams to wrap_content
		FrameLayout.LayoutParams imageBoxContentsLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		imageBox.setLayoutParams(imageBoxContentsLayoutParams);
		
		// Build and start ImageLoad process
		imageBoxLocal = ImageDisplayer.getInstance().displayArticleImage(context, article, imageBox);
		
		// Added after the background so the image draws above it.
		addView(imageBox);
		
        // Inflate and add the textBox view
		restoreTextViews();
		
		setOnTouchListener(new OnTouchListener() {
			private float pointX;
			private float pointY;
	        private int tolerance=50;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				boolean toReturn = true;
							
				// Returning true for DOWN keeps this view receiving the later events of the
				// gesture; MOVE and any other action return false.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
						
					pointX = event.getX();
					pointY = event.getY();
					
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					
					toReturn = false;
						
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					
					// A tap means the finger lifted within 50 px of where it went down, on both
					// axes; example: down at (100, 200) and up at (140, 230) toggles the caption,
					// while up at (160, 200) does not.
					boolean withinXTolerance = pointX + tolerance > event.getX() && pointX - tolerance < event.getX();
                    boolean withinYTolerance = pointY + tolerance > event.getY() && pointY - tolerance < event.getY();
					
					if (withinXTolerance && withinYTolerance) {
						toggleTextBoxVisibility();
					}
				} else {
					toReturn = false;
				}
				
				return toReturn;
			}
		});	
	}
    
	@Override
	protected void customLayout(String portOrLand, int width, int height) {

		super.customLayout(portOrLand, width, height);
		
		// Fraction taken by ads plus 0.01; example: ads 50 and height 1000 give 5000 / 1000 = 5,
		// so 0.05 + 0.01 = 0.06. The image top moves down by that much and its height shrinks by
		// the same, so its bottom edge stays put.
		float imagebox_adsheight_top = 0;
		if (height != 0) {
			imagebox_adsheight_top = ((getAdsHeightDpis() * 100) / height) / 100f + (float) 0.01;
		}
		
    	if (imageBox != null) {
    		
			float height_percent = properties.getPercent("img", "imageBox", portOrLand, "height");
			
			layoutWithPercents(
					imageBox, width, height, 
					properties.getPercent("img", "imageBox", portOrLand, "left"), 
					properties.getPercent("img", "imageBox", portOrLand, "top") + imagebox_adsheight_top, 
					properties.getPercent("img", "imageBox", portOrLand, "width"), 
					height_percent - imagebox_adsheight_top
					);
    	}
	    
        if (textBox != null) {
    		
    		float bottom_percent = properties.getPercent("img", "textBox", portOrLand, "bottom");

    		// Uses the height measured in onMeasure; example: a measured 200 in 1000 gives 0.2, so
    		// with bottom 0.95 the caption's top is 0.75 and its height 0.22, reaching down to
    		// 0.97 because of bottomTextPercent.
    		float height_percent = (((textBox.getMeasuredHeight() * 100) / height)/100f) + bottomTextPercent;

    		textBox.setGravity(properties.getGravity("img", "textBox", portOrLand, "textAlign"));
    		
    		layoutWithPercents(
	    			textBox, width, height, 
	    			properties.getPercent("img", "textBox", portOrLand, "left"), 
	    			bottom_percent - ((textBox.getMeasuredHeight() * 100) / height)/100f,
	    			properties.getPercent("img", "textBox", portOrLand, "width"), 
	    			height_percent
	    			);
        }
	}
	
	/**
	 * Rebuilds the caption from scratch: any old one is removed first so repeated calls never
	 * stack captions, and none is made when the article has no text, which leaves textBox null.
	 */
	protected void restoreTextViews() {
		
        if (textBox != null) {
        	removeView(textBox);
        	textBox = null;
        }
    	
        if (article.hasText()) { 
	        // Set the layoutParams to match_parent width and wrap_content height
	        textBox = new TextView(context);
			FrameLayout.LayoutParams textBoxContentsLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			textBox.setLayoutParams(textBoxContentsLayoutParams);
			
			// Font, colour and background come from the theme; the background name is looked up as
			// a drawable in the collection's package.
			Typeface face = Typeface.create(properties.getString("fontName"), Typeface.NORMAL);
			textBox.setTypeface(face);
	
			textBox.setTextColor(properties.getColor("img__textBox_fontColor"));
	        textBox.setTextSize(ViewsUtils.getTextSize(25f));
			
			textBox.setBackgroundResource(
					context.getResources().getIdentifier(properties.getString("img__textBox_background"), "drawable", article.getCollection().getBundleId())
					);
			
			textBox.setText(article.getFormattedText());
			
	        addView(textBox); 
        }
	}

	
	/**
	 * Padding is a theme fraction of the whole view's size, not of the caption's width.
	 */
	private void setTextPadding(String portOrLand, int width, int height) {
		textBox.setPadding(
				(int) (width * properties.getPercent("img", "textBox", portOrLand, "paddleft")), 
				(int) (height * properties.getPercent("img", "textBox", portOrLand, "paddtop")), 
				(int) (width * properties.getPercent("img", "textBox", portOrLand, "paddright")), 
				(int) (height * properties.getPercent("img", "textBox", portOrLand, "paddbottom"))
				);
	}
	
	/**
	 * INVISIBLE keeps the caption's space, so hiding it does not change the layout.
	 */
	private void toggleTextBoxVisibility() {
		if (textBox != null) {
			if (textBox.getVisibility() == View.VISIBLE) {
				textBox.setVisibility(View.INVISIBLE);
			} else {
				textBox.setVisibility(View.VISIBLE);
			}
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		String portOrLand;
        Screen mScreen = ScreenUtils.getScreen(context);
		// Orientation here follows the screen, while customLayout's key comes from this view's
		// bounds in onLayout.
		if (mScreen.isPortrait()) {
			portOrLand = "port";
		} else {
			portOrLand = "land";
		}
	 
		// Do the image container
		if (imageBox != null) {
			// The image is measured exactly: width by its theme fraction, height by its fraction
			// minus the raw ad height; example: height 1000, fraction 0.7 and ads 50 give 650.
			float height_percent_applied_image = properties.getPercent("img", "imageBox", portOrLand, "height");
			
			measureChildWithMargins(imageBox, 
				MeasureSpec.makeMeasureSpec((int) (widthSize * properties.getPercent("img", "imageBox", portOrLand, "width")), MeasureSpec.EXACTLY), 
				0, 
				MeasureSpec.makeMeasureSpec((int) (heightSize * height_percent_applied_image) - getAdsHeightDpis(), MeasureSpec.EXACTLY), 
				0);
			
		}
		
        // Do the textBox
		if (textBox != null) {
			
			// Padding is set before measuring so that it counts in the caption's measured height.
			setTextPadding(portOrLand, widthSize, heightSize);
			
			// An unspecified height lets the text report its natural height for customLayout.
			measureChildWithMargins(textBox, 
				MeasureSpec.makeMeasureSpec((int) (widthSize * properties.getPercent("img", "textBox", portOrLand, "width")), MeasureSpec.EXACTLY), 
				0, 
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 
				0);
		}
		
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}	
	
	@Override
	public void onDestroyView() {
		
		if (imageBox != null) {
		
			// Only a bitmap the loader reported as local is recycled; otherwise the drawable is
			// just cleared.
			if (imageBoxLocal) {
				try {
					if (imageBox.getDrawable() != null) {
				    	((BitmapDrawable) imageBox.getDrawable()).getBitmap().recycle();
				    }
				} catch (NullPointerException npe) {
					Log.i(TAG, "NullPointerException in recycle of Bitmap.");
				}
			}
			
	    	imageBox.setImageDrawable(null);
	    	
			imageBox = null;
		}
		if (textBox != null) {
			textBox = null; 
		}
		
		// The base cleanup runs last and still handles backgroundBox and the footer, which this
		// override leaves alone.
		super.onDestroyView();
	}
	
        
}
