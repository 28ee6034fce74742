/*
 * Base view for one article page: a FrameLayout that can stack a themed background image and a
 * contributor footer, and places its children by fractions of its own size read from
 * ThemeProperties. The constructor picks and loads the background; onLayout chooses the portrait
 * or landscape keys and calls customLayout, which subclasses extend to place their own children
 * through layoutWithPercents. onDestroyView releases the bitmaps and references and ends the
 * view's use.
 */
package com.syranix.pensamentododia.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.syranix.quotes.shared.model.Article;
import com.syranix.quotes.shared.model.Background;
import com.syranix.quotes.shared.model.Screen;
import com.syranix.quotes.shared.screens.utils.ScreenUtils;
import com.syranix.quotes.shared.themes.ThemeProperties;
import com.syranix.quotes.shared.utils.ImageDisplayer;
import com.syranix.quotes.shared.utils.Utils;
import com.syranix.quotes.shared.views.BottomRightImageView;

public abstract class ArticleView extends FrameLayout {

	private static final String TAG = "ArticleView";
	
	/**
	 * Created only when showItemFootView is true; it is null otherwise, and every use checks for
	 * that.
	 */
	protected ItemArticleFootView itemFootView;
	
	protected Context context;
	protected Article article;
	protected ThemeProperties properties;
	/**
	 * Null when the subclass asked for no background box; customLayout and onDestroyView then skip
	 * it.
	 */
	protected ImageView backgroundBox;
	protected int adsHeightDpis = 0;
    
	public ArticleView(Context context, Article article, ThemeProperties properties, boolean hasBackgroundBox, boolean showItemFootView, int adsHeightDpis) {
		
		super(context);
		this.context = context;
		this.article = article;
		this.properties = properties;
		this.adsHeightDpis = adsHeightDpis;
		this.setBackgroundColor(Color.WHITE);
		
		if (hasBackgroundBox) {
			
			// Inflate any correct background
	        Background rndBackground = article.getCollection().getRandomBackground();
	        
	        // The screen size is used only as the target size for a non-pattern local bitmap.
	        Screen mScreen = ScreenUtils.getScreen(context);
            // A pattern background goes on a plain ImageView so it can be tiled; any other kind
            // uses BottomRightImageView.
            if (rndBackground != null) {
	            
                // Get background drawable
            	if (rndBackground.isPattern()) {
            		backgroundBox = new ImageView(context);
            		
        		} else {
        			backgroundBox = new BottomRightImageView(context);
        		}
                
            	// Get the identifier of the resource
                int backgroundResourceId = context.getResources().getIdentifier(rndBackground.getResourceName(), "drawable", article.getCollection().getBundleId());
                // getIdentifier returns 0 when the collection's package has no drawable of that
                // name, so the name is then loaded as a remote image by ImageDisplayer.
                if (backgroundResourceId == 0) { // Remote Image

                	// Set the layoutParams to match_parent
            		FrameLayout.LayoutParams backgroundBoxLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            		backgroundBox.setLayoutParams(backgroundBoxLayoutParams);
            		
                    // Build and start ImageLoad process
            		ImageDisplayer.getInstance().displayBackgroundImage(context, rndBackground, article, backgroundBox);

                } else { // Bitmap Drawable
					if (rndBackground.isPattern()) {
						
						// The tile repeats on both axes and is set as the view's background, not
						// its image; running out of memory or a missing resource is only logged
						// and leaves the box blank.
						try {
							// Set tile in repeat mode to the background pattern
							BitmapDrawable tile = new BitmapDrawable(BitmapFactory.decodeResource(context.getResources(), context.getResources().getIdentifier(rndBackground.getResourceName(), "drawable", article.getCollection().getBundleId())));
							tile.setTileModeX(Shader.TileMode.REPEAT);
							tile.setTileModeY(Shader.TileMode.REPEAT);
						
							// Asign to background
							try {
								backgroundBox.setBackgroundDrawable(tile);

							} catch (OutOfMemoryError e) {
								Log.i(TAG, "backgroundBox.setBackgroundDrawable(tile), OutOfMemoryError: " + e.getMessage());
							}
							catch(Exception e) {
								Log.i(TAG, "backgroundBox.setBackgroundDrawable(tile), Throwable: " + e.getMessage());
							}
							
						} catch (OutOfMemoryError e) {
							Log.i(TAG, "ArticleView, new BitmapDrawable, OutOfMemoryError, " + e.getMessage());
						} catch (Resources.NotFoundException e) {
							Log.i(TAG, "ArticleView, Resources.NotFoundException, " + e.getMessage());
						}
						
					} else {
						int screenWidth = mScreen.getWidth();
						int screenHeight = mScreen.getHeight();
						// The bitmap is requested with the screen width and height as its target
						// size and set as the image, which onDestroyView later recycles.
						Bitmap bmp = Utils.decodeSampledBitmapFromResource(context.getResources(), backgroundResourceId, screenWidth, screenHeight);

						try {
							backgroundBox.setImageBitmap(bmp);
						} catch (OutOfMemoryError e) {
							Log.i(TAG, "backgroundBox.setImageBitmap(bmp), OutOfMemoryError: " + e.getMessage());
						}
						catch(Exception e) {
							Log.i(TAG, "backgroundBox.setImageBitmap(bmp), Throwable: " + e.getMessage());
						}
					}
                }
            } else {
        		// With no random background, an empty BottomRightImageView is still added, so
        		// layout always has a box to place.
        		backgroundBox = new BottomRightImageView(context);
            }
            
            // Add the background view
            addView(backgroundBox);
		}
        
        // The footer is added after the background so it draws above it.
        if (showItemFootView) {
        	addItemFootView();
        }
        
	}


