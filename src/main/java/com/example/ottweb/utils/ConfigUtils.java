/*
 * A lazily created singleton that finds the raw resource named market_config by name, parses it as
 * JSON and keeps its integer provinceCode. Any failure is only printed, so provinceCode stays 0.
 */
package com.example.ottweb.utils;

import android.content.Context;

import org.json.JSONObject;

/**
 * The app's build configuration: the province code, read from res/raw/market_config.
 */
public class ConfigUtils {
    public static final String PROVINCE_CODE = "provinceCode";

    private static ConfigUtils globalInstance;

    private int provinceCode;

    public static ConfigUtils getInstance(Context context) {
        if (globalInstance == null) {
            globalInstance = new ConfigUtils(context);
        }
        return globalInstance;
    }

    public int getProvinceCode() {
        return provinceCode;
    }

    private ConfigUtils(Context context) {
        try {
            // getIdentifier returns 0 when no such resource exists. Opening resource 0 then
            // throws, the catch below handles it, and the code stays 0.
            int resId = context.getResources().getIdentifier("market_config", "raw", context.getPackageName());
            JSONObject json = RawResourceUtil.objectFromRawResource(context, resId);
            provinceCode = json.getInt(PROVINCE_CODE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
