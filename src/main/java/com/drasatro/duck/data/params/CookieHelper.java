package com.drasatro.duck.data.params;

import com.drasatro.duck.util.MD5Util;

/**
 * Every overload delegates to MD5Util.getMD5. The one-argument form uses the password as its own
 * salt.
 */
public class CookieHelper {
    public static String getCookie(String PASSWORD,int stringLength){
        return MD5Util.getMD5(PASSWORD, stringLength);
    }

    public static String getCookie(String PASSWORD,String salt){
        return MD5Util.getMD5(PASSWORD, salt);
    }

    public static String getCookie(String PASSWORD){
        return MD5Util.getMD5(PASSWORD, PASSWORD);
    }

    public static String getCookie(String PASSWORD,long salt){
        return MD5Util.getMD5(PASSWORD, salt);
    }
}
