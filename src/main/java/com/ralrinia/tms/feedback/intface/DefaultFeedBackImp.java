/*
 * IFeedBack implementation that sends a report as one JSON POST over HttpURLConnection and tells
 * an IResponse whether a non-empty reply came back. When a log is requested, a CreatLogFile worker
 * is started, and its callUpload callback reads the produced file, compresses and encodes it,
 * sends it with the text, and deletes the file. Without a log, only the text is sent, on the
 * calling thread. init must supply the Context first, because the payload reads package and
 * version data from it.
 */
package com.ralrinia.tms.feedback.intface;

import android.content.Context;
import android.util.Log;

import com.ralrinia.tms.feedback.listener.IResponse;
import com.valdafen.tm.cpe.diagnostics.listener.LogFileListener;
import com.ralrinia.tms.feedback.tool.CommonUtil;
import com.ralrinia.tms.feedback.tool.CreatLogFile;
import com.ralrinia.tms.feedback.tool.Tools;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DefaultFeedBackImp implements IFeedBack {

    private static final String TAG = "DefaultFeedBackImp";
    private Context mContext;

    @Override
    public void commentReport(final String text, final boolean commlog, final IResponse iResponse) {
        if (commlog) {
            // The result is reported from inside this callback, so with commlog true the IResponse
            // fires only after the log file has been produced and handed over.
            CreatLogFile creatLogFile = new CreatLogFile("crash.log", "", "I", "time", "512", mContext, new LogFileListener() {
                @Override
                public void callUpload(String filePath, String fileName) {
                    boolean UPFlag = false;
                    FileInputStream inputstream = null;
                    try {
                        File pathFile = new File(filePath + "/" + fileName);
                        pathFile.setReadable(true);
                        pathFile.setExecutable(true);
                        inputstream = new FileInputStream(pathFile);
                        String log = Tools.readInStream(inputstream);
                        byte[] b = Tools.compress(log);
                        String textlog = "";
                        // If compression yields null, the log field is sent as an empty string and
                        // the upload still goes ahead.
                        if (null != b)
                            textlog = Tools.encode(b);
                        UPFlag = sendToServer(text, textlog);
                        // The local file is deleted after any send attempt that gets this far,
                        // whether or not the server replied.
                        Log.i(TAG, "upload crash.log " + UPFlag + " delete native file " + pathFile.delete());
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // This runs in finally, so the caller always gets exactly one callback,
                        // even when the file is missing or reading it fails.
                        if (UPFlag) {
                            iResponse.onSuccess();
                        } else {
                            iResponse.onFailed();
                        }
                        if (inputstream != null) {
                            try {
                                inputstream.close();
                            } catch (IOException e) {
                                // close failure is ignored
                            }
                        }
                    }
                }
            });
            creatLogFile.start();
        } else {
            // Without a log, the network call runs synchronously on the caller's thread.
            boolean flag = sendToServer(text, null);
            if (flag) {
                iResponse.onSuccess();
            } else {
                iResponse.onFailed();
            }
        }
    }

    /**
     * 向服务器发送相关信息
     */
    private boolean sendToServer(String text, String upCommLogtext) {

        // A null log becomes an empty string, so the JSON log field is always present.
        if (null == upCommLogtext) {
            upCommLogtext = "";
        }

        String str = getResult(text, upCommLogtext);

        // Success means only that a non-empty body came back; its content is not inspected.
        if (str == null || str.equals("")) {
            return false;
        }

        return true;
    }


    private String getResult(String text, String terminal_log) {
        JSONObject json = new JSONObject();
        try {
            json.put("ifid", "AppIdea");
            json.put("pkgName", CommonUtil.getAppPkgName(mContext));
            json.put("text", text);    // 评论内容

            json.put("os", "Android");
            json.put("sysVer", CommonUtil.getOsVersionString());
            json.put("softVer", CommonUtil.getAppVersionName(mContext));
            // Seconds since the epoch, for example 1700000000123 ms becomes 1700000000.
            json.put("time", System.currentTimeMillis() / 1000);
            json.put("cliType", CommonUtil.getProductOsName());
            json.put("log", terminal_log);
            json.put("log-m", "0");
        } catch (JSONException e) {
            e.printStackTrace();
            // Returning null makes sendToServer report failure without making any network call.
            return null;
        }

        // Both the connect and the read timeout become 60 * 1000 * 1 = 60000 ms, one minute each.
        return getJsonString(json, 60 * 1000 * 1);
    }

    private String getJsonString(JSONObject json, int time) {
        System.out.println("send:" + json);
        int t = 0;
        // Negative timeouts are clamped to 0, which HttpURLConnection treats as no timeout.
        if (time < 0) {
            t = 0;
        } else {
            t = time;
        }
        StringBuffer buffer = new StringBuffer();
        String ret = null;
        try {
            URL url = new URL("http://tvosapp.example/interface/clientService.jsp");
            HttpURLConnection http = (HttpURLConnection) url.openConnection();

            http.setRequestProperty("Content-Type", "text/json; charset=UTF-8");
            http.setConnectTimeout(t);
            http.setReadTimeout(t);
            http.setDoOutput(true);
            // getOutputStream already opens the connection, so the body is sent before the later
            // connect call, which then has no further effect.
            OutputStreamWriter outputwriter = new OutputStreamWriter(http.getOutputStream(), "utf-8");
            outputwriter.write(json.toString());
            outputwriter.flush();
            http.connect();
            InputStream inputStream = http.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "utf-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                buffer.append(line);
            }

        } catch (Exception e) {
            Log.e(TAG, "buffer is null...");
            e.printStackTrace();
            // Any failure returns null, including a timeout or an HTTP error status that makes
            // getInputStream throw.
            return ret;
        }

        if (buffer.toString() == null) {
            Log.i(TAG, "buffer.toString is null...");
        } else {
            ret = buffer.toString();
        }
        return ret;
    }

    private Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "text/json; charset=UTF-8");
        return headers;
    }

    /**
     * Must be called before commentReport, because the Context supplies the package name and
     * version fields.
     */
    @Override
    public void init(Context activity) {
        mContext = activity;
    }
}
