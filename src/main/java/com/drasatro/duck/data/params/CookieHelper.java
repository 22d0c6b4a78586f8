package com.drasatro.duck.data.params;

import com.drasatro.duck.util.MD5Util;

/**
 * Every overload delegates to MD5Util.getMD5. The one-argument form uses the value as its own
 * salt.
 */
public class CookieHelper {
    public static String getCookie(String value,int stringLength){
        return MD5Util.getMD5(value, stringLength);
    }

    public static String getCookie(String value,String salt){
        return MD5Util.getMD5(value, salt);
    }

    public static String getCookie(String value){
        return MD5Util.getMD5(value, value);
    }

    public static String getCookie(String value,long salt){
        return MD5Util.getMD5(value, salt);
    }
}
