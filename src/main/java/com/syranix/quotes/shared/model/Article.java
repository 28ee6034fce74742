package com.syranix.quotes.shared.model;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * One entry of a collection: a text ("T"), an image ("I") or a YouTube video ("Y") with an optional
 * caption. Any other type, null included, is shown as text.
 *
 * The update time is the server's "updateTime", in epoch seconds kept as a String; it is also the
 * value of the last-read pointer. Comments are loaded page by page from the web API: a null list
 * means they were never loaded.
 */
public class Article {

    public static final String TYPE_IMAGE = "I";
    public static final String TYPE_YOUTUBE = "Y";

    /** What a YouTube video id looks like when it is given on its own. */
    private static final Pattern YT_ID = Pattern.compile("[A-Za-z0-9_-]{6,}");

    private String id;
    private String text;
    private String type;
    private String mediaUrl;
    private String imagePostUrl;
    private String thumbUrl;
    private String updateTime;
    private String author;
    private String source;
    private List<String> tags = new ArrayList<String>();
    private Contributor contributor;
    private Collection collection;

    private List<Comment> comments = null;
    private int commentsCount = 0;
    private long timeLastUpdateComments = 0;

    public Article() {
    }

    /**
     * Copies every field. The copy gets its own comments list holding the same comments, so pages
     * appended to the copy do not show up in the original.
     */
    public Article(Article other) {
        this.id = other.id;
        this.text = other.text;
        this.type = other.type;
        this.mediaUrl = other.mediaUrl;
        this.imagePostUrl = other.imagePostUrl;
        this.thumbUrl = other.thumbUrl;
        this.updateTime = other.updateTime;
        this.author = other.author;
        this.source = other.source;
        this.tags = new ArrayList<String>(other.tags);
        this.contributor = other.contributor;
        this.collection = other.collection;
        this.comments = (other.comments == null) ? null : new ArrayList<Comment>(other.comments);
        this.commentsCount = other.commentsCount;
        this.timeLastUpdateComments = other.timeLastUpdateComments;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /** The plain text, as used for sharing. */
    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * The text as shown on the article page: the text, then a line with the author and the source
     * when they are known.
     */
    public CharSequence getFormattedText() {
        StringBuilder sb = new StringBuilder(text == null ? "" : text.trim());
        String credit = "";
        if (notEmpty(author)) {
            credit = author.trim();
        }
        if (notEmpty(source)) {
            credit = credit.length() > 0 ? credit + ", " + source.trim() : source.trim();
        }
        if (credit.length() > 0) {
            if (sb.length() > 0) {
                sb.append("\n\n");
            }
            sb.append("\u2014 ").append(credit);
        }
        return sb.toString();
    }

    public boolean hasText() {
        return notEmpty(text);
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isImage() {
        return TYPE_IMAGE.equals(type);
    }

    /** The image (or video) URL; null when the article has none. */
    public String getMediaUrl() {
        return notEmpty(mediaUrl) ? mediaUrl : null;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    /**
     * The name of the drawable in the collection's bundle that holds this article's image: the last
     * segment of the media URL without its extension. "" when there is no media.
     */
    public String getMediaResourceName() {
        return toResourceName(mediaUrl);
    }

    /**
     * The YouTube video id of a "Y" article, taken from its media URL: the "v" parameter of a watch
     * URL, the last path segment of a youtu.be, /embed/ or /v/ URL, or the media value itself when it
     * is a bare id. Null when the article is not a video or no id can be found.
     */
    public String getYTVideoId() {
        if (!TYPE_YOUTUBE.equals(type) || !notEmpty(mediaUrl)) {
            return null;
        }
        String media = mediaUrl.trim();
        if (!media.contains("/") && !media.contains("?")) {
            return YT_ID.matcher(media).matches() ? media : null;
        }
        try {
            Uri uri = Uri.parse(media);
            String v = uri.isHierarchical() ? uri.getQueryParameter("v") : null;
            if (notEmpty(v)) {
                return v;
            }
            String last = uri.getLastPathSegment();
            if (notEmpty(last) && YT_ID.matcher(last).matches() && !"watch".equals(last)) {
                return last;
            }
        } catch (RuntimeException e) {
            // Not a URL the parser accepts: there is no id to give.
        }
        return null;
    }

    public String getImagePostUrl() {
        return notEmpty(imagePostUrl) ? imagePostUrl : null;
    }

    public void setImagePostUrl(String imagePostUrl) {
        this.imagePostUrl = imagePostUrl;
    }

    public String getThumbUrl() {
        return notEmpty(thumbUrl) ? thumbUrl : null;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    /** Epoch seconds as a String; the last-read pointer value. */
    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public List<String> getTags() {
        return tags;
    }

    public void setTags(List<String> tags) {
        this.tags = (tags == null) ? new ArrayList<String>() : new ArrayList<String>(tags);
    }

    /** The contributor, or null for an article nobody contributed. */
    public Contributor getContributor() {
        return contributor;
    }

    public void setContributor(Contributor contributor) {
        this.contributor = contributor;
    }

    public Collection getCollection() {
        return collection;
    }

    public void setCollection(Collection collection) {
        this.collection = collection;
    }

    /** The loaded comments; null while they were never loaded. */
    public List<Comment> getComments() {
        return comments;
    }

    /** Leaves the comments loaded and empty. */
    public void setNoComments() {
        comments = new ArrayList<Comment>();
    }

    public void addAllComments(List<Comment> newComments) {
        if (comments == null) {
            comments = new ArrayList<Comment>();
        }
        if (newComments != null) {
            comments.addAll(newComments);
        }
    }

    /** The number of comments the server holds, which can exceed the number loaded. */
    public int getCommentsCount() {
        return commentsCount;
    }

    public void setCommentsCount(int commentsCount) {
        this.commentsCount = commentsCount;
    }

    /** When the comments were last fetched, in ms; 0 means never. */
    public long getTimeLastUpdateComments() {
        return timeLastUpdateComments;
    }

    public void setTimeLastUpdateComments(long timeLastUpdateComments) {
        this.timeLastUpdateComments = timeLastUpdateComments;
    }

    /**
     * Turns a URL or file path into a drawable name: its last segment, without extension or query,
     * lowercased, with every character a resource name cannot hold replaced by '_'.
     */
    static String toResourceName(String path) {
        if (!notEmpty(path)) {
            return "";
        }
        String name = path.trim();
        int cut = name.indexOf('?');
        if (cut >= 0) {
            name = name.substring(0, cut);
        }
        cut = name.indexOf('#');
        if (cut >= 0) {
            name = name.substring(0, cut);
        }
        while (name.endsWith("/")) {
            name = name.substring(0, name.length() - 1);
        }
        name = name.substring(name.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        if (dot > 0) {
            name = name.substring(0, dot);
        }
        return name.toLowerCase(Locale.ENGLISH).replaceAll("[^a-z0-9_]", "_");
    }

    static boolean notEmpty(String s) {
        return s != null && s.trim().length() > 0;
    }
}
