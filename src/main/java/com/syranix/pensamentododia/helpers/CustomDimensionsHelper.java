package com.syranix.pensamentododia.helpers;

import com.syranix.pensamentododia.Constants;
import com.syranix.pensamentododia.app.StandAloneApp;
import com.syranix.pensamentododia.app.UserSession;
import com.google.android.gms.analytics.Tracker;

/**
 * Puts the user's login state and id on the analytics tracker as custom dimensions. They are set
 * on the tracker itself ("&cd" + index), so every hit sent afterwards carries them; callers send
 * no hit of their own right after.
 */
public class CustomDimensionsHelper {

    private static CustomDimensionsHelper myCustomDimensionsHelper = null;

    public static synchronized CustomDimensionsHelper getInstance() {
        if (myCustomDimensionsHelper == null) {
            myCustomDimensionsHelper = new CustomDimensionsHelper();
        }
        return myCustomDimensionsHelper;
    }

    private CustomDimensionsHelper() {
    }

    /**
     * Opened session: state "Logged" and the user id. Otherwise: state "Anonymous" and an empty
     * user id, so a previous user's id does not stay on later hits.
     */
    public void setUserCustomDimensions() {
        Tracker tracker = StandAloneApp.getInstance().getTrackerHelper().getTracker();
        UserSession session = StandAloneApp.getUserSession();

        if (session.isOpened()) {
            tracker.set("&cd" + Constants.PDD_CUSTOM_DIMENSION_USER_STATE_IDX,
                    Constants.PDD_CUSTOM_DIMENSION_USER_STATE_LOGIN);
            tracker.set("&cd" + Constants.PDD_CUSTOM_DIMENSION_USER_ID_IDX, session.getUserId());
        } else {
            tracker.set("&cd" + Constants.PDD_CUSTOM_DIMENSION_USER_STATE_IDX,
                    Constants.PDD_CUSTOM_DIMENSION_USER_STATE_NO_LOGIN);
            tracker.set("&cd" + Constants.PDD_CUSTOM_DIMENSION_USER_ID_IDX, "");
        }
    }
}
