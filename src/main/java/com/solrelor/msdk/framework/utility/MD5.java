/*
 * Hex and digest helpers; toHex is also used for SHA-1 and byte-array digests elsewhere.
 */
package com.solrelor.msdk.framework.utility;

import java.security.MessageDigest;

public class MD5 {
    /**
     * UTF-8文本的MD5，小写十六进制
     */
    public static String encrypt(String s) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            return toHex(digest.digest(s.getBytes("UTF-8")));
        } catch (Exception ex) {
            // Checked failures are rethrown as unchecked, so unlike WeixinMD5 this never returns
            // null.
            throw new RuntimeException(ex);
        }
    }

    public static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // The mask gives an int from 0 to 255 and %02x pads it to two digits, so 10 becomes 0a
            // and 255 becomes ff.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
