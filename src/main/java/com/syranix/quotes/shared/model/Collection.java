package com.syranix.quotes.shared.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.TreeSet;

/**
 * The content of one app: its configuration (title, theme, hashtag, bundle) and its articles.
 *
 * The articles are in navigation order, newest first: by update time, then by the server's order,
 * so index 0 is the latest article and the last-read pointer (an update time) maps to a position by
 * walking down the list. getArticles() is the live list; the other lists are new lists.
 */
public class Collection {

    public static final String DEFAULT_THEME = "LIGHT";

    private static final Random RANDOM = new Random();

    private final String id;
    private final String title;
    private final String theme;
    private final String hashtag;
    private final String bundleId;
    private final ArrayList<Article> articles;
    private final List<Background> backgrounds;
    private final long activeTimeVersion;

    /**
     * @param articles newest first; each article gets this collection as its owner
     */
    public Collection(String id, String title, String theme, String hashtag, String bundleId,
                      List<Article> articles, List<Background> backgrounds) {
        this.id = id;
        this.title = title;
        this.theme = theme;
        this.hashtag = hashtag;
        this.bundleId = bundleId;
        this.articles = (articles == null) ? new ArrayList<Article>() : new ArrayList<Article>(articles);
        this.backgrounds = (backgrounds == null) ? new ArrayList<Background>() : new ArrayList<Background>(backgrounds);

        long newest = 0;
        for (Article article : this.articles) {
            article.setCollection(this);
            newest = Math.max(newest, timeOf(article.getUpdateTime()));
        }
        this.activeTimeVersion = newest;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return (title == null) ? "" : title;
    }

    /** The theme name; LIGHT when the data names none. */
    public String getTheme() {
        return Article.notEmpty(theme) ? theme : DEFAULT_THEME;
    }

    public String getHashtag() {
        return (hashtag == null) ? "" : hashtag;
    }

    /** The package whose drawables hold the collection's bundled pictures. */
    public String getBundleId() {
        return bundleId;
    }

    /** The newest update time (epoch seconds) of the loaded content; 0 when there is none. */
    public long getActiveTimeVersion() {
        return activeTimeVersion;
    }

    /** The full navigation list, newest first. Callers may replace elements in place. */
    public List<Article> getArticles() {
        return articles;
    }

    public Article getArticle(String articleId) {
        if (articleId == null) {
            return null;
        }
        for (Article article : articles) {
            if (articleId.equals(article.getId())) {
                return article;
            }
        }
        return null;
    }

    /** The articles carrying the tag, in navigation order, as a new list. */
    public List<Article> getArticlesWithTag(String tag) {
        List<Article> result = new ArrayList<Article>();
        for (Article article : articles) {
            if (article.getTags().contains(tag)) {
                result.add(article);
            }
        }
        return result;
    }

    /** The articles of one contributor, in navigation order, as a new list (maybe empty). */
    public List<Article> getArticlesByContributor(String contributorId) {
        List<Article> result = new ArrayList<Article>();
        if (contributorId == null) {
            return result;
        }
        for (Article article : articles) {
            Contributor contributor = article.getContributor();
            if (contributor != null && contributorId.equals(contributor.getId())) {
                result.add(article);
            }
        }
        return result;
    }

    /**
     * The index in getArticles() of the article the last-read pointer marks: the first article, from
     * the newest down, whose update time is not newer than the pointer. That is the pointed article
     * itself, or the one just older when it is gone or was edited since. 0 (the newest) when there is
     * no pointer, and the last index when every article is newer than the pointer.
     */
    public int getArticlePointedPosition(String pointer) {
        if (pointer == null || articles.isEmpty()) {
            return 0;
        }
        long pointed = timeOf(pointer);
        for (int i = 0; i < articles.size(); i++) {
            String time = articles.get(i).getUpdateTime();
            if (pointer.equals(time) || timeOf(time) <= pointed) {
                return i;
            }
        }
        return articles.size() - 1;
    }

    /** The index in getArticles() of the article with this id; 0 (the newest) when it is absent. */
    public int getArticlePosition(String articleId) {
        if (articleId != null) {
            for (int i = 0; i < articles.size(); i++) {
                if (articleId.equals(articles.get(i).getId())) {
                    return i;
                }
            }
        }
        return 0;
    }

    /** The distinct tags of all articles, sorted. */
    public List<String> getTags() {
        TreeSet<String> distinct = new TreeSet<String>();
        for (Article article : articles) {
            for (String tag : article.getTags()) {
                if (Article.notEmpty(tag)) {
                    distinct.add(tag);
                }
            }
        }
        return new ArrayList<String>(distinct);
    }

    /** One of the collection's backgrounds picked at random; null when it has none. */
    public Background getRandomBackground() {
        if (backgrounds.isEmpty()) {
            return null;
        }
        return backgrounds.get(RANDOM.nextInt(backgrounds.size()));
    }

    /** Epoch seconds from an update time. */
    private static long timeOf(String updateTime) {
        return Long.parseLong(updateTime);
    }
}
