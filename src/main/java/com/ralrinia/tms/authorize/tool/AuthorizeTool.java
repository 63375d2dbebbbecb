/*
 * Static helpers that read the eth0 MAC from sysfs, build the app's data directory path where the
 * certificate is kept, and load a native library once per process.
 */
package com.ralrinia.tms.authorize.tool;

import android.content.Context;

import java.io.BufferedReader;
import java.io.FileReader;

public class AuthorizeTool {

    private static boolean isLoaded =false;

    /**
     * Returns the first line of the eth0 address file, or null if the file cannot be read.
     */
    public static String getSystemMacAdress() {

        String eth ="eth0";
        String str = null;
        try {
            String filePath = "/sys/class/net/" + eth+"/"+"address";
            BufferedReader buf = new BufferedReader(new FileReader(filePath));
            str = buf.readLine();
            buf.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return str;
    }

    public static String getCertifiationPath(Context context) {
        String certificationPath ="/data/data/"+context.getPackageName();
        return certificationPath;
    }

    public synchronized static void loadSO(String libName) {
        try {
            // isLoaded is set only after a successful load, so a failed load is tried again on the
            // next call. Throwables, including link errors, are caught and printed.
            if(!isLoaded) {
                System.loadLibrary(libName);
                isLoaded = true;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

}
