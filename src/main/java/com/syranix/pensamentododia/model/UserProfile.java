/*
 * Holds a user's id, nick and picture URL; NO_ID is the string "-1".
 */
package com.syranix.pensamentododia.model;

public class UserProfile {
    public static final String NO_ID = "-1";
    public String id;
    public String nick;
    public String pictureUrl;
}
