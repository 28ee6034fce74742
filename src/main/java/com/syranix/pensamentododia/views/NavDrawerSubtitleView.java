/*
 * Horizontal row for the navigation drawer that inflates its own layout and shows a subtitle
 * string in its title TextView.
 */
package com.syranix.pensamentododia.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syranix.pensamentododia.R;

@SuppressLint("NewApi")
public class NavDrawerSubtitleView  extends LinearLayout {
    
    public NavDrawerSubtitleView(Context context) {
        // Delegates so that both constructors set the orientation and inflate the layout.
        this(context, null);
    }
    
    
    public NavDrawerSubtitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        setOrientation(HORIZONTAL);
        LayoutInflater.from(context).inflate(R.layout.navdrawer_subtitle_view, this, true);
    }

	public void setContent(String subtitle) {
        // The TextView is looked up on each call rather than kept in a field.
        final TextView titleTextView = (TextView) findViewById(R.id.title);
        titleTextView.setText(subtitle);
    }
}
