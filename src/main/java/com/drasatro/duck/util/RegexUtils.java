/*
 * Validates text against fixed regular expressions; each public check goes through isMatch, which
 * rejects null or empty input before matching the whole string.
 */
package com.drasatro.duck.util;

import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * 正则校验
 */
public class RegexUtils {

    /**
     * 纯数字（非负整数或小数，如 12、3.5）
     */
    private static final String REGEX_NUMBER = "^\\d+(\\.\\d+)?$";
    /**
     * 金额：可带负号与小数点，能被 toDouble 解析，如 12、-3.5、12.、.5
     */
    private static final String REGEX_AMOUNT = "^-?(\\d+\\.?\\d*|\\.\\d+)$";
    /**
     * 简单手机号：1 开头的 11 位数字
     */
    private static final String REGEX_MOBILE_SIMPLE = "^1\\d{10}$";
    private static final String REGEX_EMAIL = "^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$";
    /**
     * 字母与数字
     */
    private static final String REGEX_EN_AND_NUM = "^[A-Za-z0-9]+$";
    /**
     * Accepts groups of four characters, optionally ending in a group padded with == or =; a
     * length that is not a multiple of four, such as "abc", fails.
     */
    private static final String REGEX_BASE64 = "^([A-Za-z0-9+/]{4})*([A-Za-z0-9+/]{2}==|[A-Za-z0-9+/]{3}=)?$";

    public static boolean isNumber(CharSequence input) {
        return isMatch(REGEX_NUMBER, input);
    }

    public static boolean isAmount(CharSequence input) {
        return isMatch(REGEX_AMOUNT, input);
    }

    public static boolean isMobileSimple(CharSequence input) {
        return isMatch(REGEX_MOBILE_SIMPLE, input);
    }

    public static boolean isEmail(CharSequence input) {
        return isMatch(REGEX_EMAIL, input);
    }

    public static boolean isEnAndNum(CharSequence input) {
        return isMatch(REGEX_EN_AND_NUM, input);
    }

    public static boolean isBase64(CharSequence input) {
        return isMatch(REGEX_BASE64, input);
    }

    private static boolean isMatch(String regex, CharSequence input) {
        // Null or empty input is false, even where a pattern such as the Base64 one would accept
        // an empty string.
        return !TextUtils.isEmpty(input) && Pattern.matches(regex, input);
    }
}
