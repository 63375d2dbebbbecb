/*
 * Uploads a file to a URL over HTTP POST in two steps so that an interrupted transfer can resume.
 * prepareUpload sends the request and turns the first non-empty reply line, in key=value&key=value
 * form, into a PrepareResult that includes the byte count the server already has. The caller then
 * sets the "filePath" and "uploadedFileSize" headers, and doUpload sends the file from that offset
 * onward. Each call opens its own connection through connect and releases everything through close
 * in a finally block. Both calls share the connection and stream fields, so calls on one instance
 * must not overlap.
 */
package com.valdafen.tm.common;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class UploadUtil {

    /**
     * Both timeouts are 60,000 ms.
     */
    private static final int CONNECT_TIMEOUT = 60 * 1000;

    private static final int READ_TIMEOUT = 60 * 1000;

    private String mUrl;

    private HttpURLConnection mConn;

    private BufferedReader mBr;

    private RandomAccessFile mFis;

    private BufferedOutputStream mOut;

    /**
     * Every entry is sent as a request property by connect, including "filePath" and
     * "uploadedFileSize", which doUpload also reads for itself.
     */
    private Map<String, String> mHeaders;

    private static final int BYTE_SIZE = 1024;

    /**
     * Init UploadUtil
     * @param url
     */
    public UploadUtil(String url) {
        mConn = null;
        mBr = null;
        mFis = null;
        mOut = null;

        mHeaders = new HashMap<String, String>();
        mUrl = url;
    }

    public void setHeader(String name, String value) {
        // Setting the same name again replaces the earlier value; headers must be set before
        // prepareUpload or doUpload, because connect copies them.
        mHeaders.put(name, value);
    }

    /**
     * Prepare upload. Sends the HTTP request and parses the first
     * non-empty response line.
     */
    public PrepareResult prepareUpload() {
        Map<String, String> tmpResult = null;
        PrepareResult result;
        try {
            connect();
            mBr = new BufferedReader(new InputStreamReader(
                    mConn.getInputStream(), "UTF-8"));
            String line;
            // getResult returns null for an empty line, so blank lines are skipped, and the first
            // non-empty line alone decides the result.
            while ((line = mBr.readLine()) != null) {
                tmpResult = getResult(line);

                if (tmpResult != null) {
                    result = new PrepareResult();
                    // A reply such as "status=1&uploadedFileSize=2048&msg=ok" gives status 1, size
                    // 2048 and message "ok". A missing or non-numeric value, including a negative
                    // one, leaves the default of 0.
                    if (tmpResult.get("uploadedFileSize") != null
                            && StringUtils.isNumeric(tmpResult
                                    .get("uploadedFileSize"))) {
                        result.setUploadedFileSize(Long.parseLong(tmpResult
                                .get("uploadedFileSize")));
                    }
                    if (tmpResult.get("status") != null
                            && StringUtils.isNumeric(tmpResult.get("status"))) {
                        result.setStatus(Integer.parseInt(tmpResult
                                .get("status")));
                    }
                    result.setMessage(tmpResult.get("msg"));
                    return result;
                }
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            // Connection or read failures are reported as null, the same as a reply with no
            // non-empty line.
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // This runs even after the return inside the loop, so the connection is closed before
            // the caller sees the result.
            close();
        }
        return null;
    }

    /**
     * Start upload.Try to upload file.
     */
    public boolean doUpload() {
        try {
            connect();
            mFis = new RandomAccessFile(mHeaders.get("filePath"), "r");
            byte[] buffer = new byte[BYTE_SIZE];
            int len;
            mOut = new BufferedOutputStream(mConn.getOutputStream());
            long uploadedFileSize = 0;

            try {
                // A missing or unparsable header leaves 0, so the whole file is sent from its
                // first byte.
                uploadedFileSize = Long.parseLong(mHeaders
                        .get("uploadedFileSize"));
            } catch (Exception e) {
            }

            // For example, an offset of 2048 starts reading at byte 2048; an offset at or past the
            // end makes the first read return -1, so no bytes are sent.
            mFis.seek(uploadedFileSize); // resume from the already uploaded offset
            // The file is sent in chunks of up to 1024 bytes, each flushed at once.
            while (-1 != (len = mFis.read(buffer))) {
                mConn.getOutputStream().write(buffer, 0, len);
                mConn.getOutputStream().flush();
            }

            // Reading the response code completes the request; only 200 counts as success, so any
            // other status, even another 2xx, returns false.
            int code = mConn.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                return true;
            }
            else {
                return false;
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } catch (Throwable t) {
            t.printStackTrace();
            return false;
        } finally {
            close();
        }
    }

    /**
     * Opens a POST connection with input, output and timeouts set, and copies every stored header.
     * This has to happen before connect(), because request properties cannot be changed on a
     * connection that is already open.
     */
    private void connect() throws IOException {
        URL url = new URL(mUrl);

        mConn = (HttpURLConnection) url.openConnection();
        mConn.setRequestMethod("POST");
        mConn.setDoOutput(true);
        mConn.setDoInput(true);
        mConn.setConnectTimeout(CONNECT_TIMEOUT);
        mConn.setReadTimeout(READ_TIMEOUT);


        for (Map.Entry<String, String> header : mHeaders.entrySet()) {
            mConn.setRequestProperty(header.getKey(), header.getValue());
        }
        mConn.connect();
    }


    /**
     * Closes the streams and the HTTP connection.
     */
    private void close() {
        // Each resource is closed on its own and set to null, so a failure to close one does not
        // skip the others, and a second call does nothing.
        if (mOut != null) {
            try {
                mOut.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            mOut = null;
        }
        if (mFis != null) {
            try {
                mFis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            mFis = null;
        }
        if (mBr != null) {
            try {
                mBr.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            mBr = null;
        }
        if (mConn != null) {
            mConn.disconnect();
            mConn = null;
        }
    }
    
    /**
     * Parses a "key=value&key=value" line into a map.
     * @param msg
     * @return the parsed map, or null if the line is empty
     */
    private Map<String, String> getResult(String msg) {
        if (StringUtils.isNotEmpty(msg)) {
            // A pair without a value, such as "a=" or "b", throws on keyValue[1] and is logged and
            // dropped. For "a=b=c" only "b" is kept as the value, and a repeated key keeps its
            // last value.
            String[] pairs = msg.split("&");
            Map<String, String> result = new HashMap<String, String>();
            for (String pair : pairs) {
                try {
                    String[] keyValue = pair.split("=");
                    result.put(keyValue[0], keyValue[1]);
                } catch (Exception e) {
                    System.err.println("UploadUtil > getResult:"
                            + e.getMessage());
                }
            }
            return result;
        }
        else {
            return null;
        }

    }

}
