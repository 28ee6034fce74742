package com.syranix.pensamentododia.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.syranix.pensamentododia.R;
import com.syranix.pensamentododia.adapters.AboutFreqAdapter;
import com.syranix.pensamentododia.app.StandAloneApp;
import com.syranix.pensamentododia.interfaces.AboutFreqAdapterListener;
import com.syranix.pensamentododia.interfaces.AboutFreqFragmentListener;
import com.syranix.pensamentododia.model.notifications.Frequency;
import com.syranix.pensamentododia.model.notifications.Notifications;

import java.util.ArrayList;
import java.util.List;

/**
 * The list of notification frequencies, with the actual one checked. A tap on a row makes that
 * frequency the actual one (stored at once) and then tells the listener.
 */
public class AboutFreqFragment extends Fragment implements AboutFreqAdapterListener {

    private AboutFreqFragmentListener mListener = null;
    private List<Frequency> mFrequencies;

    public void setAboutFreqFragmentListener(AboutFreqFragmentListener listener) {
        mListener = listener;
    }

    /**
     * Clears the listener only if it is the one set.
     */
    public void releaseAboutFreqFragmentListener(AboutFreqFragmentListener listener) {
        if (mListener != null && mListener == listener) {
            mListener = null;
        }
    }

    /**
     * A fragment restored by the FragmentManager (e.g. after a rotation) gets no setter call, so
     * the activity becomes the listener here when it implements the interface.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (mListener == null && context instanceof AboutFreqFragmentListener) {
            mListener = (AboutFreqFragmentListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Do not keep the activity past its life; the next onAttach sets the new one.
        mListener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.about_freq_list, container, false);

        Notifications notifications = StandAloneApp.getInstance().getNotifications();
        mFrequencies = new ArrayList<Frequency>(notifications.getFrequencies());
        AboutFreqAdapter adapter = new AboutFreqAdapter(getActivity(), mFrequencies,
                notifications.getActualFrequency());
        adapter.setAboutFreqAdapterListener(this);

        ListView freqList = (ListView) view.findViewById(R.id.freq_list);
        freqList.setAdapter(adapter);

        return view;
    }

    /**
     * checked is the row's state after the tap. There is no "no frequency" choice, so a tap on
     * the row already checked keeps that frequency: either way the tapped one becomes the actual
     * frequency.
     */
    @Override
    public void onItemAboutFreqClicked(int position, boolean checked) {
        // Stored before the listener runs: it reads the actual frequency right away.
        StandAloneApp.getInstance().getNotifications().setActualFrequency(mFrequencies.get(position));
        if (mListener != null) {
            mListener.onListFreqItemClicked();
        }
    }
}
