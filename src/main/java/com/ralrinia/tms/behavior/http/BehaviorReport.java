/*
 * Scans a folder of session files and posts each one marked complete, together with the box's BB
 * number and MAC, to the TMS server. A file is deleted only when the server answers with err 0.
 * Any other outcome leaves the file in place for the next run.
 */
package com.ralrinia.tms.behavior.http;

import android.util.Log;

import com.ralrinia.tms.authorize.AuthObject;
import com.ralrinia.tms.behavior.common.StringCommon;
import com.ralrinia.tms.behavior.file.JsonFileCommon;
import com.ralrinia.tms.feedback.tool.Tools;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Reports the ended usage sessions kept in a folder to the TMS server, one request each, and
 * removes each session file that the server has taken.
 */
public class BehaviorReport implements Runnable {
    private static final String TAG = "BehaviorReport";
    private static final String URL = "http://tvosapp.example/interface/clientService.jsp";

    private final String folderPath;
    private final AuthObject authObject;

    public BehaviorReport(String folderPath, AuthObject authObject) {
        this.folderPath = folderPath;
        this.authObject = authObject;
    }

    @Override
    public void run() {
        File[] files = new File(folderPath).listFiles();
        // listFiles returns null when the folder is missing or is not a directory, and then there
        // is nothing to report.
        if (files == null) {
            return;
        }
        for (File file : files) {
            try {
                JSONObject session = JsonFileCommon.load(file.getPath());
                // optString gives "" for a missing status, so only sessions explicitly marked
                // complete are sent. The session still being recorded stays in the folder.
                if (!StringCommon.statusComplete.equals(session.optString("status"))) {
                    continue;
                }
                JSONObject json = new JSONObject();
                json.put("ifid", "AppBehavior");
                // Locking the AuthObject keeps bbNo and mac consistent with each other if another
                // thread updates the object.
                synchronized (authObject) {
                    json.put("bbNo", authObject.getBbNO());
                    json.put("mac", authObject.getMac());
                }
                json.put("session", session);
                // A missing "err" key makes getInt throw. The catch below then logs it and the
                // file is kept.
                if (post(json).getInt("err") == 0) {
                    Log.i(TAG, "reported " + file + ", deleted " + file.delete());
                }
            } catch (Exception e) {
                // The catch is per file, so one unreadable file or failed post does not stop the
                // others.
                Log.e(TAG, "report " + file + ": " + e.getMessage());
            }
        }
    }

    /**
     * Sends the JSON as the request body; setDoOutput turns the request into a POST. It then
     * parses the whole reply as JSON. getInputStream throws for HTTP error statuses, and each
     * timeout is 60 000 ms.
     */
    private JSONObject post(JSONObject json) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(URL).openConnection();
        http.setRequestProperty("Content-Type", "text/json; charset=UTF-8");
        http.setConnectTimeout(60 * 1000);
        http.setReadTimeout(60 * 1000);
        http.setDoOutput(true);
        OutputStream out = http.getOutputStream();
        out.write(json.toString().getBytes("UTF-8"));
        out.close();
        InputStream in = http.getInputStream();
        try {
            return new JSONObject(Tools.readInStream(in));
        } finally {
            in.close();
            http.disconnect();
        }
    }
}
