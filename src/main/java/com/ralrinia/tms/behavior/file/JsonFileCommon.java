/*
 * Reads a whole file through Tools.readInStream and parses it as one JSON object. It throws on a
 * missing file or bad JSON, and closes the stream in either case.
 */
package com.ralrinia.tms.behavior.file;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import com.ralrinia.tms.feedback.tool.Tools;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonFileCommon {

    /** The JSON object that a file holds. */
    public static JSONObject load(String path) throws IOException, JSONException {
        InputStream in = new FileInputStream(path);
        try {
            return new JSONObject(Tools.readInStream(in));
        } finally {
            in.close();
        }
    }
}
