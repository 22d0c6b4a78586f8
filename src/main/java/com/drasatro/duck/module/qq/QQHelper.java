/*
 * Wraps the QQ SDK login flow in one shared helper. A caller sets the host Activity with with()
 * and a result receiver with listener(), then calls login(). The SDK reports to mLoginListener. On
 * success it parses openid, access_token and expires_in, stores them on the Tencent instance, then
 * requests the user profile and passes the open id and nickname to OnLoginListener. The Activity
 * and listener live on the singleton, so each later with() or listener() call replaces them for
 * every user of the helper.
 */
package com.drasatro.duck.module.qq;

import android.app.Activity;

import com.drasatro.duck.R;
import com.drasatro.duck.util.TLog;
import com.drasatro.duck.util.ToastUtils;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class QQHelper {

  /**
   * Created lazily on the first login() and then kept, so the Activity passed to createInstance is
   * the one set at that first login, even if with() later supplies another.
   */
  private Tencent mTencent;
  /**
   * Hosts the SDK login and builds UserInfo; the profile callbacks check isDestroyed() on it
   * before touching the UI.
   */
  private Activity mContext;
  /**
   * Must be set through listener() before a login finishes, since the profile success path calls
   * it directly.
   */
  public OnLoginListener mOnLoginListener;

  private static QQHelper INSTANCE;

  /**
   * Replaces the shared Activity and returns the same instance, so calls chain as
   * getInstance().with(activity).listener(l).login().
   */
  public QQHelper with(Activity context) {
    mContext = context;
    return this;
  }

  public QQHelper listener(OnLoginListener listener) {
    mOnLoginListener = listener;
    return this;
  }

  /**
   * Double-checked creation: the outer null test skips locking once the instance exists, and the
   * inner test stops two threads that both saw null from each building one.
   */
  public static QQHelper getInstance() {
    if (INSTANCE == null) {
      synchronized (QQHelper.class) {
        if (INSTANCE == null) {
          INSTANCE = new QQHelper();
        }
      }
    }
    return INSTANCE;
  }

  public void login() {

    if (mTencent == null) {
      mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", mContext);
    }
    Tencent.setIsPermissionGranted(true);
    TLog.e("logcat", "start-login mLoginListener");
    // Requests the "all" scope; the SDK delivers the outcome to mLoginListener, the same object
    // getListener() returns.
    mTencent.login(mContext, "all", mLoginListener);
  }

  /**
   * Built once with the helper, so every login reuses this one callback, and it always reads the
   * current mContext and mOnLoginListener.
   */
  private IUiListener mLoginListener =
      new IUiListener() {
        @Override
        public void onComplete(Object obj) {
          TLog.e("logcat", "mLoginListener-onComplete");
          try {
            // optString gives an empty openid when the key is absent, but getString throws for a
            // missing access_token or expires_in. That lands in the catch below, so
            // OnLoginListener is never called.
            JSONObject jsonObject = new JSONObject(obj.toString());
            final String openId = jsonObject.optString("openid");
            String accessToken = jsonObject.getString("access_token");
            String expires = jsonObject.getString("expires_in");

            // Token and open id go onto the SDK instance before UserInfo is built, because
            // getQQToken() reads them from it.
            mTencent.setAccessToken(accessToken, expires);
            mTencent.setOpenId(openId);

            UserInfo userInfo = new UserInfo(mContext, mTencent.getQQToken());
            userInfo.getUserInfo(
                new IUiListener() {
                  @Override
                  public void onComplete(Object o) {
                    // The profile request can outlive the Activity; returning here skips the
                    // callback and toasts once it is destroyed.
                    if (mContext.isDestroyed()) {
                      return;
                    }
                    mOnLoginListener.onComplete(
                        mTencent.getOpenId(), ((JSONObject) o).optString("nickname"));
                    return;
                  }

                  @Override
                  public void onError(UiError uiError) {
                    if (mContext.isDestroyed()) {
                      return;
                    }
                    ToastUtils.showToast(mContext, R.string.qq_oauth_failure);
                  }

                  @Override
                  public void onCancel() {
                    if (mContext.isDestroyed()) {
                      return;
                    }
                    ToastUtils.showToast(mContext, R.string.qq_oauth_cancel);
                  }

                  @Override
                  public void onWarning(int i) {}
                });
          } catch (Exception e) {
            e.printStackTrace();
          }
        }

        @Override
        public void onError(UiError uiError) {
          // Login errors, cancels and warnings are only logged; none of them reaches the UI or
          // OnLoginListener.
          TLog.e(
              "logcat",
              "mLoginListener-onError："
                  + uiError.errorMessage
                  + "  "
                  + uiError.errorDetail
                  + "  "
                  + uiError.errorCode);
        }

        @Override
        public void onCancel() {
          TLog.e("logcat", "mLoginListener-onCancel");
        }

        @Override
        public void onWarning(int i) {
          TLog.e("logcat", "mLoginListener-onWarning：" + i);
        }
      };

  /**
   * Hands out the same IUiListener that login() passes to the SDK, so other code can route SDK
   * results to it.
   */
  public IUiListener getListener() {
    return mLoginListener;
  }

  public interface OnLoginListener {
    /**
     * Receives the open id read back from the SDK instance and the profile's nickname, which is
     * empty if the profile has none.
     */
    void onComplete(String openId, String nickName);
  }
}
