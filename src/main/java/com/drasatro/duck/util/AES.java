package com.drasatro.duck.util;

/**
 * The cipher of the request protocol (request bodies, encrypted replies, stored user, passwords in
 * params). It is the same cipher as the developer panel's {@link com.drasatro.developer.util.AES},
 * which reads back what is stored with it, so both go through that one class and its key.
 */
public final class AES {

    private AES() {
    }

    /**
     * Encrypts the text and returns it as Base64; "" when the cipher fails.
     */
    public static String encryptByBase64(String content) {
        return com.drasatro.developer.util.AES.encryptByBase64(content);
    }

    /**
     * Decodes the Base64 text and decrypts it; an empty input comes back as is, a failure as null.
     */
    public static String decryptByBase64(String encrypted) {
        return com.drasatro.developer.util.AES.decryptByBase64(encrypted);
    }
}
