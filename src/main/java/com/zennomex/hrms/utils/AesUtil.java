/*
 * The key's UTF-8 bytes are used directly as the AES key, so the key must encode to 16, 24 or 32
 * bytes. Any failure, such as a wrong key length, bad Base64, or a wrong key or padding on
 * decrypt, surfaces as an IllegalStateException wrapping the cause.
 */
package com.zennomex.hrms.utils;

import android.util.Base64;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/ECB/PKCS5Padding with a 16-byte key, Base64 text in and out.
 */
public class AesUtil {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    public static String encrypt(String content, String key) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(UTF8), "AES"));
            // NO_WRAP yields one line with no newlines; decrypt uses the same flag.
            return Base64.encodeToString(cipher.doFinal(content.getBytes(UTF8)), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String decrypt(String content, String key) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(UTF8), "AES"));
            return new String(cipher.doFinal(Base64.decode(content, Base64.NO_WRAP)), UTF8);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
