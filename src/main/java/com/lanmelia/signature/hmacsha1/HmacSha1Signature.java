package com.lanmelia.signature.hmacsha1;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.util.Formatter;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * 签名算法，基于 HMAC-SHA1
 */
public class HmacSha1Signature {
	private final static String HMAC_SHA1_ALGORITHM = "HmacSHA1";

	public static String calculateRFC2104HMAC(String data, String key)
			throws SignatureException, NoSuchAlgorithmException,
			InvalidKeyException {
		// An instance of javax.crypto.Mac is used to calculate the MAC value by
		// using HmacSHA1 algorithm.
		// 获取指定算法的 Mac 对象
		Mac mac = Mac.getInstance(HMAC_SHA1_ALGORITHM);
		// Use the bytes of the key string (platform default charset) as the key.
		// 使用给定密钥来初始化 Mac 对象
		SecretKeySpec secret = new SecretKeySpec(key.getBytes(),
				HMAC_SHA1_ALGORITHM);
		
		mac.init(secret);
		return toHexString(mac.doFinal(data.getBytes()));// doFinal:Finishes the MAC operation.
	}

	public static byte[] calculateRFC2104HMAC2Byte(byte[] data, String key)
			throws SignatureException, NoSuchAlgorithmException,
			InvalidKeyException {
		// An instance of javax.crypto.Mac is used to calculate the MAC value by
		// using HmacSHA1 algorithm.
		// 获取指定算法的 Mac 对象
		Mac mac = Mac.getInstance(HMAC_SHA1_ALGORITHM);
		// Use the bytes of the key string (platform default charset) as the key.
		// 使用给定密钥来初始化 Mac 对象
		SecretKeySpec secret = new SecretKeySpec(key.getBytes(),
				HMAC_SHA1_ALGORITHM);
		mac.init(secret);
		return mac.doFinal(data);// doFinal:Finishes the MAC operation.
	}

	/**
	 * The assert runs only when the JVM is started with -ea.
	 */
	public static void main(String[] args) throws Exception {
		String signature = HmacSha1Signature.calculateRFC2104HMAC("data", "key");
		System.out.println(signature);
		assert (signature.equals("104152c5bfdca07bc633eebd46199f0255c9f49d"));
	}

	/**
	 * "%02x" prints each byte as two unsigned hex digits, e.g. -1 gives "ff" and 10 gives "0a", so
	 * a 20-byte SHA-1 MAC gives 40 characters.
	 */
	private static String toHexString(byte[] b) {
		Formatter formatter = new Formatter();
		for (byte aB : b) {
			formatter.format("%02x", aB);
		}
		return formatter.toString();
	}

	/**
	 * Signed decimal values are joined with no separator, e.g. {1, -2, 30} gives "1-230".
	 */
	public static String toString(byte[] bs) {
		StringBuffer sb = new StringBuffer();
		for (byte b : bs) {
			sb.append(Byte.toString(b));

		}
		return sb.toString();
	}
}
