// Stand-in for the QQ SDK (com.tencent.tauth, not served here): QQ login and share; the QQ app and its service can't be reached here, so every request ends in onError.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

public class Tencent {

    /** The user has not agreed to the privacy policy yet (setIsPermissionGranted). */
    public static final int ERROR_PERMISSION_NOT_GRANTED = -1;
    /** Neither the QQ app nor its web login can be reached. */
    public static final int ERROR_QQ_UNREACHABLE = -2;

    private static boolean sPermissionGranted;
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    private final QQToken token;

    private Tencent() {
        token = new QQToken();
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    /** Records whether the user agreed to the privacy policy; nothing is requested before that. */
    public static void setIsPermissionGranted(boolean granted) {
        sPermissionGranted = granted;
    }

    /**
     * Hands an activity result of a QQ request to its listener. This stand-in never starts the QQ app,
     * so no result is its own: it returns false and calls nothing.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    public void login(Activity activity, String scope, IUiListener listener) {
        fail(listener, "login");
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        fail(listener, "share");
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        token.setAccessToken(accessToken, expiresIn);
    }

    public void setOpenId(String openId) {
        token.setOpenId(openId);
    }

    public String getOpenId() {
        return token.getOpenId();
    }

    public QQToken getQQToken() {
        return token;
    }

    /** Answers the listener on the main thread, as the SDK does, with the reason the request can't go through. */
    public static void fail(final IUiListener listener, String request) {
        final UiError error = sPermissionGranted
                ? new UiError(ERROR_QQ_UNREACHABLE, "QQ is not available", "QQ " + request + " can't reach QQ on this device")
                : new UiError(ERROR_PERMISSION_NOT_GRANTED, "Privacy permission not granted", "QQ " + request + " needs setIsPermissionGranted(true) first");
        sMainHandler.post(() -> listener.onError(error));
    }
}
