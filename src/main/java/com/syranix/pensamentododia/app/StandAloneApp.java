/*
 * Acts as the Android application object for the app. On top of QuotesApp it sets up crash
 * reporting, Facebook events, the data access layer, the tracker and themes, and keeps the
 * instance reachable through getInstance. Most of its methods read or write single keys in the
 * shared preferences held in myQuotesAppPrefs, covering widget contents, first-run flags and
 * notification bookkeeping. checkForStartupMessage fetches a JSON message from a server and shows
 * it as a dialog with optional buttons. createPlaca renders an article's text onto a 600 by 600
 * image in a background task, saves it as a PNG and reports the file to a single registered
 * listener through onCreatePlacaDone.
 */
package com.syranix.pensamentododia.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.multidex.MultiDex;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.syranix.pensamentododia.R;
import com.syranix.pensamentododia.data.StandAloneDataAccessLayer;
import com.syranix.pensamentododia.helpers.GenerateNotifsHelper;
import com.syranix.pensamentododia.interfaces.CreatePlacaListener;
import com.syranix.pensamentododia.model.notifications.Notifications;
import com.syranix.pensamentododia.themes.ThemeFactory;
import com.syranix.quotes.shared.app.QuotesApp;
import com.syranix.quotes.shared.model.Article;
import com.syranix.quotes.shared.model.Collection;
import com.syranix.quotes.shared.utils.TrackerHelper;
import com.syranix.quotes.shared.utils.UserTask;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import io.fabric.sdk.android.Fabric;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class StandAloneApp extends QuotesApp
{
    /**
     * Initialized with a plainly constructed instance so getInstance never returns null before
     * onCreate, but that early object has no Android context attached.
     */
    private static StandAloneApp myStandAloneApp = new StandAloneApp();

    /**
     * Reset to null in every onCreate, and otherwise changed only through setActiveContributorId.
     */
    private String activeContributorId = null;
    /**
     * Static cache filled lazily by getNotifications and shared across instances, so it is built
     * from whichever preferences the first caller's instance held.
     */
    private static Notifications myNotifications = null;

    private final static String TAG = "StandAloneApp";

    //FIELDS CREAR PLACA
    private CreatePlacaListener mCreatePlacaListener = null;
    /**
     * Non-null only while a render is in progress; isCreatingPlaca reads it and onCreatePlacaDone
     * clears it.
     */
    private CreatePlaca mCreatePlacaTask;

    public StandAloneApp()
    {
        super();
        // Also runs for the static instance when the class loads, so the current thread's context
        // class loader is set before onCreate.
        fixClassLoaderIssue();
    }

    public static StandAloneApp getInstance()
    {
        return myStandAloneApp;
    }

    @Override
    public void onCreate()
    {
        // From here on getInstance() is the application Android created and attached to its context.
        myStandAloneApp = this;
        // Crash reporting is started before super.onCreate, so it is already running during the
        // base class setup.
        Fabric.with(this, new Crashlytics());

        super.onCreate();
        // The app id from resources selects which collection later calls such as loadActiveTheme
        // read.
        setAppIdSelected(getResources().getString(R.string.app_id_bbdd));
        setActiveContributorId(null);

        FacebookSdk.sdkInitialize(getApplicationContext());
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        // MultiDex.install has to run right after the base context is attached, before any class
        // from a secondary dex file is loaded.
        MultiDex.install(this);
    }

    public boolean hasActiveCollection() {
        // activeCollection is inherited from QuotesApp; this is true just when one has been set.
        return (activeCollection != null);
    }

    /**
     * Each widget field is stored under its own string key. The text fields default to an empty
     * string, while the id fields below default to "0".
     */
    public String getWidget_Quote() {
        return myQuotesAppPrefs.getString("WIDGET_QUOTE", "");
    }

    public boolean setWidget_Quote(String argWidgetQuote) {
        SharedPreferences.Editor editSharedPrefs = myQuotesAppPrefs.edit();
        editSharedPrefs.putString("WIDGET_QUOTE",argWidgetQuote);
        // commit writes synchronously and returns false if the write to storage failed; every
        // other widget setter and delete method returns it the same way.
        return editSharedPrefs.commit();
    }

    public boolean deleteWidget_Quote() {
        SharedPreferences.Editor editSharedPrefs = myQuotesAppPrefs.edit();
        editSharedPrefs.remove("WIDGET_QUOTE");
        return editSharedPrefs.commit();
    }

    public String getWidget_QuoteId() {
        return myQuotesAppPrefs.getString("WIDGET_QUOTE_ID", "0");
    }

    public boolean setWidget_QuoteId(String argWidgetQuoteId) {
        SharedPreferences.Editor editSharedPrefs = myQuotesAppPrefs.edit();
        editSharedPrefs.putString("WIDGET_QUOTE_ID",argWidgetQuoteId);
        return editSharedPrefs.commit();
    }

    public boolean deleteWidget_QuoteId() {
        SharedPreferences.Editor editSharedPrefs = myQuotesAppPrefs.edit();
        editSharedPrefs.remove("WIDGET_QUOTE_ID");
        return editSharedPrefs.commit();
    }

    public String getWidget_AppId() {
        return myQuotesAppPrefs.getString("WIDGET_APP_ID", "0");
    }

    public boolean setWidget_AppId(String argWidgetAppId) {
        SharedPreferences.Editor editSharedPrefs = myQuotesAppPrefs.edit();
        editSharedPrefs.putString("WIDGET_APP_ID",argWidgetAppId);
        return editSharedPrefs.commit();
    }

    public boolean deleteWidget_AppId() {
        SharedPreferences.Editor editSharedPrefs = myQuotesAppPrefs.edit();
        editSharedPrefs.remove("WIDGET_APP_ID");
        return editSharedPrefs.commit();
    }

    public String getWidget_Author() {
        return myQuotesAppPrefs.getString("WIDGET_AUTHOR", "");
    }

    public boolean setWidget_Author(String argWidgetAuthor) {
        SharedPreferences.Editor editSharedPrefs = myQuotesAppPrefs.edit();
        editSharedPrefs.putString("WIDGET_AUTHOR",argWidgetAuthor);
        return editSharedPrefs.commit();
    }

    public boolean deleteWidget_Author() {
        SharedPreferences.Editor editSharedPrefs = myQuotesAppPrefs.edit();
        editSharedPrefs.remove("WIDGET_AUTHOR");
        return editSharedPrefs.commit();
    }

    public String getWidget_Source() {
        return myQuotesAppPrefs.getString("WIDGET_SOURCE", "");
    }

    public boolean setWidget_Source(String argWidgetSource) {
        SharedPreferences.Editor editSharedPrefs = myQuotesAppPrefs.edit();
        editSharedPrefs.putString("WIDGET_SOURCE",argWidgetSource);
        return editSharedPrefs.commit();
    }

    public boolean deleteWidget_Source() {
        SharedPreferences.Editor editSharedPrefs = myQuotesAppPrefs.edit();
        editSharedPrefs.remove("WIDGET_SOURCE");
        return editSharedPrefs.commit();
    }

    public String getWidget_ImageUrl() {
        return myQuotesAppPrefs.getString("WIDGET_IMAGEURL", "");
    }

    public boolean setWidget_ImageUrl(String argWidgetImageUrl) {
        SharedPreferences.Editor editSharedPrefs = myQuotesAppPrefs.edit();
        editSharedPrefs.putString("WIDGET_IMAGEURL",argWidgetImageUrl);
        return editSharedPrefs.commit();
    }

    public boolean deleteWidget_ImageUrl() {
        SharedPreferences.Editor editSharedPrefs = myQuotesAppPrefs.edit();
        editSharedPrefs.remove("WIDGET_IMAGEURL");
        return editSharedPrefs.commit();
    }

    private static void fixClassLoaderIssue() {
        //Use this class's loader as the context class loader of the current thread
        ClassLoader myClassLoader = StandAloneApp.class.getClassLoader();
        Thread.currentThread().setContextClassLoader(myClassLoader);
    }

    @Override
    public String getAnalyticsLabel() {
        // Example: main app id A and hashtag H give the label "A - H - AE=NO".
        return getMainAppId() + " - " + getHashtag() + " - AE=NO";
    }

    @Override
    public String getManifestMetadata(String argKey) {
        //Retrieve a Value from the Application's Manifest PackageManager
        String value = null;
        try {
            ApplicationInfo ai = getContext().getPackageManager().getApplicationInfo(getContext().getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            // If the application has no meta-data bundle or the key is absent, this dereferences
            // null, and the NullPointerException branch leaves value as null. Numeric or boolean
            // entries come back in their string form.
            value = bundle.get(argKey).toString();
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG, "Failed to load meta-data, NameNotFound: " + e.getMessage());
        } catch (NullPointerException e) {
            Log.w(TAG, "Failed to load meta-data, NullPointer: " + e.getMessage());
        }
        Log.i(TAG, "ManifestMetadata for " + argKey + " is value: " + value);

        // Null on any failure, so callers must check it.
        return value;
    }

    public String getActiveContributorId() {
        return activeContributorId;
    }

    public void setActiveContributorId(String newContributorId) {
        activeContributorId = newContributorId;
    }

    public int getAppNotifResIconId() {
        return R.drawable.icon_notif;
    }

    public SharedPreferences getPreferences() {
        return myQuotesAppPrefs;
    }

    public Notifications getNotifications() {
        if (myNotifications == null) {
            // Only the first call builds it; later calls return the cached object even if the
            // preferences object changed.
            myNotifications = Notifications.getInstance(myQuotesAppPrefs);
        }
        return myNotifications;
    }

    public boolean itsFirstRun() {
        // Defaults to true, so a fresh install counts as a first run until setFirstRun(false) is
        // committed.
        return getPreferences().getBoolean("PDD_ITS_FIRSTRUN", true);
    }

    public void setFirstRun(boolean isFirstRun) {
        SharedPreferences.Editor editSharedPrefs = getPreferences().edit();
        editSharedPrefs.putBoolean("PDD_ITS_FIRSTRUN", isFirstRun);
        editSharedPrefs.commit();
    }

    public boolean itsFirstNotification() {
        // Same pattern as itsFirstRun with its own key, also defaulting to true.
        return getPreferences().getBoolean("PDD_ITS_FIRST_NOTIF", true);
    }

    public void setFirstNotification(boolean isFirstNotif) {
        SharedPreferences.Editor editSharedPrefs = getPreferences().edit();
        editSharedPrefs.putBoolean("PDD_ITS_FIRST_NOTIF", isFirstNotif);
        editSharedPrefs.commit();
    }

    public void triggerRegenerateNotifs() {
        // Delegates to the GenerateNotifsHelper singleton; this class keeps no state of its own
        // for regeneration.
        GenerateNotifsHelper.getInstance().generateNotification(null, false);
    }

    public boolean getDefaultSettingNotificationShowed() {
        return getPreferences().getBoolean("PDD_DEFAULT_SETTING_SHOWED", false);
    }

    public boolean setDefaultSettingNotificationShowed(boolean isShowed) {
        SharedPreferences.Editor editSharedPrefs = myQuotesAppPrefs.edit();
        editSharedPrefs.putBoolean("PDD_DEFAULT_SETTING_SHOWED", isShowed);
        return editSharedPrefs.commit();
    }

    public String getHoursSinceLastNotifRegenerate() {
        // Stored as a string, not a number; an empty string means no value has been saved yet.
        return getPreferences().getString("PDD_LAST_HOUR_NOTIF_REGENERATE", "");
    }

    public boolean setHoursSinceLastNotifRegenerate(String hoursSinceLastNotif) {
        SharedPreferences.Editor editSharedPrefs = myQuotesAppPrefs.edit();
        editSharedPrefs.putString("PDD_LAST_HOUR_NOTIF_REGENERATE", hoursSinceLastNotif);
        return editSharedPrefs.commit();
    }

    public String getPendingSuggestion() {
        return getPreferences().getString("PdDPendingSuggestion", "");
    }

    public void setPendingSuggestion(String pendingSuggestion) {
        SharedPreferences.Editor editSharedPrefs = getPreferences().edit();
        editSharedPrefs.putString("PdDPendingSuggestion", pendingSuggestion);
        // apply writes asynchronously and returns nothing, so unlike the other setters this one
        // cannot report a failed write.
        editSharedPrefs.apply();
    }

    public void sendFacebookAppEvent(Activity source, String event, String[] params){
        // Initializes the SDK on demand if this is reached before it is ready.
        if(!FacebookSdk.isInitialized()) FacebookSdk.sdkInitialize(getApplicationContext());

        AppEventsLogger logger = null;
        // An activity is used as the logger context when given; otherwise the application itself
        // is used.
        if(source != null) {
            logger = AppEventsLogger.newLogger(source);
        }else{
            logger = AppEventsLogger.newLogger(this);
        }

        // Only LOGIN and SUBSCRIBE are handled, and any other event string creates the logger but
        // logs nothing. In both cases only params[0] is sent, and a null or empty array logs the
        // event without parameters.
        if("LOGIN".equals(event)){
            if(params != null && params.length >0) {
                Bundle parameters = new Bundle();
                parameters.putString("fb_registration_method", params[0]);
                logger.logEvent("fb_mobile_complete_registration", 1, parameters);
            }else{
                logger.logEvent("fb_mobile_complete_registration", 1);
            }
        }
        if("SUBSCRIBE".equals(event)){
            final String customEvent = "subscribe";
            if(params != null && params.length >0) {
                Bundle parameters = new Bundle();
                parameters.putString("app", params[0]);
                logger.logEvent(customEvent, 1, parameters);
            }else{
                logger.logEvent(customEvent, 1);
            }
        }
    }

    private static UserSession userSession;
    /**
     * Synchronized so that two threads cannot each create a UserSession on first access.
     */
    public static synchronized UserSession getUserSession(){
        if(userSession == null) userSession = new UserSession();
        return userSession;
    }

    @Override
    protected void setDataAccessLayer() {
        // Sets the static field in QuotesApp that loadActiveTheme and other callers read, so it
        // must run before them.
        QuotesApp.myDataAccessLayer = StandAloneDataAccessLayer.getInstance(getContext());
    }

    @Override
    protected void setTrackerHelper() {
        QuotesApp.myTrackerHelper = TrackerHelper.getInstance(getContext(), R.xml.tracker_analytics);
    }

    @Override
    public void loadActiveTheme() {
        // Reads the collection for the selected app id through the data access layer set in
        // setDataAccessLayer, then applies that collection's theme.
        Collection currentCollection = QuotesApp.myDataAccessLayer.getCollection(context, getAppIdSelected());
        ThemeFactory.setActiveTheme(context, currentCollection.getTheme());
    }

    @Override
    public void loadActiveTheme(Collection coll) {
        ThemeFactory.setActiveTheme(context, coll.getTheme());
    }

    @Override
    protected void checkForStartupMessage(final Activity activity) {

        String url = "http://updates.quotes.example/q/startup.php?app=%@&language=%@&appVersion=%@&os=android&ref=android";

        //REPLACE
        Configuration configuration = activity.getResources().getConfiguration();
        String lang = configuration.locale.getLanguage();

        // Each replaceFirst fills the leftmost remaining %@, so the order of the calls matters.
        // For app id X, language pt and version 2.1, the query becomes
        // app=X&language=pt&appVersion=2.1.
        url = url.replaceFirst("%@", getMainAppId()).replaceFirst("%@", lang);
        url = url.replaceFirst("%@", getAppVersionName());

        AsyncHttpClient client = new AsyncHttpClient();
        // The request runs asynchronously, and a dialog is built only when the server answers with
        // a JSON object.
        client.get(url, new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // All five keys must be present: getString throws JSONException for a missing
                    // one, which is logged below, and no dialog appears.
                    String title = response.getString("title");
                    String message = response.getString("message");
                    String yesText = response.getString("yesoption");
                    String noText = response.getString("nooption");
                    String exitUrl = response.getString("exiturl");

                    final AlertDialog alert = new AlertDialog.Builder(activity).create();


                    // The layout is inflated with the application context held in the static
                    // field, while the dialog itself is built on the activity.
                    LayoutInflater inflater = (LayoutInflater) StandAloneApp.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View startUpPdAView = inflater.inflate(R.layout.startup_dialog_pdd, null, false);
                    alert.setView(startUpPdAView);

                    TextView textViewTitle = (TextView) startUpPdAView.findViewById(R.id.startup_title);
                    textViewTitle.setText(title);

                    TextView textViewContent = (TextView) startUpPdAView.findViewById(R.id.startup_content);
                    textViewContent.setText(message);

                    Button buttonYes = (Button) startUpPdAView.findViewById(R.id.startup_button_yes);

                    // A null or empty option text hides and disables its button instead of showing
                    // a blank one. If both are empty, the dialog has no button to close it.
                    if(yesText != null && !yesText.equals("")) {
                        buttonYes.setText(yesText);

                        buttonYes.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Only a web page is opened; any other URL scheme is ignored.
                                if(exitUrl != null && exitUrl.matches("(?i)https?://.+")) {
                                    // The yes button opens the page but does not dismiss the
                                    // dialog.
                                    Intent i = new Intent(Intent.ACTION_VIEW);
                                    i.setData(Uri.parse(exitUrl));
                                    activity.startActivity(i);
                                }else{
                                    alert.dismiss();
                                }
                            }
                        });
                    }else{
                        buttonYes.setEnabled(false);
                        buttonYes.setVisibility(View.INVISIBLE);
                    }

                    Button buttonNo = (Button) startUpPdAView.findViewById(R.id.startup_button_no);
                    if(noText != null && !noText.equals("")) {
                        buttonNo.setText(noText);
                        buttonNo.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alert.dismiss();
                            }
                        });
                    }else{
                        buttonNo.setEnabled(false);
                        buttonNo.setVisibility(View.INVISIBLE);
                    }

                    alert.show();
                } catch (JSONException e) {
                    Log.w("QuotesApp", "JSONException, checkForStartupMessage, Exception= " + e.getMessage());
                }catch (Exception e){
                    // Any other failure while building or showing the dialog, such as a view id
                    // not found in the layout, is logged and swallowed.
                    Log.w("QuotesApp", "AlertDialog, checkForStartupMessage, Exception= " + e.getMessage());
                }
            }
        });
    }

    //<editor-fold desc="CREAR PLACA">
    public void releaseCreatePlacaListener(CreatePlacaListener listener) {
        // Clears the listener only if it is the very object registered, so a late release cannot
        // unregister a newer listener.
        if (mCreatePlacaListener != null && mCreatePlacaListener == listener) {
            mCreatePlacaListener = null;
        }
    }

    public void setCreatePlacaListener(CreatePlacaListener listener){
        mCreatePlacaListener = listener;
    }

    public boolean isCreatingPlaca(){
        // True from createPlaca until onCreatePlacaDone clears the task.
        return mCreatePlacaTask != null;
    }

    public void createPlaca(Article article, CreatePlacaListener listener){
        // Only one listener is kept, and this replaces any earlier one. Starting again while a
        // task is running also replaces the task reference.
        setCreatePlacaListener(listener);

        mCreatePlacaTask = new CreatePlaca();
        mCreatePlacaTask.theArticle = article;
        mCreatePlacaTask.execute();
    }

    /**
     * If the listener was released in the meantime, the outcome is dropped. The task is cleared
     * either way, so isCreatingPlaca turns false.
     */
    private void onCreatePlacaDone(boolean result){
        if(result) {
            if(mCreatePlacaListener != null) mCreatePlacaListener.onCreatePlacaSuccess(mCreatePlacaTask.file);
        } else {
            if(mCreatePlacaListener != null) mCreatePlacaListener.onCreatePlacaFailed();
        }

        mCreatePlacaTask.file = null;
        mCreatePlacaTask = null;
    }

    private class CreatePlaca extends UserTask<Void, Void, Boolean> {
        Article theArticle;
        /**
         * doInBackground sets this even when writing fails, but it is passed to the listener only
         * on success.
         */
        File file;

        @Override
        public Boolean doInBackground(Void... arg0) {
            boolean result = false;
            try {
                // A null article skips all work, and the task returns false.
                if(theArticle != null) {
                    //Treballarem amb la placa
                    View placaShare = LayoutInflater.from(QuotesApp.getContext()).inflate(R.layout.placa_share, null, false);
                    TextView text = (TextView) placaShare.findViewById(R.id.text);

                    Typeface typeFace = Typeface.createFromAsset(QuotesApp.getContext().getAssets(), "fonts/articles_font.ttf");
                    text.setTypeface(typeFace);

                    text.setText(theArticle.getText());

                    // The view is never attached to a window, so it gets fixed 600 by 600 params,
                    // is measured with EXACTLY specs and is laid out by hand before drawing.
                    // Without this it would have zero size and draw nothing.
                    placaShare.setLayoutParams( new RelativeLayout.LayoutParams(600, 600));

                    int specWidth = View.MeasureSpec.makeMeasureSpec(placaShare.getLayoutParams().width, View.MeasureSpec.EXACTLY);
                    int specHeight = View.MeasureSpec.makeMeasureSpec(placaShare.getLayoutParams().height, View.MeasureSpec.EXACTLY);
                    placaShare.measure( specWidth, specHeight);
                    placaShare.layout(0, 0, placaShare.getMeasuredWidth(), placaShare.getMeasuredHeight());
                    placaShare.requestLayout();

                    // ARGB_8888 uses 4 bytes per pixel, so this bitmap takes 600 × 600 × 4 =
                    // 1,440,000 bytes, which is why OutOfMemoryError is caught below.
                    Bitmap bmap = Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888);

                    Canvas canvas=new Canvas(bmap);
                    placaShare.draw(canvas);

                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    // PNG is lossless, so the quality value 100 does not change the output.
                    bmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);

                    // The folder sits at the top of external storage. The result of mkdirs is not
                    // checked; if the folder is missing, the failure shows up as an exception when
                    // the file is written.
                    File photosDir = new File(Environment.getExternalStorageDirectory().toString() + "/Pensamento do Dia");
                    if (!photosDir.exists()) {
                        photosDir.mkdirs();
                    }

                    // The file is named by article id, so rendering the same article again
                    // overwrites its earlier PNG: createNewFile returns false for an existing
                    // file, and FileOutputStream then truncates it.
                    file = new File(photosDir, theArticle.getId() + ".png");
                    result = true; //assume que puede escribir pero si falla...
                    try {
                        file.createNewFile();
                        // try-with-resources closes the stream even if write throws.
                        try (FileOutputStream fo = new FileOutputStream(file)) {
                            fo.write(bytes.toByteArray());
                        }
                    } catch (Exception e) {
                        result = false;
                        Crashlytics.log("Share Placa: Fallo creando File");
                        Crashlytics.logException(e);
                    }

                    // The media scanner is asked to index the file whether or not the write
                    // succeeded.
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    intent.setData(Uri.fromFile(file));
                    QuotesApp.getContext().sendBroadcast(intent);

                    // Frees the pixel memory straight away, since the bitmap is no longer needed
                    // after compression.
                    bmap.recycle();
                }
            } catch (OutOfMemoryError e) {
                // Only OutOfMemoryError is caught at this level; exceptions thrown while
                // inflating, measuring or drawing are not handled in this method.
                result = false;
                Crashlytics.log("Share Placa: OutOfMemory");
                Crashlytics.logException(e);
            }

            return result;
        }

        @Override
        public void onPostExecute(Boolean result) {
            // Hands the result to the outer application instance, which notifies the listener and
            // clears the task.
            StandAloneApp.this.onCreatePlacaDone(result);
        }

    }
    //</editor-fold>
}
