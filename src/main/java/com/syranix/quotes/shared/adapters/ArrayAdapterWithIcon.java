package com.syranix.quotes.shared.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.syranix.pensamentododia.R;

/**
 * A list of texts, each with an icon on its left; row i shows items[i] and icons[i]. Made for
 * dialogs built with AlertDialog.Builder.setAdapter. Rows use the layout select_dialog_item_icon,
 * whose TextView text1 gets the icon as its left compound drawable.
 */
public class ArrayAdapterWithIcon extends ArrayAdapter<String> {

    private final Integer[] mIcons;

    /**
     * @param items the row texts.
     * @param icons the drawable resource of each row's icon, in the same order; a missing or null
     *              entry leaves that row without an icon.
     */
    public ArrayAdapterWithIcon(Context context, String[] items, Integer[] icons) {
        super(context, R.layout.select_dialog_item_icon, R.id.text1, items);
        mIcons = icons;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        TextView textView = (TextView) view.findViewById(R.id.text1);

        int icon = 0;
        if (mIcons != null && position < mIcons.length && mIcons[position] != null) {
            icon = mIcons[position];
        }
        // The space between icon and text is the row layout's drawablePadding.
        textView.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
        return view;
    }
}
