/*
 * Declares static native methods for signing request data, encrypting it and generating AES keys;
 * all logic lies outside Java, taking and returning Strings.
 */
package com.valdafen.service.core.authorize;

public class RequestEncryptNative {

	public static native String signRequestData(String strFacMode, String strReqData, String strTimeStamp, String strSeqId);	

	public static native String encryptRequestData(String strReqData, String strReqAesKey);
	
	public static native String generateAesKey(String strClientId, String strCertificate);
	
	public static native String generateImmediatelyKey();
}
