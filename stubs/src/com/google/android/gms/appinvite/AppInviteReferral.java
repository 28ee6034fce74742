/*
 * Stand-in for Google Play services' AppInviteReferral (play-services-appinvite), written for this
 * build: the only served version needs AndroidX, which cannot join the support library used here.
 * A referral is an intent carrying an invitation id or a deep link in the extras below.
 */
package com.google.android.gms.appinvite;

import android.content.Intent;

public final class AppInviteReferral {

    public static final String EXTRA_INVITATION_ID = "com.google.android.gms.appinvite.INVITATION_ID";
    public static final String EXTRA_DEEP_LINK = "com.google.android.gms.appinvite.DEEP_LINK";

    private AppInviteReferral() {
    }

    public static boolean hasReferral(Intent referralIntent) {
        return referralIntent != null
                && (referralIntent.getStringExtra(EXTRA_INVITATION_ID) != null
                || referralIntent.getStringExtra(EXTRA_DEEP_LINK) != null);
    }
}
