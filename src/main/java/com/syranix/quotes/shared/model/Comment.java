package com.syranix.quotes.shared.model;

/**
 * One reader comment on an article, as the comments web API returns it. The text may hold HTML.
 */
public class Comment {

    private final String id;
    private final String text;
    private final String nick;
    private final String avatar;

    public Comment(String id, String applicationId, String quoteId, String user, String text,
                   String creationTime, String nick, String avatar) {
        this.id = id;
        this.text = text;
        this.nick = nick;
        this.avatar = avatar;
    }

    public String getText() {
        return text;
    }

    public String getNick() {
        return nick;
    }

    /**
     * The avatar URL, or null when the commenter has none.
     */
    public String getAvatar() {
        return (avatar == null || avatar.trim().length() == 0) ? null : avatar;
    }
}
