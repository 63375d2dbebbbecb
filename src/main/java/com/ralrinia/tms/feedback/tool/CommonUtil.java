/*
 * Supplies the app and device facts that reports carry: the package name, version name, Android
 * release and SDK level, product name and activity class.
 */
package com.ralrinia.tms.feedback.tool;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

/**
 * What the reports say about the app and the box.
 */
public class CommonUtil {

    public static String getAppPkgName(Context context) {
        return context.getPackageName();
    }

    public static String getAppVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getOsVersionString() {
        return Build.VERSION.RELEASE;
    }

    public static int getOsVersionInt() {
        return Build.VERSION.SDK_INT;
    }

    public static String getProductOsName() {
        return Build.PRODUCT;
    }

    /**
     * Returns the fully qualified class name, including the package.
     */
    public static String getActivityName(Activity activity) {
        return activity.getClass().getName();
    }
}
