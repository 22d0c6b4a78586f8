/*
 * Wraps the SMSSDK verification-code flow: requesting a code for a phone number and submitting the
 * code the user typed. The two request methods return nothing; SMSSDK reports their outcome later
 * through an EventHandler. getEventHandler builds one that moves each result onto the main thread
 * and either notifies an OnSMSListener or shows the error as a toast. One lazily created instance
 * is shared through getInstance.
 */
package com.drasatro.duck.manager;

import android.text.TextUtils;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.drasatro.duck.App;
import com.drasatro.duck.util.TLog;
import com.drasatro.duck.util.ToastUtils;
import com.drasatro.duck.util.UI;

import org.json.JSONObject;

public class SMSManager {
    private static final String TAG = "SMSManager";
    private static SMSManager INSTANCE;

    /**
     * Double-checked creation: the lock is taken only while no instance exists yet.
     */
    public static SMSManager getInstance() {
        if (INSTANCE == null) {
            synchronized (SMSManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new SMSManager();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Only successes reach the listener; failures end in a toast or in nothing.
     */
    public interface OnSMSListener {
        void getCodeSuccess();

        void verificationCodeSuccess();
    }

    /**
     * Each call builds a new handler bound to the given listener, which must be non-null by the
     * time a successful event arrives.
     */
    public EventHandler getEventHandler(final OnSMSListener listener) {
        return new EventHandler() {
            @Override
            public void afterEvent(int event, final int result, final Object data) {

                // Every event is logged; only the submit, get-code and 8 events are acted on, and
                // any other event is dropped.
                TLog.e(TAG, "afterEvent:" + event + "\t" + result + "\t" + data);

                // 提交验证码
                if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {

                    // Listener calls and error toasts are posted to the main thread rather than
                    // run on the callback thread.
                    UI.runMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (result == SMSSDK.RESULT_COMPLETE) {
                                listener.verificationCodeSuccess();
                            } else {
                                //handler error result
                                processError(data);
                            }
                        }

                    });

                } else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE
                        || event == 8) {

                    // A get-code event and event 8 are treated alike: on completion both report
                    // getCodeSuccess.
                    UI.runMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (result == SMSSDK.RESULT_COMPLETE) {
                                listener.getCodeSuccess();
                            } else {
                                //handler error result
                                processError(data);
                            }
                        }
                    });

                }
            }

            // Expects data to be a Throwable whose message is a JSON object with description,
            // detail and status; any other data throws inside the try and is swallowed, so no
            // toast appears.
            private void processError(Object data) {
                try {
                    ((Throwable) data).printStackTrace();
                    Throwable throwable = (Throwable) data;
                    JSONObject obj = new JSONObject(throwable.getMessage());
                    String des = obj.optString("description");
                    String detailDes = obj.optString("detail");
                    int status = obj.optInt("status");
                    TLog.e(TAG, "processError:" + detailDes + "\t" + status);
                    // Statuses 467 and 468 show a fixed message instead of the server text, but
                    // only when detail is non-empty.
                    if (status == 467) {// 验证码已过期
                        if (!TextUtils.isEmpty(detailDes)) {

                            ToastUtils.showToast(App.currentActivity(), "验证码已过期，请重新获取验证码");
                        }
                    } else if (status == 468) {//验证码错误
                        if (!TextUtils.isEmpty(detailDes)) {

                            ToastUtils.showToast(App.currentActivity(), "验证码错误");
                        }
                    } else {
                        // Other statuses prefer detail, fall back to description shown with the
                        // application context, and show nothing when both are empty.
                        if (!TextUtils.isEmpty(detailDes)) {
                            ToastUtils.showToast(App.currentActivity(), detailDes);
                        } else if (!TextUtils.isEmpty(des)) {
                            ToastUtils.showToast(App.getContext(), des);
                        }
                    }
                } catch (Exception e) {
                }
            }
        };
    }

    /**
     * The outcome arrives later as an EVENT_GET_VERIFICATION_CODE callback, not as a return value.
     */
    public void getVerifyCode(String phone) {

        SMSSDK.getVerificationCode("86", phone);
    }

    /**
     * The SDK checks the code; the outcome arrives as an EVENT_SUBMIT_VERIFICATION_CODE callback.
     */
    public void verificationCode(String phone, String code) {

        SMSSDK.submitVerificationCode("86", phone, code);
    }
}
