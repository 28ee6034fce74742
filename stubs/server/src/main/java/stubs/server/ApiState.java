/*
 * Stand-in for the app maker's web API state (part of stubs/server, not of the app): users,
 * access and refresh tokens, comments per post and suggestions per app id, all kept in memory
 * for as long as the server runs.
 */
package stubs.server;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class ApiState {

    public static class User {
        public final String id;
        public final String provider;
        public final String providerUserId;
        public final String nick;
        public final String pictureUrl;

        User(String id, String provider, String providerUserId, String nick, String pictureUrl) {
            this.id = id;
            this.provider = provider;
            this.providerUserId = providerUserId;
            this.nick = nick;
            this.pictureUrl = pictureUrl;
        }
    }

    public static class Grant {
        public final User user;
        public final String accessToken;
        public final String refreshToken;
        public final long expiresIn;
        final long expiresAtMillis;

        Grant(User user, String accessToken, String refreshToken, long expiresIn, long expiresAtMillis) {
            this.user = user;
            this.accessToken = accessToken;
            this.refreshToken = refreshToken;
            this.expiresIn = expiresIn;
            this.expiresAtMillis = expiresAtMillis;
        }
    }

    public static class Comment {
        public final String id;
        public final String applicationId;
        public final String quoteId;
        public final String user;
        public final String text;
        public final String creationTime;
        public final String nick;
        public final String avatar;

        Comment(String id, String applicationId, String quoteId, String user, String text, String creationTime, String nick, String avatar) {
            this.id = id;
            this.applicationId = applicationId;
            this.quoteId = quoteId;
            this.user = user;
            this.text = text;
            this.creationTime = creationTime;
            this.nick = nick;
            this.avatar = avatar;
        }
    }

    public static class CommentsPage {
        public final List<Comment> comments;
        public final int totalPages;
        public final int totalComments;
        public final int pageSize;

        CommentsPage(List<Comment> comments, int totalPages, int totalComments, int pageSize) {
            this.comments = comments;
            this.totalPages = totalPages;
            this.totalComments = totalComments;
            this.pageSize = pageSize;
        }
    }

    private final String avatarBaseUrl;
    private final long tokenSeconds;
    private final int pageSize;
    private final SecureRandom random = new SecureRandom();

    private final Map<String, User> usersByProviderKey = new HashMap<String, User>();
    private final Map<String, User> usersById = new HashMap<String, User>();
    private final Map<String, Grant> grantsByAccessToken = new HashMap<String, Grant>();
    private final Map<String, Grant> grantsByRefreshToken = new HashMap<String, Grant>();
    /** Comments per post id, oldest first. */
    private final Map<String, List<Comment>> commentsByPost = new HashMap<String, List<Comment>>();
    /** Suggestion texts per application id, oldest first. */
    private final Map<String, List<String>> suggestionsByApp = new HashMap<String, List<String>>();
    private int nextUserId = 1;
    private int nextCommentId = 1;
    private int nextSuggestionId = 1;

    public ApiState(String avatarBaseUrl, long tokenSeconds, int pageSize) {
        this.avatarBaseUrl = avatarBaseUrl;
        this.tokenSeconds = tokenSeconds;
        this.pageSize = pageSize;
    }

    /** Finds or creates the user of that provider and provider user id, then grants new tokens. */
    public synchronized Grant login(String provider, String providerUserId) {
        String key = provider + ":" + providerUserId;
        User user = usersByProviderKey.get(key);
        if (user == null) {
            String id = String.valueOf(nextUserId++);
            user = new User(id, provider, providerUserId, "user" + providerUserId, avatarBaseUrl + id + ".png");
            usersByProviderKey.put(key, user);
            usersById.put(id, user);
        }
        return grant(user, newToken());
    }

    /**
     * A new access token for a known refresh token (the previous access token stops working), or
     * null for an unknown one.
     */
    public synchronized Grant refresh(String refreshToken) {
        Grant old = grantsByRefreshToken.get(refreshToken);
        if (old == null) {
            return null;
        }
        grantsByAccessToken.remove(old.accessToken);
        return grant(old.user, refreshToken);
    }

    /** The user of a known, unexpired access token, or null. */
    public synchronized User userForAccessToken(String accessToken) {
        Grant grant = grantsByAccessToken.get(accessToken);
        if (grant == null) {
            return null;
        }
        if (System.currentTimeMillis() >= grant.expiresAtMillis) {
            grantsByAccessToken.remove(accessToken);
            return null;
        }
        return grant.user;
    }

    public synchronized User userById(String id) {
        return usersById.get(id);
    }

    public synchronized Comment addComment(User user, String applicationId, String postId, String text) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        Comment comment = new Comment(String.valueOf(nextCommentId++), applicationId, postId, user.id, text,
                format.format(new Date()), user.nick, user.pictureUrl);
        List<Comment> comments = commentsByPost.get(postId);
        if (comments == null) {
            comments = new ArrayList<Comment>();
            commentsByPost.put(postId, comments);
        }
        comments.add(comment);
        return comment;
    }

    /**
     * Page (1-based) of the post's comments, newest first. There is always at least one page, so
     * page 1 of a post without comments is its last page.
     */
    public synchronized CommentsPage listComments(String postId, int page) {
        List<Comment> all = commentsByPost.get(postId);
        int total = all == null ? 0 : all.size();
        int totalPages = Math.max(1, (total + pageSize - 1) / pageSize);
        List<Comment> pageComments = new ArrayList<Comment>();
        int from = (page - 1) * pageSize;
        for (int i = from; i < from + pageSize && i < total; i++) {
            pageComments.add(all.get(total - 1 - i));
        }
        return new CommentsPage(pageComments, totalPages, total, pageSize);
    }

    /** Stores the suggestion for its app id and answers its id. */
    public synchronized String addSuggestion(String applicationId, String text) {
        List<String> suggestions = suggestionsByApp.get(applicationId);
        if (suggestions == null) {
            suggestions = new ArrayList<String>();
            suggestionsByApp.put(applicationId, suggestions);
        }
        suggestions.add(text);
        return String.valueOf(nextSuggestionId++);
    }

    /** The suggestion texts stored for the app id, oldest first (empty when none). */
    public synchronized List<String> suggestions(String applicationId) {
        List<String> suggestions = suggestionsByApp.get(applicationId);
        return suggestions == null ? new ArrayList<String>() : new ArrayList<String>(suggestions);
    }

    private Grant grant(User user, String refreshToken) {
        Grant grant = new Grant(user, newToken(), refreshToken, tokenSeconds,
                System.currentTimeMillis() + tokenSeconds * 1000L);
        grantsByAccessToken.put(grant.accessToken, grant);
        grantsByRefreshToken.put(refreshToken, grant);
        return grant;
    }

    private String newToken() {
        byte[] bytes = new byte[20];
        random.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
