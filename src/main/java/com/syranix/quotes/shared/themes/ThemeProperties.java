package com.syranix.quotes.shared.themes;

import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;

import java.util.Locale;
import java.util.Properties;

/**
 * The properties of a theme, loaded from a theme_&lt;name&gt;.properties asset.
 *
 * Layout keys have four parts: &lt;prefix&gt;__&lt;box&gt;_&lt;orientation&gt;_&lt;attr&gt;, for
 * instance text__textBox_port_width, or &lt;box&gt;_&lt;orientation&gt;_&lt;attr&gt; when there is
 * no prefix, for instance footView_land_height. Other keys are read whole.
 *
 * Values: percents are fractions of the parent (0.5 is half); ints are whole numbers; colors are
 * what android.graphics.Color.parseColor reads (#RRGGBB, #AARRGGBB or a color name); gravities are
 * names from left, center, center_vertical, joined by '|'.
 *
 * A missing or unreadable value gives a default, so a theme file that lacks a key still lays out:
 * 0 for percents and ints, Color.WHITE for colors, Gravity.CENTER for gravities and null for
 * strings. Unreadable values are logged.
 */
public class ThemeProperties extends Properties {

    private static final String TAG = "ThemeProperties";

    private static final float DEFAULT_PERCENT = 0f;
    private static final int DEFAULT_INT = 0;
    private static final int DEFAULT_COLOR = Color.WHITE;
    private static final int DEFAULT_GRAVITY = Gravity.CENTER;

    public ThemeProperties() {
        super();
    }

    /**
     * A fraction of the parent (0.5 is half); 0 when missing.
     *
     * @param prefix the article kind ("text", "img", "yvid"), or null for the common boxes.
     * @param box    the box, e.g. "textBox".
     * @param orient "port" or "land".
     * @param attr   e.g. "width", "paddtop".
     */
    public float getPercent(String prefix, String box, String orient, String attr) {
        String key = getKey(prefix, box, orient, attr);
        String value = getString(key);
        if (value == null || value.length() == 0) {
            return DEFAULT_PERCENT;
        }
        try {
            return Float.parseFloat(value);
        } catch (NumberFormatException e) {
            Log.w(TAG, "Not a number for " + key + ": " + value);
            return DEFAULT_PERCENT;
        }
    }

    /**
     * A whole number; 0 when missing.
     */
    public int getInt(String key) {
        String value = getString(key);
        if (value == null || value.length() == 0) {
            return DEFAULT_INT;
        }
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            Log.w(TAG, "Not a number for " + key + ": " + value);
            return DEFAULT_INT;
        }
    }

    /**
     * A whole number of a layout key; 0 when missing.
     */
    public int getInt(String prefix, String box, String orient, String attr) {
        return getInt(getKey(prefix, box, orient, attr));
    }

    /**
     * An android.view.Gravity value of a layout key; Gravity.CENTER when missing or unreadable.
     */
    public int getGravity(String prefix, String box, String orient, String attr) {
        String key = getKey(prefix, box, orient, attr);
        String value = getString(key);
        if (value == null || value.length() == 0) {
            return DEFAULT_GRAVITY;
        }
        int gravity = 0;
        for (String part : value.split("\\|")) {
            int flag = gravityFlag(part.trim().toLowerCase(Locale.ENGLISH));
            if (flag == 0) {
                Log.w(TAG, "Unknown gravity for " + key + ": " + value);
                return DEFAULT_GRAVITY;
            }
            gravity |= flag;
        }
        return gravity;
    }

    /**
     * An ARGB color; Color.WHITE when missing or unreadable.
     */
    public int getColor(String key) {
        String value = getString(key);
        if (value == null || value.length() == 0) {
            return DEFAULT_COLOR;
        }
        try {
            return Color.parseColor(value);
        } catch (IllegalArgumentException e) {
            Log.w(TAG, "Not a color for " + key + ": " + value);
            return DEFAULT_COLOR;
        }
    }

    /**
     * The value, without surrounding spaces; null when missing.
     */
    public String getString(String key) {
        String value = getProperty(key);
        return (value != null) ? value.trim() : null;
    }

    private static String getKey(String prefix, String box, String orient, String attr) {
        String key = box + "_" + orient + "_" + attr;
        return (prefix == null) ? key : prefix + "__" + key;
    }

    private static int gravityFlag(String name) {
        switch (name) {
            case "left":
                return Gravity.LEFT;
            case "center":
                return Gravity.CENTER;
            case "center_vertical":
                return Gravity.CENTER_VERTICAL;
            default:
                return 0;
        }
    }
}
