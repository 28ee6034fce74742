package com.syranix.quotes.shared.model;

/**
 * The reader who contributed an article: the id the server knows them by, the nick shown under the
 * article and an avatar URL.
 */
public class Contributor {

    private final String id;
    private final String nick;
    private final String avatar;

    public Contributor(String id, String nick, String avatar, String source) {
        this.id = id;
        this.nick = nick;
        this.avatar = avatar;
    }

    public String getId() {
        return id;
    }

    public String getNick() {
        return nick;
    }

    public String getAvatar() {
        return avatar;
    }

    public boolean hasNick() {
        return nick != null && nick.trim().length() > 0;
    }

    public boolean hasAvatar() {
        return avatar != null && avatar.trim().length() > 0;
    }
}
