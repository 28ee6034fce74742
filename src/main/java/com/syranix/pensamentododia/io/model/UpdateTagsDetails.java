/*
 * Holds one quote-to-tag link by ids; init sets all three fields to empty strings.
 */
package com.syranix.pensamentododia.io.model;

public class UpdateTagsDetails {
    public String application_id;
    public String quote_id;
    public String tag;

    public void init() {
        application_id = "";
        quote_id = "";
        tag = "";
    }
}
