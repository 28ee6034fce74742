/*
 * Holds one quote entry from the update payload, with its text, image links, tags and contributor
 * details.
 */
package com.syranix.pensamentododia.io.model;

public class UpdateQuotesDetails {
    public String text;
    public String imageUrl;
    public String id;
    public String updateTime;
    public int contributorState;
    public String author;
    public String source;
    public String imagePostUrl;
    public String thumbUrl;
    public String applicationId;
    public String[] tags;
    public String type;
    public String category;
    public String order;
    public String contributor;
    public String contributorAvatar;
    public String contributorNick;
    public String contributorSource;


    /**
     * Sets every String field to an empty string. contributorState and tags are left alone, so on
     * a new object they stay 0 and null.
     */
    public void init() {
        text = "";
        imageUrl = "";
        id = "";
        updateTime = "";
        author = "";
        source = "";
        applicationId = "";
        type = "";
        category = "";
        order = "";
        imagePostUrl = "";
        thumbUrl = "";
        contributor = "";
        contributorAvatar = "";
        contributorNick = "";
        contributorSource = "";
    }
}
