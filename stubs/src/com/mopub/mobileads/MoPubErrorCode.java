/*
 * Stand-in for MoPub's MoPubErrorCode (mopub-sdk 4.x), written for this build: the reason the
 * stand-in ad views give for having no ad.
 */
package com.mopub.mobileads;

public enum MoPubErrorCode {
    NO_FILL("No ads found.");

    private final String message;

    MoPubErrorCode(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