	private void addItemFootView() {
		itemFootView = new ItemArticleFootView(context);
		itemFootView.setData(article);
		addView(itemFootView);
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		
		// Layout the children
		super.onLayout(changed, left, top, right, bottom);
		
	    int width =  right - left;
	    int height = bottom - top;

	    // Orientation comes from this view's own bounds; equal sides count as portrait.
	    boolean isPortrait = height >= width;
	    
	    // customLayout needs a non-zero height, so a zero-height pass places nothing.
	    if (height == 0) {
	    	return;
	    }
	    if (isPortrait) {
	    	customLayout("port", width, height);
	    } else {
        	customLayout("land", width, height);
	    }
	    
	    // Subclasses add children after the base constructor, and those would draw over the
	    // footer; bringing it to the front on each layout keeps it on top.
	    if (itemFootView != null) {
	    	itemFootView.bringToFront();
	    }
	}
	
	protected void customLayout(String portOrLand, int width, int height) {
	    
		// Example: a scaled margin of 48 and a height of 1600 give 4800 / 1600 = 3 in integer
		// division, so the fraction is 0.03; any remainder is dropped.
		int margin_bottom = com.syranix.pensamentododia.utils.Utils.getScaleInDensity(properties.getInt("container_margin_bottom"));
    	float margin_bottom_percent = ((margin_bottom * 100) / height) / 100f;
    	
    	if (backgroundBox != null) {
			// The background's height shrinks by the bottom-margin fraction while its top stays
			// where the theme puts it.
			float height_percent = (properties.getPercent(null, "backgroundBox", portOrLand, "height") - margin_bottom_percent); 
			
		    layoutWithPercents(
		    		backgroundBox, width, height, 
		    		properties.getPercent(null, "backgroundBox", portOrLand, "left"), 
		    		properties.getPercent(null, "backgroundBox", portOrLand, "top"), 
		    		properties.getPercent(null, "backgroundBox", portOrLand, "width"), 
		    		height_percent
		    		);
	    }
	    
	    if (itemFootView != null) {
    		// The footer is placed by its bottom edge. Example: bottom 1.0, margin fraction 0.03
    		// and a scaled height of 120 in 1600 give 12000 / 1600 = 7, so a height of 0.07 and a
    		// top of 0.97 - 0.07 = 0.90.
    		float foot_bottom_percent = (properties.getPercent(null, "footView", portOrLand, "bottom") - margin_bottom_percent);
    		
    		int foot_height = com.syranix.pensamentododia.utils.Utils.getScaleInDensity(properties.getInt(null, "footView", portOrLand, "height"));
	    	
	    	layoutWithPercents(itemFootView, width, height, 
	    			properties.getPercent(null, "footView", portOrLand, "left"), 
	    			foot_bottom_percent - ((foot_height * 100)/height)/100f, 
	    			properties.getPercent(null, "footView", portOrLand, "width"),
	    			((foot_height * 100)/height)/100f 
	    			);
	    }
	}	
	
	/**
	 * Fractions are of the parent size and are truncated to ints; example: width 1000 with left
	 * 0.1 and width 0.8 gives left 100 and right 900.
	 */
	protected void layoutWithPercents(View child, int parentWidth, int parentHeight, float percentLeft, float percentTop, float percentWidth, float percentHeight) {
	    int left   = (int) (parentWidth  * percentLeft);
	    int top    = (int) (parentHeight * percentTop);
	    int right  = (int) (left + (parentWidth  * percentWidth));
	    int bottom = (int) (top + (parentHeight * percentHeight));
	    
	    child.layout(left, top, right, bottom);
	}
	
	public ThemeProperties getProperties() {
		return properties;
	}
	
	public int getAdsHeightDpis() {
		return this.adsHeightDpis;
	}
	
	/**
	 * Scaled footer height for the "port" or "land" key, the same value that customLayout uses.
	 */
	public int getFootHeight(String portOrLand) {
	    	return com.syranix.pensamentododia.utils.Utils.getScaleInDensity(properties.getInt(null, "footView", portOrLand, "height"));
	}

	/**
	 * Only replaces the reference; the new values take effect at the next layout pass.
	 */
	public void setProperties(ThemeProperties properties) {
		this.properties = properties;
	}


	public void onDataChanged() {
		if (itemFootView != null) {
			itemFootView.onDataChanged(article);
		}
	}

	/**
	 * Ends the view's use: properties becomes null, so a later layout pass would throw in
	 * customLayout; call this only once the view is no longer laid out.
	 */
	public void onDestroyView() {
		Log.i(TAG, "onDestroyView()");
		
		context = null;
		article = null;
		properties = null;
		
        if (backgroundBox != null) {
	    	try {
	        	// The bitmap is recycled before the drawables are cleared; a drawable without a
	        	// bitmap shows up as the caught NullPointerException.
	        	if (backgroundBox.getDrawable() != null) {
	        		((BitmapDrawable) backgroundBox.getDrawable()).getBitmap().recycle();
	            }
	    		backgroundBox.setImageDrawable(null);
	    		backgroundBox.setBackgroundDrawable(null);
	        } catch (NullPointerException npe) {
	        	Log.i(TAG, "NullPointerException in recycle of Bitmap.");
	        }

	        backgroundBox = null;
        }
        
        if (itemFootView != null) {
        	itemFootView.onDestroyView();
        	itemFootView = null;
	    }
		
		System.gc();
		Runtime.getRuntime().gc();
	}
}
