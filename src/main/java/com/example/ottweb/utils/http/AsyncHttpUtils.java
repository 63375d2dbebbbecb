/*
 * All callers share one static AsyncHttpClient. get passes straight through, and the handler
 * receives the result asynchronously.
 */
package com.example.ottweb.utils.http;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

/**
 * The app's one asynchronous HTTP client.
 */
public class AsyncHttpUtils {
    private static final AsyncHttpClient client = new AsyncHttpClient();

    public static void get(String url, RequestParams params, ResponseHandlerInterface handler) {
        client.get(url, params, handler);
    }
}
