/*
 * Every call fetches the private "ottweb" preferences through OttApplication's static Context.
 * Calls must therefore come after the Application's onCreate.
 */
package com.example.ottweb.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.example.ottweb.OttApplication;

/**
 * The app's preferences: the saved authentication result and the use time not yet reported.
 */
public class SharedPreferencesUtil {
    public static final String NAME = "ottweb";
    public static final String USE_TIME = "USE_TIME";

    private static SharedPreferences prefs() {
        return OttApplication.getContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static void saveString(String key, String value) {
        // commit writes synchronously and blocks the calling thread until the value is stored.
        prefs().edit().putString(key, value).commit();
    }

    public static String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public static void setUseTime(long useTime) {
        prefs().edit().putLong(USE_TIME, useTime).commit();
    }
}
