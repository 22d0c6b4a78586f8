/*
 * Computes the MD5 digest of a string's UTF-8 bytes and renders it as 32 hex characters; the
 * uppercase variant reuses the lowercase result.
 */
package com.drasatro.duck.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 摘要
 */
public class MD5 {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    /**
     * 32 位小写十六进制 MD5（UTF-8）
     */
    public static String get32MD5Str(String str) {
        byte[] digest;
        try {
            // String.valueOf turns a null argument into the text "null", so null input is hashed
            // instead of throwing.
            digest = MessageDigest.getInstance("MD5").digest(String.valueOf(str).getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        char[] chars = new char[digest.length * 2];
        for (int i = 0; i < digest.length; i++) {
            // Each byte becomes two characters, high nibble first, and the mask after the shift
            // drops sign-extended bits, so the byte 0xA5 yields "a5".
            chars[i * 2] = HEX[(digest[i] >> 4) & 0x0F];
            chars[i * 2 + 1] = HEX[digest[i] & 0x0F];
        }
        return new String(chars);
    }

    /**
     * 32 位大写十六进制 MD5（UTF-8）
     */
    public static String getMD5(String str) {
        return get32MD5Str(str).toUpperCase();
    }
}
