/*
 * Holds one application's configuration from the update payload as public strings that Gson fills.
 */
package com.syranix.pensamentododia.io.model;

public class UpdateAppDetails {

    public String bundleId;
    public String bundleDisplay;
    public String applicationType;
    public String applicationTitle;
    public String facebookId;
    public String photoSet;
    public String iconSet;
    public String imageLayout;
    public String theme;
    public String backgroundSet;
    public String applicationId;
    public String locale;
    public String keywords;
    public String hashtag;
    public String canvasurl;
    public String action;
    public String article;
    public String item;
    public String api_key;
    public String api_secret;
    public String friendlyUrlName;

    /**
     * Sets twenty of the string fields to empty strings, so reading them gives "" rather than
     * null. applicationId is not among them and keeps whatever value it already had.
     */
    public void init() {
        locale = "";
        applicationTitle = "";
        applicationType = "";
        imageLayout = "";
        facebookId = "";
        canvasurl = "";
        action = "";
        api_key = "";
        api_secret = "";
        hashtag = "";
        photoSet = "";
        iconSet = "";
        article = "";
        item = "";
        keywords = "";
        bundleDisplay = "";
        bundleId = "";
        theme = "";
        backgroundSet = "";
        friendlyUrlName = "";
    }

}
