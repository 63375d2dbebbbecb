package com.zalverex.configuration;

import android.content.Context;

import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Stand-in for the box firmware's DeviceConfiguration (the firmware is not rebuilt): the device's
 * identity as "OUI_ProductClass", which the system property device.oui may set, and the MAC
 * address of the machine's first network interface that has one.
 */
public class DeviceConfiguration {

	public String getOUI() {
		return System.getProperty("device.oui", "990001_STB");
	}

	public String getMac(Context context) {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				byte[] mac = ni.getHardwareAddress();
				if (mac != null && mac.length == 6) {
					StringBuilder sb = new StringBuilder();
					for (byte b : mac) {
						sb.append(sb.length() > 0 ? ":" : "").append(String.format("%02X", b));
					}
					return sb.toString();
				}
			}
		} catch (Exception e) {
			// no interface: no MAC
		}
		return null;
	}
}
