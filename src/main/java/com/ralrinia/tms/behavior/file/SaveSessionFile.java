/*
 * A Runnable, so the write can run on a worker thread. Each run replaces the file's whole content
 * with the JSON text in UTF-8, and I/O errors are only logged.
 */
package com.ralrinia.tms.behavior.file;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONObject;

/**
 * Writes a usage session to its JSON file, making the folder when it is missing.
 */
public class SaveSessionFile implements Runnable {
    private final String path;
    private final JSONObject json;

    public SaveSessionFile(String path, JSONObject json) {
        this.path = path;
        this.json = json;
    }

    @Override
    public void run() {
        File file = new File(path);
        file.getParentFile().mkdirs();
        try {
            // FileOutputStream truncates an existing file, so the previous session content is
            // replaced.
            FileOutputStream out = new FileOutputStream(file);
            out.write(json.toString().getBytes("UTF-8"));
            out.close();
        } catch (IOException e) {
            Log.e("SaveSessionFile", "save " + path + ": " + e.getMessage());
        }
    }
}
