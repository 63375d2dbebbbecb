/*
 * Gives the feedback path its stream reading, gzip compression and Base64 encoding, applied in
 * that order to the log.
 */
package com.ralrinia.tms.feedback.tool;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPOutputStream;

/**
 * The log's way to the feedback server: read, gzip-compressed, then Base64-encoded.
 */
public class Tools {

    public static String readInStream(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // Bytes are decoded only once, at the end, so a multi-byte UTF-8 character split across
        // two reads stays intact.
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }

    public static byte[] compress(String text) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            GZIPOutputStream gzip = new GZIPOutputStream(out);
            gzip.write(text.getBytes("UTF-8"));
            // close writes the gzip trailer. The bytes must be taken after it, or the archive
            // would be incomplete.
            gzip.close();
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }

    public static String encode(byte[] data) {
        // NO_WRAP yields a single line with no newline characters.
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
