// Stand-in for the QQ SDK (com.tencent.connect, not served here): the QQ profile request; QQ's service can't be reached here, so it ends in onError.
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

public class UserInfo {

    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(IUiListener listener) {
        Tencent.fail(listener, token.isSessionValid() ? "profile" : "profile without a login");
    }
}
