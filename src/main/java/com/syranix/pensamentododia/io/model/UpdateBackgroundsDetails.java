/*
 * Holds one background's set name and path; init sets both to empty strings.
 */
package com.syranix.pensamentododia.io.model;

public class UpdateBackgroundsDetails {
    public String setName;
    public String path;

    public void init() {
        setName = "";
        path = "";
    }
}
