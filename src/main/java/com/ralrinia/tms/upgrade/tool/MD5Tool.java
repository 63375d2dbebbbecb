/*
 * Computes MD5 digests and returns them as hexadecimal text, with variants that change the case or
 * keep only the first 20 characters.
 */
package com.ralrinia.tms.upgrade.tool;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Tool {
    public static String calcMD5(String s) {

        // Encodes with the platform default charset, so for non-ASCII text the digest depends on
        // that charset.
        return calcMD5(s.getBytes());
    }

    public static String calcMD5(byte[] b) {

        // Stays empty if the MD5 algorithm is unavailable.
        String ret = "";
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(b);
            byte[] bs = messageDigest.digest();
            StringBuffer sbRet = new StringBuffer();
            for (int i = 0; i < bs.length; i++) {
                // Masking turns the signed byte into 0 to 255. Values below 16 get a leading zero
                // so every byte yields two digits, e.g. 0x0a gives 0a and the full result is 32
                // characters.
                int v = bs[i] & 0xFF;
                if (v < 16) {
                    sbRet.append("0");
                }
                sbRet.append(Integer.toString(v, 16));
            }
            ret = sbRet.toString();
        } catch (NoSuchAlgorithmException e) {

        }

        return ret;
    }

    public static String calcMD5LowerCase(byte[] b) {
        String ret = calcMD5(b);
        ret = ret.toLowerCase();

        return ret;
    }

    public static String calcMD5Lim(String password) {
        String ret = calcMD5(password.getBytes());
        // Upper-cases the 32-character hex and keeps its first 20 characters.
        ret = ret.toUpperCase().substring(0, 20);
        return ret;
    }

    public static String calcMD5Lim2(String password) {
        String ret = calcMD5(password.getBytes());
        ret = ret.substring(0, 20);
        return ret;
    }

    public static void main(String[] args) {
        String result = calcMD5("4453");
        // Takes seven characters of the hex digest, one at every third index from 3 to 21.
        String pw = "" + result.substring(3, 4) + result.substring(6, 7) + result.substring(9, 10)
                + result.substring(12, 13) + result.substring(15, 16) + result.substring(18, 19)
                + result.substring(21, 22);
        System.out.println(pw);
    }

}
