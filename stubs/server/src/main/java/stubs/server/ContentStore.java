/*
 * Stand-in for the app maker's content servers (part of stubs/server, not of the app): reads the
 * content data file (stubs/server/data.json) once and answers the content update, the startup
 * message and the app lists of the web pages from it.
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class ContentStore {

    private final JsonObject data;

    private ContentStore(JsonObject data) {
        this.data = data;
    }

    public static ContentStore load(File file) throws IOException {
        Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8);
        try {
            JsonObject data = new Gson().fromJson(reader, JsonObject.class);
            if (data == null) {
                throw new IOException("Empty data file " + file);
            }
            return new ContentStore(data);
        } finally {
            reader.close();
        }
    }

    /**
     * The AppUpdateResponse for appId: only entries whose updateTime is after updatesSince (epoch
     * seconds; pass a negative value for everything). Quotes and answers are maps keyed by id;
     * quotes carry updateTime as a string, the other kinds leave it out.
     */
    public JsonObject buildUpdate(String appId, long updatesSince) {
        JsonArray applications = new JsonArray();
        for (JsonObject app : entries("applications")) {
            if (appId.equals(str(app, "applicationId")) && changedAfter(app, updatesSince)) {
                applications.add(withoutUpdateTime(app));
            }
        }

        JsonObject quotes = new JsonObject();
        List<String> appQuoteIds = new ArrayList<String>();
        for (JsonObject quote : entries("quotes")) {
            if (!appId.equals(str(quote, "applicationId"))) {
                continue;
            }
            appQuoteIds.add(str(quote, "id"));
            if (changedAfter(quote, updatesSince)) {
                JsonObject out = quote.deepCopy();
                out.add("updateTime", new JsonPrimitive(String.valueOf(updateTime(quote))));
                quotes.add(str(quote, "id"), out);
            }
        }

        JsonObject answers = new JsonObject();
        for (JsonObject answer : entries("answers")) {
            if (appQuoteIds.contains(str(answer, "quoteId")) && changedAfter(answer, updatesSince)) {
                answers.add(str(answer, "id"), withoutUpdateTime(answer));
            }
        }

        JsonArray backgrounds = new JsonArray();
        if (findApp(appId) != null) {
            for (JsonObject background : entries("backgrounds")) {
                if (changedAfter(background, updatesSince)) {
                    backgrounds.add(withoutUpdateTime(background));
                }
            }
        }

        JsonObject response = new JsonObject();
        response.add("applications", applications);
        response.add("quotes", quotes);
        response.add("answers", answers);
        response.add("backgrounds", backgrounds);
        return response;
    }

    /**
     * The startup message for the app and language (title, message, yesoption, nooption,
     * exiturl), or an empty object when there is none: the app reads the keys and shows nothing
     * when they are missing.
     */
    public JsonObject startupMessage(String appId, String language) {
        JsonObject response = new JsonObject();
        for (JsonObject message : entries("startupMessages")) {
            if (appId.equals(str(message, "app")) && language.equalsIgnoreCase(str(message, "language"))) {
                String[] keys = {"title", "message", "yesoption", "nooption", "exiturl"};
                for (String key : keys) {
                    response.addProperty(key, str(message, key));
                }
                break;
            }
        }
        return response;
    }

    /** The application entry with that id, or null. */
    public JsonObject findApp(String appId) {
        for (JsonObject app : entries("applications")) {
            if (appId.equals(str(app, "applicationId"))) {
                return app;
            }
        }
        return null;
    }

    public List<JsonObject> applications() {
        return entries("applications");
    }

    /** The application id of the quote with that id, or "" when no quote has it. */
    public String appIdOfQuote(String quoteId) {
        for (JsonObject quote : entries("quotes")) {
            if (quoteId.equals(str(quote, "id"))) {
                return str(quote, "applicationId");
            }
        }
        return "";
    }

    private List<JsonObject> entries(String key) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        JsonElement element = data.get(key);
        if (element != null && element.isJsonArray()) {
            for (JsonElement item : element.getAsJsonArray()) {
                if (item.isJsonObject()) {
                    list.add(item.getAsJsonObject());
                }
            }
        }
        return list;
    }

    private static boolean changedAfter(JsonObject entry, long since) {
        return updateTime(entry) > since;
    }

    private static long updateTime(JsonObject entry) {
        JsonElement element = entry.get("updateTime");
        return element == null || element.isJsonNull() ? 0L : element.getAsLong();
    }

    private static JsonObject withoutUpdateTime(JsonObject entry) {
        JsonObject out = entry.deepCopy();
        out.remove("updateTime");
        return out;
    }

    static String str(JsonObject object, String key) {
        JsonElement element = object.get(key);
        return element == null || element.isJsonNull() ? "" : element.getAsString();
    }
}
