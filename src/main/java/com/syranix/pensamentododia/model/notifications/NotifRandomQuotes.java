package com.syranix.pensamentododia.model.notifications;

import android.app.Activity;

import com.syranix.pensamentododia.app.StandAloneApp;
import com.syranix.pensamentododia.screens.RandomQuotesStandAlone;
import com.syranix.quotes.shared.model.Article;

/**
 * A snapshot of one article to be posted as a notification. Only plain String fields are kept, so
 * Gson can store it in the preferences; the icon and the target screen are derived, not stored.
 */
public class NotifRandomQuotes {

    private String articleId;
    private String articleType;
    private String title;
    private String text;
    private String mediaResName;
    private String mediaUrl;
    private String thumbUrl;

    /** For Gson. */
    private NotifRandomQuotes() {
    }

    /**
     * title is shown as the notification title (the article's author, or the app name when the
     * article has none).
     */
    public NotifRandomQuotes(Article article, String title) {
        this.articleId = article.getId();
        this.articleType = article.getType();
        this.title = title;
        this.text = article.getText();
        this.mediaResName = article.getMediaResourceName();
        this.mediaUrl = article.getMediaUrl();
        this.thumbUrl = article.getThumbUrl();
    }

    /**
     * Valid means there is an article to open and something to show: text or an image.
     */
    public static boolean isANotifValid(NotifRandomQuotes notif) {
        if (notif == null || notif.articleId == null || notif.articleId.equals("")) {
            return false;
        }
        return !isEmpty(notif.text) || !isEmpty(notif.mediaUrl) || !isEmpty(notif.mediaResName);
    }

    private static boolean isEmpty(String value) {
        return value == null || value.equals("");
    }

    public String getArticleId() {
        return articleId;
    }

    public String getArticleType() {
        return articleType;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getMediaResName() {
        return mediaResName;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public int getResIconId() {
        return StandAloneApp.getInstance().getAppNotifResIconId();
    }

    /**
     * Article notifications open the quotes screen at the article.
     */
    public Class<? extends Activity> getToActivity() {
        return RandomQuotesStandAlone.class;
    }

    /**
     * The quotes screen needs the "cameFrom" and "articleId" extras to open at the article.
     */
    public boolean toActivityNeedsExtras() {
        return true;
    }
}
