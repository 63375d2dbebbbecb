package com.lanmelia.ip;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class IPUtility {
	
	/**
	 * 获取网卡的第一个IPv4地址,不包括回环地址
	 * 即排除地址：127.0.0.1；找不到时返回127.0.0.1
	 */
	public static String getLocalIpOfLinux() throws SocketException{
		// Returned unchanged when no interface has a non-loopback IPv4 address.
		String ip = "127.0.0.1";//默认IP
		NetworkInterface.getNetworkInterfaces();
		Enumeration<NetworkInterface> networkInterfaceEnumeration = NetworkInterface.getNetworkInterfaces();
		// Interfaces and addresses are taken in the order the JDK reports them, so "first" depends
		// on that order.
		for (; networkInterfaceEnumeration.hasMoreElements();) {
		    NetworkInterface networkInterface = networkInterfaceEnumeration.nextElement();
		    Enumeration<InetAddress> inetAddressEnumeration = networkInterface.getInetAddresses();
		    for (; inetAddressEnumeration.hasMoreElements();) {
		        InetAddress inetAddress = inetAddressEnumeration.nextElement();
		        // Only IPv6 host addresses contain a colon, so this leaves only non-loopback IPv4
		        // addresses.
		        if (inetAddress.isLoopbackAddress()// 127.0.0.1
		                || inetAddress.getHostAddress().indexOf(":") != -1) {// IPv6地址，冒号作为分隔
		        } else {
		            ip = inetAddress.getHostAddress();
		            return ip;
		        }
		    }
		}
		return ip;
	}

}
