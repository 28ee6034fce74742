package com.syranix.pensamentododia.fragments;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import com.syranix.pensamentododia.app.StandAloneApp;
import com.syranix.pensamentododia.interfaces.AboutTimeDialogFragmentListener;
import com.syranix.pensamentododia.model.notifications.Notifications;

/**
 * Time picker for the notification time, preset to the stored one. A chosen time is stored and
 * then the listener is told; it reads the new time itself.
 */
public class AboutTimeDialogFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

    private AboutTimeDialogFragmentListener mListener = null;

    public void setAboutTimeDialogFragmentListener(AboutTimeDialogFragmentListener listener) {
        mListener = listener;
    }

    /**
     * A dialog restored by the FragmentManager (e.g. after a rotation) gets no setter call, so the
     * activity becomes the listener here when it implements the interface.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (mListener == null && context instanceof AboutTimeDialogFragmentListener) {
            mListener = (AboutTimeDialogFragmentListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Notifications notifications = StandAloneApp.getInstance().getNotifications();
        return new TimePickerDialog(getActivity(), this, notifications.getActualHour(),
                notifications.getActualMinute(), DateFormat.is24HourFormat(getActivity()));
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        StandAloneApp.getInstance().getNotifications().setActualTime(hourOfDay, minute);
        if (mListener != null) {
            mListener.onTimeChanged();
        }
    }
}
