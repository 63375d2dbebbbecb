/*
 * Sends statistics reports as HTTP GET requests through AsyncHttpUtils, each carrying model, mac
 * and provinceCode from getRequestParams, plus song id, name and score for the play-score report.
 * Only the use-time report acts on the response, resetting the stored use time to 0 when it
 * succeeds. getUninstallFeedbackUrl puts the same parameters into a query string instead of
 * sending them.
 */
package com.example.ottweb.utils;

import android.content.Context;
import android.util.Xml;

import com.example.ottweb.entity.SongInfo;
import com.example.ottweb.utils.http.AsyncHttpUtils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

public class StatisticsUtils {
    public static final String
            KEY_MODEL = "model",
            KEY_MAC = "mac",
            KEY_PROVINCE_CODE = "provinceCode",
            KEY_PHONE = "phone",
            KEY_SONG_ID = "songId",
            KEY_SONG_NAME = "songName",
            KEY_SCORE = "score";


    public static void sendFirstUseStatisticsInfo (Context context) {
        /**
         * url
         */
        String url = "http://www.baidu.com";
        RequestParams params = getRequestParams(context);
        // The empty anonymous handler ignores both the response and any failure.
        AsyncHttpUtils.get(url, params, new JsonHttpResponseHandler(Xml.Encoding.UTF_8.toString()) {});
    }

    public static void sendUseTimeStatisticsInfo (Context context) {
        /**
         * url
         */
        String url = "http://www.baidu.com";
        RequestParams params = getRequestParams(context);

        //判断是否请求成功
        AsyncHttpUtils.get(url, params,new JsonHttpResponseHandler(Xml.Encoding.UTF_8.toString()){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // Only the JSONObject overload of onSuccess is overridden, so a JSON array reply
                // or a failure leaves the stored use time unchanged.
                SharedPreferencesUtil.setUseTime(0L);
                super.onSuccess(statusCode, headers, response);
            }
        });
    }

    /**
     * 上报歌曲的评分
     */
    public static void sendMediaPlayScoreStatisticsInfo (Context context, int score, SongInfo songInfo) {
        /**
         * url
         */
        String url = "http://www.baidu.com";
        RequestParams params = getRequestParams(context);
        // songInfo must be non-null; its fields are read directly.
        params.put(KEY_SONG_ID, songInfo.songID);
        params.put(KEY_SONG_NAME, songInfo.song_name);
        params.put(KEY_SCORE, String.valueOf(score));
        AsyncHttpUtils.get(url, params, new JsonHttpResponseHandler(Xml.Encoding.UTF_8.toString()));
    }

    public static String getUninstallFeedbackUrl (Context context) {
        String url = "http://www.baidu.com";
        RequestParams params = getRequestParams(context);
        // params.toString() gives the key=value pairs joined by "&" (not URL-encoded), the query.
        url += "?" + params.toString();
        return url;
    }

    public static RequestParams getRequestParams(Context context) {
        RequestParams params = new RequestParams();
        params.put(KEY_MODEL, StatisticsInfoUtils.getModel());   // 型号
        // The MAC can be null when Wi-Fi info is unavailable; RequestParams skips null string
        // values, so the mac key is then left out.
        params.put(KEY_MAC, StatisticsInfoUtils.getMacAddress(context));     // mac
        // The int province code goes through the int overload of put and is stored in its string
        // form.
        params.put(KEY_PROVINCE_CODE, StatisticsInfoUtils.getProvinceCode(context));    // 省编码
        return params;
    }
}
