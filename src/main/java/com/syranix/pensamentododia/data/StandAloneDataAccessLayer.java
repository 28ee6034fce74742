/*
 * Opens one SQLite database through the inner open helper, which builds it on first use by running
 * the schema asset and then the seed asset. getCollection reads an app's row, then its quote tags
 * grouped by quote id, then its quotes newest first, then its background set, and combines them
 * into a Collection. getAnswerText reads a single answer. storeUpdate writes a whole content
 * update in one transaction. Read methods log SQL errors and return what they have read so far, or
 * null; storeUpdate lets them propagate.
 */
package com.syranix.pensamentododia.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.syranix.pensamentododia.io.model.AppUpdateResponse;
import com.syranix.pensamentododia.io.model.UpdateAnswersDetails;
import com.syranix.pensamentododia.io.model.UpdateAppDetails;
import com.syranix.pensamentododia.io.model.UpdateBackgroundsDetails;
import com.syranix.pensamentododia.io.model.UpdateQuotesDetails;
import com.syranix.quotes.shared.data.DataAccessLayer;
import com.syranix.quotes.shared.model.Article;
import com.syranix.quotes.shared.model.Background;
import com.syranix.quotes.shared.model.Collection;
import com.syranix.quotes.shared.model.Contributor;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's local store: an SQLite database created from the schema and seed shipped in
 * assets/db, and filled further by content updates.
 */
public class StandAloneDataAccessLayer extends DataAccessLayer
{
    private static final String TAG = "StandAloneDataAccessLayer";

    private static final String DB_NAME = "pdd.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade, which leaves the existing tables as they
     * are; onCreate runs only when the database file does not exist yet.
     */
    private static final int DB_VERSION = 1;
    /**
     * Both assets run from onCreate, schema first, because the seed's statements need its tables.
     */
    private static final String ASSET_SCHEMA = "db/schema.sql";
    private static final String ASSET_SEED = "db/seed.sql";

    /**
     * Created lazily under the class lock in getInstance and shared by every caller.
     */
    private static StandAloneDataAccessLayer instance;

    /**
     * A single helper per process, so SQLiteOpenHelper keeps its opened database between calls
     * instead of reopening the file.
     */
    private final DbOpenHelper dbOpenHelper;

    private StandAloneDataAccessLayer(Context context)
    {
        // The application context is kept, so the singleton does not hold on to an activity.
        dbOpenHelper = new DbOpenHelper(context.getApplicationContext());
    }

    /**
     * The context is used only on the first call; later calls return the same instance whatever
     * context they pass.
     */
    public static synchronized StandAloneDataAccessLayer getInstance(Context context)
    {
        if (instance == null) {
            instance = new StandAloneDataAccessLayer(context);
        }
        return instance;
    }

    /** The open helper, or null when the database cannot be opened (or created from its assets). */
    public SQLiteOpenHelper getDbOpenHelper()
    {
        try {
            // Forces the open, so on first use onCreate runs here; the SQLiteException that
            // runScript throws is an SQLException, so a bad asset is caught below.
            dbOpenHelper.getWritableDatabase();
            return dbOpenHelper;
        } catch (SQLException e) {
            Log.e(TAG, "The database cannot be opened: " + e.getMessage());
            return null;
        }
    }

