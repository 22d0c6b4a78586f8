/*
 * Encrypts and decrypts strings with AES in CBC mode, using a fixed key and IV, and carries the
 * ciphertext as Base64 text. Encryption takes the platform-default bytes of the text, encrypts
 * them and Base64-encodes the result. Decryption reverses these steps through the private decrypt
 * helper. Failures are swallowed: encryption returns an empty string and decryption returns null.
 */
package com.drasatro.developer.util;

import android.text.TextUtils;
import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class AES {

    private static final String AES_MODE = "AES/CBC/PKCS7Padding";

    private static String AES_KEY = "AES_KEY_16_BYTES";

    private static String AES_IV = "AES_IV__16_BYTES";

    public static String encryptByBase64(String content) {
        try {
            SecretKeySpec key = new SecretKeySpec(AES_KEY.getBytes(), "AES");
            Cipher cipher = Cipher.getInstance(AES_MODE);
            cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(AES_IV.getBytes()));
            // Base64.DEFAULT wraps long output with line breaks; decoding with the same flag
            // accepts them.
            return Base64.encodeToString(cipher.doFinal(content.getBytes()), Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String decryptByBase64(String encrypted) {
        // Null or empty input is returned unchanged, so it never reaches Base64 decoding.
        if (TextUtils.isEmpty(encrypted)) {
            return encrypted;
        }
        try {
            return new String(decrypt(Base64.decode(encrypted, Base64.DEFAULT)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Uses the same key and IV as encryption. doFinal throws on a wrong length or bad padding, and
     * decryptByBase64 turns that into null.
     */
    private static byte[] decrypt(byte[] encrypted) throws Exception {
        byte[] raw = AES_KEY.getBytes();
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        Cipher cipher = Cipher.getInstance(AES_MODE);
        cipher.init(Cipher.DECRYPT_MODE, skeySpec, new IvParameterSpec(AES_IV.getBytes()));
        byte[] original = cipher.doFinal(encrypted);
        return original;
    }
}
