package com.drasatro.duck.data.model;

/**
 * WeChat user info; posted on the EventBus once a WeChat sign-in succeeds. unionid identifies the
 * account on register, login and bind.
 */
public class WXUserInfo {
    private String unionid;
    private String nickname;

    public String getUnionid() {
        return unionid;
    }

    public void setUnionid(String unionid) {
        this.unionid = unionid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
}
