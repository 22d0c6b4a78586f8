package com.drasatro.duck.data.model;

import com.google.gson.annotations.SerializedName;

/**
 * WeChat OAuth answer to the code exchange: the access token and the user's openid.
 */
public class WXOauth {
    @SerializedName("access_token")
    private String accessToken;
    private String openid;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }
}