    //<editor-fold desc="READ">
    /**
     * The app's collection with its articles newest first (by update time, then by the server's
     * order). An app with no row gives a collection with no configuration (theme LIGHT) holding
     * whatever quotes name that app; a database that cannot be opened gives an empty one.
     */
    @Override
    public Collection getCollection(Context ctx, String appId)
    {
        // A null id becomes "", so the query arguments and the returned collection id are never
        // null.
        String id = (appId == null) ? "" : appId;
        String title = "";
        // theme and bundleId stay null, and title and hashtag stay "", when the app has no row.
        String theme = null;
        String hashtag = "";
        String bundleId = null;
        String backgroundSet = null;
        List<Article> articles = new ArrayList<Article>();
        List<Background> backgrounds = new ArrayList<Background>();

        try {
            SQLiteDatabase db = dbOpenHelper.getReadableDatabase();

            // Only the first matching row is read.
            Cursor c = db.rawQuery("SELECT title, theme, hashtag, bundle_id, background_set FROM applications WHERE id = ?",
                    new String[]{id});
            try {
                if (c.moveToFirst()) {
                    title = c.getString(0);
                    theme = c.getString(1);
                    hashtag = c.getString(2);
                    bundleId = c.getString(3);
                    backgroundSet = c.getString(4);
                }
            } finally {
                c.close();
            }

            // Tags are read before the quotes so each article gets its list in the same pass; per
            // quote they keep their insertion (rowid) order.
            Map<String, List<String>> tagsByQuote = new HashMap<String, List<String>>();
            c = db.rawQuery("SELECT t.quote_id, t.tag FROM quote_tags t JOIN quotes q ON q.id = t.quote_id"
                    + " WHERE q.application_id = ? ORDER BY t.rowid", new String[]{id});
            try {
                while (c.moveToNext()) {
                    List<String> tags = tagsByQuote.get(c.getString(0));
                    if (tags == null) {
                        tags = new ArrayList<String>();
                        tagsByQuote.put(c.getString(0), tags);
                    }
                    tags.add(c.getString(1));
                }
            } finally {
                c.close();
            }

            // The casts make numeric text sort by value: update times "9" and "10" give 10 first,
            // where a text sort DESC would give "9" first. Equal times fall back to ord, then to
            // id.
            c = db.rawQuery("SELECT id, text, type, media_url, image_post_url, thumb_url, update_time, author, source,"
                    + " contributor_id, contributor_nick, contributor_avatar, contributor_source"
                    + " FROM quotes WHERE application_id = ?"
                    + " ORDER BY CAST(update_time AS INTEGER) DESC, CAST(ord AS INTEGER) DESC, id DESC",
                    new String[]{id});
            try {
                while (c.moveToNext()) {
                    Article article = new Article();
                    article.setId(c.getString(0));
                    article.setText(c.getString(1));
                    article.setType(c.getString(2));
                    article.setMediaUrl(c.getString(3));
                    article.setImagePostUrl(c.getString(4));
                    article.setThumbUrl(c.getString(5));
                    article.setUpdateTime(c.getString(6));
                    article.setAuthor(c.getString(7));
                    article.setSource(c.getString(8));
                    String contributorId = c.getString(9);
                    // A missing or empty contributor id leaves the article without a contributor.
                    if (contributorId != null && contributorId.length() > 0) {
                        article.setContributor(new Contributor(contributorId, c.getString(10), c.getString(11), c.getString(12)));
                    }
                    // Quotes with no tags get null here, not an empty list.
                    article.setTags(tagsByQuote.get(article.getId()));
                    articles.add(article);
                }
            } finally {
                c.close();
            }

            // Backgrounds are read only when the app row names a set; a non-zero pattern value
            // counts as true.
            if (backgroundSet != null && backgroundSet.length() > 0) {
                c = db.rawQuery("SELECT path, pattern FROM backgrounds WHERE set_name = ? ORDER BY id",
                        new String[]{backgroundSet});
                try {
                    while (c.moveToNext()) {
                        backgrounds.add(new Background(c.getString(0), c.getInt(1) != 0));
                    }
                } finally {
                    c.close();
                }
            }
        } catch (SQLException e) {
            // The collection below still holds whatever was read before the error.
            Log.e(TAG, "getCollection(" + id + "): " + e.getMessage());
        }

        return new Collection(id, title, theme, hashtag, bundleId, articles, backgrounds);
    }

    /** The text of the answer (the "B side") behind a quote; null when it has none. */
    @Override
    public String getAnswerText(String quoteId)
    {
        try {
            // When a quote has several non-empty answers, the one with the highest rowid wins.
            Cursor c = dbOpenHelper.getReadableDatabase().rawQuery(
                    "SELECT text FROM answers WHERE quote_id = ? AND text IS NOT NULL AND text <> '' ORDER BY rowid DESC LIMIT 1",
                    new String[]{quoteId});
            try {
                return c.moveToFirst() ? c.getString(0) : null;
            } finally {
                c.close();
            }
        } catch (SQLException e) {
            Log.e(TAG, "getAnswerText(" + quoteId + "): " + e.getMessage());
            return null;
        }
    }
    //</editor-fold>

