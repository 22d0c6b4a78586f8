package com.drasatro.duck.data.model;

/**
 * Check-in state shown by the bill quota dialog.
 */
public class SignInInfo {
    /** 签到提示，# 处换行 */
    private String signInTip;
    /** 邀请奖励提示，# 处换行 */
    private String inviteRewardTip;
    /** 连续签到天数 */
    private int seriesCount;

    public String getSignInTip() {
        return signInTip;
    }

    public void setSignInTip(String signInTip) {
        this.signInTip = signInTip;
    }

    public String getInviteRewardTip() {
        return inviteRewardTip;
    }

    public void setInviteRewardTip(String inviteRewardTip) {
        this.inviteRewardTip = inviteRewardTip;
    }

    public int getSeriesCount() {
        return seriesCount;
    }

    public void setSeriesCount(int seriesCount) {
        this.seriesCount = seriesCount;
    }

    /** 1 when today is already checked in. */
    private int isSignIn;

    public int isSignIn() {
        return isSignIn;
    }

    public void setIsSignIn(int isSignIn) {
        this.isSignIn = isSignIn;
    }

}
