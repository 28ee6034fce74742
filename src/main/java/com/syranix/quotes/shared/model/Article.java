package com.syranix.quotes.shared.model;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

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
     * appended to the copy do not show up in the original; comments never loaded stay null.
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

    /** The YouTube video id of a "Y" article: the "v" parameter of its watch URL. */
    public String getYTVideoId() {
        return Uri.parse(mediaUrl).getQueryParameter("v");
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

    /** The last segment of a URL or file path without its extension; "" for none. */
    static String toResourceName(String path) {
        if (!notEmpty(path)) {
            return "";
        }
        String name = path.substring(path.lastIndexOf('/') + 1);
        return name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name;
    }

    static boolean notEmpty(String s) {
        return s != null && s.trim().length() > 0;
    }
}
