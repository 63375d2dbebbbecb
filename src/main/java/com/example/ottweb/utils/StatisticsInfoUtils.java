/*
 * Static helpers that gather device details for statistics: model from Build, MAC and IPv4 address
 * from the Wi-Fi connection info, and province code from ConfigUtils. The Wi-Fi helpers return
 * null when there is no WifiManager or connection info.
 */
package com.example.ottweb.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

public class StatisticsInfoUtils {
    public static String getModel () {
        return Build.MODEL;
    }

    public static String getMacAddress(Context context) {
        String macAddress = null;
        WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = (null == wifiMgr ? null : wifiMgr.getConnectionInfo());
        if (null != info) {
            macAddress = info.getMacAddress();
        }

        return macAddress;
    }


    public static int getProvinceCode(Context context) {
        return ConfigUtils.getInstance(context).getProvinceCode();
    }

    public static String getIPAddress (Context context) {
        String ip = null;
        WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiMgr == null ? null : wifiMgr.getConnectionInfo();

        if (null != info) {
            // WifiInfo packs the IPv4 address into an int with the first octet in the lowest byte.
            int ipInt = info.getIpAddress();
            ip = int2Ip(ipInt);
        }

        return ip;
    }

    /**
     * The int widens to long with its sign extended, but masking each shift with 0xFF still yields
     * one byte; 0x0100A8C0 gives 192.168.0.1.
     */
    private static String int2Ip(long ipInt) {
        StringBuilder sb = new StringBuilder();
        sb.append(ipInt & 0xFF).append(".");
        sb.append((ipInt >> 8) & 0xFF).append(".");
        sb.append((ipInt >> 16) & 0xFF).append(".");
        sb.append((ipInt >> 24) & 0xFF);
        return sb.toString();
    }
}
