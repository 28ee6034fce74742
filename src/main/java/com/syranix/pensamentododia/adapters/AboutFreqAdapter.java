/*
 * Builds one list row per Frequency, showing a label looked up by string-resource name and a
 * checkbox that starts checked when the row's frequency id matches the one given at construction.
 * A click on the checkbox and a click anywhere else on the row both report the row position and
 * its new checked state to an optional listener. The listener is set after construction and may be
 * null, in which case clicks only change the checkbox.
 */
package com.syranix.pensamentododia.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.syranix.pensamentododia.R;
import com.syranix.pensamentododia.interfaces.AboutFreqAdapterListener;
import com.syranix.pensamentododia.model.notifications.Frequency;

import java.util.List;

public class AboutFreqAdapter extends ArrayAdapter<Frequency> {

    private Context mContext;
    private AboutFreqAdapterListener mListener;
    /**
     * It must be non-null, because isActualFreq reads its freqId for every row.
     */
    private Frequency actualFreq;


    public AboutFreqAdapter(Context context, List<Frequency> freqs, Frequency actualFreq) {
        super(context, 0, freqs);
        mContext = context;
        this.actualFreq = actualFreq;
    }

    public void setAboutFreqAdapterListener(AboutFreqAdapterListener mAboutFreqAdapterListener) {
        mListener = mAboutFreqAdapterListener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Frequency aFrequency = getItem(position);

        // A fresh row is inflated on every call, so each row's listeners capture only their own
        // position and checkbox.
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View itemView = inflater.inflate(R.layout.about_freq_item, parent, false);

        TextView textFreqItem = (TextView) itemView.findViewById(R.id.textFreqItem);
        // getIdentifier returns 0 when no string has the Frequency's name, and getString(0) then
        // throws Resources.NotFoundException.
        int strId = mContext.getResources().getIdentifier(aFrequency.string, "string", mContext.getPackageName());
        textFreqItem.setText(mContext.getResources().getString(strId));

        final CheckBox checkboxFreqItem = (CheckBox) itemView.findViewById(R.id.checkboxFreqItem);
        // Only the checked case is set, which is enough because a newly inflated checkbox starts
        // unchecked.
        if (isActualFreq(aFrequency)) {
            checkboxFreqItem.setChecked(true);
        }
        checkboxFreqItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onItemAboutFreqClicked(position, ((CheckBox) v).isChecked());
                }
            }
        });

        // to handle the case where the user clicks anywhere on the item
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A row click does not reach the checkbox, so it is toggled here first, and the
                // listener then receives the state after the click, just as the checkbox's own
                // click handler does.
                checkboxFreqItem.toggle(); // toggle the checkbox
                if (mListener != null) {
                    mListener.onItemAboutFreqClicked(position, checkboxFreqItem.isChecked());
                }
            }
        });

        return itemView;
    }

    private boolean isActualFreq(Frequency aFreq) {
        return (aFreq.freqId == actualFreq.freqId);
    }

    static class ViewHolder {
        View view;
    }
}
