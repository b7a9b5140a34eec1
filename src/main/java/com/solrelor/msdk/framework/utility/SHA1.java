/*
 * SHA-1 of UTF-8 text, hex-encoded through MD5.toHex into 40 characters; failures become
 * RuntimeException.
 */
package com.solrelor.msdk.framework.utility;

import java.security.MessageDigest;

public class SHA1 {
    /**
     * UTF-8文本的SHA1，小写十六进制
     */
    public static String SHA1Digest(String s) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            return MD5.toHex(digest.digest(s.getBytes("UTF-8")));
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }
}
