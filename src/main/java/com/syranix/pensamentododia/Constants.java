/*
 * Holds the app's shared compile-time values: web endpoints and their query fragments, the update
 * and sync intervals, the notification schedule and ids, analytics dimension keys and values, and
 * the intent extra keys with their values.
 */
package com.syranix.pensamentododia;

/**
 * Constants class.
 */
public final class Constants {

    public static final String URL_DISCLAIMER = "http://www.sampledev.example/disclaimer-appexpress.php?ref=Android";
    /**
     * The width and language query parameters carry "%" placeholders rather than values, and the
     * viewport fragment below is a separate suffix for this URL.
     */
    public static final String URL_WEBVIEW = "http://webviews.sampledev.example/webview/index.php?searchIcon=false&ref=Android&width=%&language=%";
    public final static String URL_WEBVIEW_PARAM_VIEWPORT = "&viewport=target-densitydpi%3Ddevice-dpi";
    public static final String URL_APPS_HOME = "http://webviews.sampledev.example/webview/moreApplications.php?ref=androidSAloneMApps&device=android&version=%@&language=%@&app=%@";

    public final static long NEWEST_UPDATE_TIME = 1462798800;
    public static final String URL_UPDATE = "http://updates.sampledev.example/q/update.php?ref=updateAndroid&app=%@&command=Quotes50";
    /**
     * This is a query fragment meant to follow URL_UPDATE, which is why it starts with "&" and not
     * "?".
     */
    public static final String URL_UPDATE_SINCE_PARAMETER = "&updatesSince=%@";
    public final static String KEY_TIPO_ESTILO = "tipoEstilo";

    public static final long MIN_TIME_UPDATE = 24; // Hours
    /**
     * AsyncAdapter re-fetches an article's comments only when strictly more than this many minutes
     * have passed, so an update exactly 2 minutes old is not refreshed.
     */
    public static final long MIN_MINUTES_UPDATE_COMMETS = 2; // minutes between two requests to sinchronize comments
    public static final long MIN_TIME_REGENERATE_NOTIF_ALARM = 12; // Hours
    public static final String FB_EVENT_SUBSCRIBE = "SUBSCRIBE";
    public static final String FB_EVENT_LOGIN= "LOGIN";
    public static final int PDD_NOTIFICATION_HOUR = 11; // 11:00
    public static final String PDD_NOTIFICATION_TIMEZONE = "America/Sao_Paulo";

    public static final String PDD_CUSTOM_DIMENSION_USER_STATE_LOGIN = "Logged";
    public static final String PDD_CUSTOM_DIMENSION_USER_STATE_NO_LOGIN = "Anonymous";
    /**
     * Dimension indices are kept as strings, not ints.
     */
    public static final String PDD_CUSTOM_DIMENSION_USER_ID_IDX = "2";
    public static final String PDD_CUSTOM_DIMENSION_USER_STATE_IDX = "3";

    /**
     * These three ids differ from one another, so a notification, notify-me entry and alarm intent
     * cannot collide by id.
     */
    public final static int NOTIFICATION_ID = 71235;
    public final static int NOTIFY_ME_ID = 13343;
    public final static int INTENT_ALARM_ID = 192837;
    public static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 5;
    /**
     * The leading slash lets this name be appended directly to a base directory path.
     */
    public static final String EXT_PHOTOS_DIR = "/Pensamento do Dia";
    /**
     * The trailing space lets a token be appended directly to form an authorization header value.
     */
    public static final String API_PRE_TOKEN = "Bearer ";
    public static final String URL_WEB_API = "http://api.sampledev.example";
    public static final String API_CLIENT_ID = "pdd-android";


    /**
     * These keys and values tag intents with the article to show and where the user came from.
     */
    public static final String EXTRA_KEY_ARTICLE_ID = "articleId";
    public static final String EXTRA_KEY_CAME_FROM = "cameFrom";
    public static final String EXTRA_VALUE_CAME_FROM_NOTIFICATION = "NOTIFICATION";
    public static final String EXTRA_VALUE_CAME_FROM_WIDGET_SHARE = "WIDGET_SHARE";
    public static final String EXTRA_VALUE_ARTICLE_POS_FIRST = "PLACE_FIRST";
}
