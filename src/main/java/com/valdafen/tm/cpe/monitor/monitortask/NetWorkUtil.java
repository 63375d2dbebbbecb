/*
 * Wraps IPUtility.getLocalIpOfLinux so that a SocketException becomes a null result; callers test
 * for null instead of catching.
 */
package com.valdafen.tm.cpe.monitor.monitortask;

import com.lanmelia.ip.IPUtility;

import java.net.SocketException;

public class NetWorkUtil {

	/** The box's first non-loopback IPv4 address, or null when the interfaces can't be read. */
	public static String getLocalIpAddress() {
		try {
			return IPUtility.getLocalIpOfLinux();
		} catch (SocketException e) {
			return null;
		}
	}
}
