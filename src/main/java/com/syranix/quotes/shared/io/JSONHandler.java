package com.syranix.quotes.shared.io;

import android.content.Context;

import java.io.IOException;
import java.io.Reader;

/**
 * Turns a JSON document into the object model of one kind of server response.
 */
public abstract class JSONHandler {

    public JSONHandler(Context context) {
    }

    /**
     * Parses a whole JSON document held in a String.
     */
    public abstract Object parse(String json) throws IOException;

    /**
     * Parses a JSON document read from the reader. The caller closes the reader.
     */
    public abstract Object parse(Reader reader) throws IOException;
}
