/*
 * Loads the raw resource named market_config into a JSON object once, when getInstance first
 * builds the singleton, and hands out its "market" string from then on. If loading throws, the
 * exception is printed, mJSONObject stays null and every getMarket call returns null.
 */
package com.example.ottweb.utils;

import android.content.Context;

import com.example.ottweb.OttApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class MarketConfigUtils {
    public static final String MARKET = "market";

    private static MarketConfigUtils globalInstance;

    private JSONObject mJSONObject;

    /**
     * The context is used only on the first call; later calls return the cached instance whatever
     * context they pass.
     */
    public static MarketConfigUtils getInstance(Context context) {
        if (globalInstance == null) {
            globalInstance = new MarketConfigUtils(context);
        }
        return globalInstance;
    }

    public String getMarket () {
        String market = null;
        if (mJSONObject != null) {
            try {
                // getString throws when the key is absent or cannot be turned into a string; that
                // is caught here, so the method returns null.
                market = mJSONObject.getString(MARKET);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return market;
    }

    private MarketConfigUtils(Context context) {
        try {

            // 将res/raw/market_config，存入mJSONObject
            int resId = context.getResources().getIdentifier("market_config", "raw", OttApplication.getContext().getPackageName());
            mJSONObject = RawResourceUtil.objectFromRawResource(context, resId);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
