/*
 * Builds salted, URL-encoded digest tokens from two values. Each value is hashed on its own with
 * MD5.get32MD5Str, and the two hashes are joined with the literal "Duck" and hashed again. Most
 * overloads then append ";" plus the first argument, or the name argument, before passing the
 * whole string through encode.
 */
package com.drasatro.duck.util;

import java.net.URLEncoder;

public class MD5Util {

    /**
     * 连接2个int型构成的字符串进行MD5
     */
    public static String getMD5(int data1, int data2) {
        // Example for (5, 7): h(h("5") + h("7") + "Duck") + ";5", where h is the hash. URL
        // encoding turns the ";" into "%3B", so the token must be decoded before it can be split
        // on ";".
        final String MD5 = getMD5(getMD5(data1) + getMD5(data2) + "Duck") + ";" + data1;
        return encode(MD5);
    }

    /**
     * 连接2个long型构成的字符串进行MD5
     */
    public static String getMD5(long data1, long data2) {
        final String MD5 = getMD5(getMD5(data1) + getMD5(data2) + "Duck") + ";" + data1;
        return encode(MD5);
    }

    /**
     * 连接一个String和一个long型构成的字符串进行MD5
     */
    public static String getMD5(String data1, long data2) {
        final String MD5 = getMD5(getMD5(data1) + getMD5(data2) + "Duck") + ";" + data1;
        return encode(MD5);
    }

    public static String getMD5(long data1, String data2) {
        final String MD5 = getMD5(getMD5(data1) + getMD5(data2) + "Duck") + ";" + data1;
        return encode(MD5);
    }

    public static String getMD5(int data1, String data2) {
        final String MD5 = getMD5(getMD5(data1) + getMD5(data2) + "Duck") + ";" + data1;
        return encode(MD5);
    }

    public static String getMD5(String data1, String data2) {
        final String MD5 = getMD5(getMD5(data1) + getMD5(data2) + "Duck") + ";" + data1;
        return encode(MD5);
    }

    public static String getMD5(String data1, String data2, String name) {
        // The suffix after ";" is name, not data1, so the same two inputs give a different token
        // for each name.
        final String MD5 = getMD5(getMD5(data1) + getMD5(data2) + "Duck") + ";" + name;
        return encode(MD5);
    }

    public static String getMD5(String data1, int data2) {
        final String MD5 = getMD5(getMD5(data1) + getMD5(data2) + "Duck") + ";" + data1;
        return encode(MD5);
    }

    public static String getMD5(String data1, int data2, String name) {
        final String MD5 = getMD5(getMD5(data1) + getMD5(data2) + "Duck") + ";" + name;
        return encode(MD5);
    }

    public static String getMD5Only(String data1, String data2) {
        // No ";" suffix is added, so the result is only the second-round hash, URL-encoded.
        final String MD5 = getMD5(getMD5(data1) + getMD5(data2) + "Duck");
        return encode(MD5);
    }

    /**
     * If encoding throws, the error is printed and the raw string comes back unchanged, with its
     * ";" left unencoded.
     */
    private static String encode(String data) {
        try {
            return URLEncoder.encode(data, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    private static String getMD5(String data) {
        return MD5.get32MD5Str(data);
    }

    /**
     * Numbers are hashed through their decimal text, so getMD5(5) and getMD5("5") give the same
     * hash.
     */
    private static String getMD5(int data) {
        return MD5.get32MD5Str(String.valueOf(data));
    }

    private static String getMD5(long data) {
        return MD5.get32MD5Str(String.valueOf(data));
    }
}
