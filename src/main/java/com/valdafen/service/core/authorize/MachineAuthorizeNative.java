/*
 * Declares static native methods for reading device identifiers, checking machine authorization
 * and generating certificates, all implemented outside Java and exchanging plain Strings. Beyond
 * them, the class holds only one shared static field.
 */
package com.valdafen.service.core.authorize;

public class MachineAuthorizeNative {

	/**
	 * Public, mutable and unsynchronized; it starts null and nothing in this class assigns it.
	 */
	public static String macAddress = null;
	
	/*获取设备唯一标识*/
	/*存入密钥，获取clientID*/
	public static native String getClientId(String fac);
	
	public static native boolean isMachineAuthorize(String CliendId, String Certificate, String macaddrKey);
	
	public static native String computerClientId(String MacAddr, String fac);

	public static native String  getBBNumer(String fac);
	
	public static native String  getBBfctInfo();
	/*生成证书*/
	//certificate valid days;
	public static native boolean generateCertificate(String strCommonName,String strOrganization,String strUnit,
			   String strCountry,String strProvince,String strCity,String  strDays);
	
	public static native boolean setMac(String mac);
	public static native String getMac();
	
}
