/*
 * Holds one answer entry from the update payload; init sets all six string fields to empty
 * strings.
 */
package com.syranix.pensamentododia.io.model;

public class UpdateAnswersDetails {
    public String source;
    public String text;
    public String imageUrl;
    public String id;
    public String author;
    public String quoteId;

    public void init() {
        text = "";
        imageUrl = "";
        id = "";
        author = "";
        source = "";
        quoteId = "";
    }
}
