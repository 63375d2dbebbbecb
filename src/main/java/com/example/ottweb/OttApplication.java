/*
 * Keeps the application Context in a static field set in onCreate. getContext returns null until
 * the Application has been created.
 */
package com.example.ottweb;

import android.app.Application;
import android.content.Context;

/**
 * The OTT app's Application: the app names it in its manifest, and the utilities that have no
 * Context of their own reach the app through getContext().
 */
public class OttApplication extends Application {

    private static Context sContext;

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = getApplicationContext();
    }

    public static Context getContext() {
        return sContext;
    }
}
