// Stand-in for the QQ SDK (com.tencent.connect.auth, not served here): the session a login gave.
package com.tencent.connect.auth;

public class QQToken {

    private String accessToken;
    private String expiresIn;
    private String openId;

    public void setAccessToken(String accessToken, String expiresIn) {
        this.accessToken = accessToken;
        this.expiresIn = expiresIn;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    /** A session exists once a login gave a token, its lifetime and an open id. */
    public boolean isSessionValid() {
        return accessToken != null && !accessToken.isEmpty() && expiresIn != null
                && openId != null && !openId.isEmpty();
    }
}
