/*
 * Keeps one key spec per instance; each call creates a fresh Cipher, so encrypt and decrypt share
 * no cipher state.
 */
package com.solrelor.msdk.framework.utility;

import android.util.Base64;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/ECB/PKCS5Padding 加解密，密钥为key的UTF-8字节（补0或截取到16字节），密文为Base64文本（NO_WRAP）
 */
public class AES {
    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    private SecretKeySpec keySpec;

    public AES(String key) throws Exception {
        // Keys longer than 16 UTF-8 bytes are cut, so two keys that differ only after byte 16
        // encrypt alike.
        keySpec = new SecretKeySpec(Arrays.copyOf(key.getBytes("UTF-8"), 16), "AES");
    }

    public String encrypt(String plain) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, keySpec);
        return Base64.encodeToString(cipher.doFinal(plain.getBytes("UTF-8")), Base64.NO_WRAP);
    }

    public String decrypt(String cipherText) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, keySpec);
        // Input that is not valid Base64 or not whole AES blocks throws instead of returning a
        // value.
        return new String(cipher.doFinal(Base64.decode(cipherText, Base64.NO_WRAP)), "UTF-8");
    }
}
