/*
 * Separators, command strings, the charset and a port number used by the UDP message classes.
 */
package com.valdafen.network.udp.communication.protocal;

/**
 * <p>常量定义类 
 * 
 */
public class Constants {
	/**
	 * <p>SP：词间的分隔符								
	 */
	public static final String SP = " ";
	/**
	 * <p>CRLF：换行
	 */
	public static final String CRLF = "\r\n";
	/**
	 * <p>REQUEST_STUN：请求打洞	
	 */
	public static final String REQUEST_STUN = "command=1";
	/**
	 * <p>REQUEST_STUN_MAINTAIN：请求保持打洞		
	 */
	public static final String REQUEST_STUN_MAINTAIN = "command=2";
	
	/**
	 * Third command value, in the same key=value form as the two above.
	 */
	public static final String REQUEST_UDP_DIGEST = "command=3";
	/**
	 * <p>CHARSET_UTF_8：字符集	
	 */
	public static final String CHARSET_UTF_8 = "UTF-8";

	public static final int UDP_PORT = 9998;
	

}
