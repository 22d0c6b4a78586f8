/*
 * Holds the risk-control links returned by the server: two activity URLs and a sign-in flag. The
 * field names keep their underscores as they stand, with no logic around them.
 */
package com.drasatro.duck.data.model;

/**
 * 风控系统 获取单独的风控链接
 */

public class HYMJsonBean {

    private String activityUrl_HYM;//活跃链接
    private String activityUrl_Medal;//勋章链接
    /**
     * An int rather than a boolean, and it reads 0, the not-signed-in value, until it is set.
     */
    private int isSignIn;//是否登录，1是登录；0是未登录


    public int getIsSignIn() {
        return isSignIn;
    }

    public void setIsSignIn(int isSignIn) {
        this.isSignIn = isSignIn;
    }

    public String getActivityUrl_HYM() {
        return activityUrl_HYM;
    }

    public void setActivityUrl_HYM(String activityUrl_HYM) {
        this.activityUrl_HYM = activityUrl_HYM;
    }

    public String getActivityUrl_Medal() {
        return activityUrl_Medal;
    }

    public void setActivityUrl_Medal(String activityUrl_Medal) {
        this.activityUrl_Medal = activityUrl_Medal;
    }
}
