package com.syranix.pensamentododia.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syranix.pensamentododia.R;

/**
 * One row of the navigation drawer: an icon followed by a title. The inner views come from
 * navdrawer_item_view, attached directly to this view.
 */
@SuppressLint("NewApi")
public class NavDrawerItemView extends LinearLayout {

    public NavDrawerItemView(Context context) {
        this(context, null);
    }

    public NavDrawerItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setOrientation(HORIZONTAL);
        LayoutInflater.from(context).inflate(R.layout.navdrawer_item_view, this, true);
    }

    /**
     * The icon is a resource id (a colour such as android.R.color.transparent works too). A null
     * title clears the text.
     */
    public void setContent(int iconResId, String title) {
        final ImageView iconView = (ImageView) findViewById(R.id.icon);
        final TextView titleTextView = (TextView) findViewById(R.id.title);
        iconView.setImageResource(iconResId);
        titleTextView.setText(title);
    }
}