    //<editor-fold desc="WRITE">
    /**
     * Stores a content update in one transaction: the app configurations, the quotes with their
     * tags (each quote's tags are replaced) and contributor, the answers and the backgrounds. Rows
     * are inserted or replaced by id. Returns the number of quotes stored.
     *
     * @throws SQLException when the update cannot be stored; nothing of it is kept then
     */
    public int storeUpdate(AppUpdateResponse resp)
    {
        // Opened outside the try, so a failure here propagates before any transaction starts.
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();

        int quotesStored = 0;
        db.beginTransaction();
        try {
            if (resp.applications != null) {
                for (UpdateAppDetails app : resp.applications) {
                    ContentValues values = new ContentValues();
                    values.put("id", app.applicationId);
                    values.put("title", app.applicationTitle);
                    values.put("theme", app.theme);
                    values.put("hashtag", app.hashtag);
                    values.put("bundle_id", app.bundleId);
                    values.put("background_set", app.backgroundSet);
                    // replaceOrThrow throws instead of returning -1; the throw skips
                    // setTransactionSuccessful, so endTransaction rolls back everything written so
                    // far.
                    db.replaceOrThrow("applications", null, values);
                }
            }

            if (resp.quotes != null) {
                // The map's keys are not used; each quote's own id is the row key.
                for (UpdateQuotesDetails quote : resp.quotes.values()) {
                    String quoteId = quote.id;
                    ContentValues values = new ContentValues();
                    values.put("id", quoteId);
                    values.put("application_id", quote.applicationId);
                    values.put("text", quote.text);
                    values.put("type", quote.type);
                    values.put("media_url", quote.imageUrl);
                    values.put("image_post_url", quote.imagePostUrl);
                    values.put("thumb_url", quote.thumbUrl);
                    values.put("update_time", quote.updateTime);
                    values.put("author", quote.author);
                    values.put("source", quote.source);
                    values.put("category", quote.category);
                    values.put("ord", quote.order);
                    values.put("contributor_id", quote.contributor);
                    values.put("contributor_nick", quote.contributorNick);
                    values.put("contributor_avatar", quote.contributorAvatar);
                    values.put("contributor_source", quote.contributorSource);
                    values.put("contributor_state", quote.contributorState);
                    db.replaceOrThrow("quotes", null, values);

                    // The old tags are deleted first, so tags the update drops disappear; a quote
                    // with null tags ends up with none.
                    db.delete("quote_tags", "quote_id = ?", new String[]{quoteId});
                    if (quote.tags != null) {
                        for (String tag : quote.tags) {
                            // Blank tags are skipped and the rest trimmed, so " amor " is stored
                            // as "amor".
                            if (notEmpty(tag)) {
                                ContentValues tagValues = new ContentValues();
                                tagValues.put("quote_id", quoteId);
                                tagValues.put("tag", tag.trim());
                                db.replaceOrThrow("quote_tags", null, tagValues);
                            }
                        }
                    }
                    // Counts every quote in the update, whether its row is new or replaced.
                    quotesStored++;
                }
            }

            if (resp.answers != null) {
                for (UpdateAnswersDetails answer : resp.answers.values()) {
                    ContentValues values = new ContentValues();
                    values.put("id", answer.id);
                    values.put("quote_id", answer.quoteId);
                    values.put("text", answer.text);
                    values.put("author", answer.author);
                    values.put("source", answer.source);
                    values.put("image_url", answer.imageUrl);
                    db.replaceOrThrow("answers", null, values);
                }
            }

            if (resp.backgrounds != null) {
                for (UpdateBackgroundsDetails background : resp.backgrounds) {
                    ContentValues values = new ContentValues();
                    values.put("set_name", background.setName);
                    values.put("path", background.path);
                    // No pattern value is written, so the column takes whatever the schema gives
                    // it when a row is inserted.
                    db.replaceOrThrow("backgrounds", null, values);
                }
            }

            // Without this mark endTransaction rolls back.
            db.setTransactionSuccessful();
        } finally {
            // In finally, so the transaction is ended even when an exception escapes.
            db.endTransaction();
        }
        Log.i(TAG, "storeUpdate: " + quotesStored + " quotes stored");
        return quotesStored;
    }
    //</editor-fold>

    private static boolean notEmpty(String s)
    {
        // Whitespace-only strings count as empty.
        return s != null && s.trim().length() > 0;
    }

    /**
     * Creates the database from assets/db/schema.sql, then fills it from assets/db/seed.sql.
     */
    private static class DbOpenHelper extends SQLiteOpenHelper
    {
        /**
         * Kept only to read the SQL assets during onCreate.
         */
        private final Context context;

        DbOpenHelper(Context context)
        {
            super(context, DB_NAME, null, DB_VERSION);
            this.context = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db)
        {
            // SQLiteOpenHelper runs onCreate inside its own transaction, so an exception from
            // either script leaves no half-built database and the next open tries again.
            runScript(db, ASSET_SCHEMA);
            runScript(db, ASSET_SEED);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
        {
        }

        /**
         * Runs every statement of an SQL asset (each one ends with ";" at the end of a line; lines
         * starting with "--" are comments); a missing or unreadable asset fails the open.
         */
        private void runScript(SQLiteDatabase db, String assetName)
        {
            String script;
            try {
                script = readAsset(assetName);
            } catch (IOException e) {
                throw new SQLiteException("Cannot read " + assetName + ": " + e.getMessage());
            }
            // Trimming drops the final newline, so the last statement keeps its ";" (which execSQL
            // accepts). For example, "CREATE TABLE a(x);\nINSERT INTO a VALUES(1);\n" gives
            // "CREATE TABLE a(x)" and "INSERT INTO a VALUES(1);".
            for (String statement : script.trim().split(";\n")) {
                db.execSQL(statement);
            }
            Log.i(TAG, "Ran " + assetName);
        }

        private String readAsset(String assetName) throws IOException
        {
            // readLine strips "\r\n" as well as "\n", and lines are rejoined with "\n", so assets
            // with either line ending split the same way.
            InputStream in = context.getAssets().open(assetName);
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    // Only lines that begin with "--" are dropped; an indented comment line is
                    // kept.
                    if (!line.startsWith("--")) {
                        sb.append(line).append('\n');
                    }
                }
                return sb.toString();
            } finally {
                // Closing the stream is enough; the reader only wraps it.
                in.close();
            }
        }
    }
}
