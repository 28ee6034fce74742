/*
 * Holds the app-wide theme as static state. setActiveTheme records a theme name and loads its
 * properties file from the assets, and getArticleView builds the view for an article's type,
 * handing it whatever properties are loaded at that moment. Because the properties are shared
 * static state, setActiveTheme must run before views are built, or the views receive null
 * properties.
 */
package com.syranix.pensamentododia.themes;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;

import com.syranix.pensamentododia.views.ArticleView;
import com.syranix.pensamentododia.views.ImageArticleView;
import com.syranix.pensamentododia.views.TextArticleView;
import com.syranix.pensamentododia.views.YoutubeVideoArticleView;
import com.syranix.quotes.shared.model.Article;
import com.syranix.quotes.shared.themes.ThemeProperties;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public class ThemeFactory {

    /**
     * Name passed to the last setActiveTheme call; it stays as given even when loading falls back
     * to the light file.
     */
    private static String activeTheme;
    /**
     * Shared by every view that getArticleView builds; null until a theme file has been opened.
     */
    private static ThemeProperties themeProperties;
    
    public static String getActiveTheme() {
        return activeTheme;
    }

    public static void setActiveTheme(Context context, String newTheme) {

        // The name is stored before loading because loadPropertiesForActiveTheme loads nothing
        // while activeTheme is null; passing null therefore leaves the previous properties in
        // place.
        ThemeFactory.activeTheme = newTheme;
        loadPropertiesForActiveTheme(context, newTheme);
    }

    public static ArticleView getArticleView(Context context, Article article, boolean showItemFootView, int adsHeightDpis) {
        ArticleView view;
        // Type "Y" gives a YouTube video view, "I" an image view, and any other value, null
        // included, a text view; calling equals on the literal avoids a null check.
        if ("Y".equals(article.getType())) {
        	view = new YoutubeVideoArticleView(context, article, themeProperties, showItemFootView, adsHeightDpis);
        } else if ("I".equals(article.getType())) {
        	view = new ImageArticleView(context, article, themeProperties, showItemFootView, adsHeightDpis);
        } else {
        	view = new TextArticleView(context, article, themeProperties, showItemFootView, adsHeightDpis);
        }
        return view;
    }

    public static ThemeProperties getActiveThemeProperties() {
        return themeProperties;
    }

    private static void loadPropertiesForActiveTheme(final Context context, String theme) {
        
    	if (activeTheme != null) {
    		
    		Resources resources = context.getResources();
            AssetManager assetManager = resources.getAssets();
            // Example: theme "Dark" opens theme_dark.properties; Locale.ENGLISH keeps the
            // lowercasing independent of the device locale.
            String themePropsFilename = "theme_" + theme.toLowerCase(Locale.ENGLISH) + ".properties";
            try (InputStream inputStream = assetManager.open(themePropsFilename)) {
                // The new object is assigned before load, so a read error during load leaves a
                // new, possibly partial set, while a failure to open keeps the old set.
                themeProperties = new ThemeProperties();
                themeProperties.load(inputStream);
                System.out.println("The theme properties are now loaded");
                System.out.println("properties: " + themeProperties);
                
            } catch (IOException e) {
                System.err.println("Failed to open theme property file: " + themePropsFilename + " falling back to light");
                e.printStackTrace();
            	// Retries once with "LIGHT", which maps to theme_light.properties; if that file
            	// also fails, this check stops the recursion.
            	if (!themePropsFilename.equals("theme_light.properties")) {
            		loadPropertiesForActiveTheme(context, "LIGHT");
            	}
            }
        }
    }

}
