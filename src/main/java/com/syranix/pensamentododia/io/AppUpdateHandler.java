/*
 * Turns update JSON into an AppUpdateResponse with Gson, from either a whole string or a streaming
 * Reader. Both overrides return the result typed as Object, so callers must cast it. Both log a
 * warning and return null instead of throwing when the JSON is malformed.
 */
package com.syranix.pensamentododia.io;

import android.content.Context;
import android.util.Log;

import com.syranix.pensamentododia.io.model.AppUpdateResponse;
import com.syranix.quotes.shared.io.JSONHandler;
import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.io.Reader;

public class AppUpdateHandler extends JSONHandler {
    private static final String TAG = "AppUpdateHandler";


    public AppUpdateHandler(Context context) {
        super(context);
    }

    @Override
    public Object parse(String jsonString) throws IOException {

        AppUpdateResponse mAppUpdateResponse;
        Gson gson = new Gson();
        try {
            mAppUpdateResponse = gson.fromJson(jsonString, AppUpdateResponse.class);
        } catch (JsonSyntaxException jsonSyntaxEx) {
            Log.w(TAG, "Error generating JSON Object, JsonSyntaxException ", jsonSyntaxEx);
            mAppUpdateResponse = null;
        }
        return mAppUpdateResponse;
    }

    @Override
    public Object parse(Reader reader) throws IOException {

        AppUpdateResponse mAppUpdateResponse;
        Gson gson = new Gson();
        try {
            mAppUpdateResponse = gson.fromJson(reader, AppUpdateResponse.class);
        } catch (JsonSyntaxException jsonSyntaxEx) {
            Log.w(TAG, "Error generating JSON Object, JsonSyntaxException ", jsonSyntaxEx);
            mAppUpdateResponse = null;
        } catch (JsonIOException jsonIOException) {
            Log.w(TAG, "Error generating JSON Object, JsonIOException ", jsonIOException);
            mAppUpdateResponse = null;
        }
        return mAppUpdateResponse;
    }

}
