/*
 * Hashes raw bytes with MD5 and hex-encodes them through MD5.toHex; any failure returns null
 * instead of throwing.
 */
package com.solrelor.msdk.billing.models.weixin;

import com.solrelor.msdk.framework.utility.MD5;

import java.security.MessageDigest;

public class WeixinMD5 {
    /**
     * 字节数组的MD5，小写十六进制
     */
    public static String getMessageDigest(byte[] buffer) {
        try {
            return MD5.toHex(MessageDigest.getInstance("MD5").digest(buffer));
        } catch (Exception ex) {
            return null;
        }
    }
}
