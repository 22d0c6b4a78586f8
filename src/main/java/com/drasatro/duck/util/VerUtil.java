/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS7 padding, using the first 16
 * characters of the string from Verify.getVer for the app as the key and its last 16 characters as
 * the IV. Ciphertext is carried as Base64 text with Android's DEFAULT flags. Errors never reach
 * the caller: on any exception encryption returns an empty string and decryption returns null,
 * after printing the stack trace. The private overloads take the key and IV as arguments but
 * follow the same steps.
 */
package com.drasatro.duck.util;

import android.text.TextUtils;
import android.util.Base64;

import com.drasatro.duck.App;
import com.haibin.verify.Verify;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class VerUtil {

    /**
     * Every encrypt and decrypt call shares this transformation, so a round trip only succeeds
     * with the same mode, key and IV on both sides.
     */
    private static final String AES_MODE = "AES/CBC/PKCS7Padding";

    public static String encryptVer(String content) {
        try {
            // getVer is called once for the key and again for the IV; a ver shorter than 16
            // characters makes substring throw, and the catch turns that into an empty result.
            SecretKey key = new SecretKeySpec((getKey(Verify.getVer(App.getApp())).getBytes()), "AES");
            Cipher cipher = Cipher.getInstance(AES_MODE);
            cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(getIv(Verify.getVer(App.getApp())).getBytes()));
            // getBytes uses the platform default charset, which the new String(result) in
            // decryptVer also relies on for the round trip.
            byte[] result = cipher.doFinal(content.getBytes());

            // Base64.DEFAULT inserts line breaks, so the output may contain newlines, which
            // Base64.decode accepts when decrypting.
            return Base64.encodeToString(result, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    private static String encryptVer(String key, String iv, String content) {
        try {
            SecretKey secretKey = new SecretKeySpec(key.getBytes(), "AES");
            Cipher cipher = Cipher.getInstance(AES_MODE);
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, new IvParameterSpec(iv.getBytes()));
            byte[] result = cipher.doFinal(content.getBytes());

            return Base64.encodeToString(result, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String decryptVer(String content) {
        // Null or empty input is returned as it is without touching the cipher, while a failed
        // decrypt returns null instead.
        if (TextUtils.isEmpty(content)) {
            return content;
        }
        try {
            byte[] contentByte = Base64.decode(content, Base64.DEFAULT);
            byte[] result = decrypt(getKey(Verify.getVer(App.getApp())), getIv(Verify.getVer(App.getApp())), contentByte);
            return new String(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static String getKey(String content) {
        // The 16 characters give a 16-byte AES-128 key when each of them is a single byte; a
        // 40-character ver uses characters 0 to 15.
        return content.substring(0, 16);
    }

    private static String getIv(String content) {
        // For a 40-character ver the IV is characters 24 to 39; for a ver of exactly 16
        // characters, key and IV are the same text.
        return content.substring(content.length() - 16);
    }

    private static String decryptVer(String key, String iv, String content) {
        if (TextUtils.isEmpty(content)) {
            return content;
        }
        try {

            byte[] contentByte = Base64.decode(content, Base64.DEFAULT);
            byte[] result = decrypt(key, iv, contentByte);

            return new String(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static byte[] decrypt(String key, String iv, byte[] content) throws Exception {
        // Throws on a wrong key, wrong IV or bad padding; the public and private decryptVer
        // methods catch it and return null.
        byte[] raw = key.getBytes();
        SecretKey secretKey = new SecretKeySpec(raw, "AES");
        Cipher cipher = Cipher.getInstance(AES_MODE);
        cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(iv.getBytes()));
        return cipher.doFinal(content);
    }

}
