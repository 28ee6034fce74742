/*
 * Stand-in for MoPub's MoPubErrorCode (mopub-sdk 4.x), written for this build: the reasons the
 * stand-in ad views give for having no ad.
 */
package com.mopub.mobileads;

public enum MoPubErrorCode {
    NO_FILL("No ads found."),
    MISSING_AD_UNIT_ID("Unable to serve ad due to missing or invalid ad unit ID.");

    private final String message;

    MoPubErrorCode(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
