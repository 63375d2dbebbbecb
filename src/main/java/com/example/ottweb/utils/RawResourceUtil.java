/*
 * Reads a whole raw resource into memory, decodes it as UTF-8 and parses it as a JSON object,
 * throwing on I/O or JSON errors.
 */
package com.example.ottweb.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.json.JSONObject;

/**
 * Reads JSON from res/raw.
 */
public class RawResourceUtil {
    public static JSONObject objectFromRawResource(Context context, int resId) throws Exception {
        InputStream in = context.getResources().openRawResource(resId);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            // At end of stream read returns -1, which ends the loop.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return new JSONObject(out.toString("UTF-8"));
        } finally {
            // The stream is closed even when the JSON parse throws.
            in.close();
        }
    }
}
