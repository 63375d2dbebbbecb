/*
 * Decodes a Base64 string into bytes by delegating to android.util.Base64 with its DEFAULT flag.
 */
package com.valdafen.tools.utils.soap.org.kobjects.base64;

/**
 * Base64 as the data types call it; the work is Android's android.util.Base64.
 */
public class Base64 {

	public static byte[] decode(String s) {
		return android.util.Base64.decode(s, android.util.Base64.DEFAULT);
	}
}
