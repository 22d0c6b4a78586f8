/*
 * Shows short messages in a way that depends on whether the app may post notifications. If it may,
 * the text goes into one reused custom view that the androidcodeutil ToastUtils displays;
 * otherwise a system Toast is used. mToast is shared with showLoadingToast and cancel.
 */
package com.drasatro.duck.util;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationManagerCompat;

import com.drasatro.duck.App;
import com.drasatro.duck.R;

public class ToastUtils {
    private static final String TAG = "ToastUtils";

    public static Toast mToast;

    public static void showToast(Context context, CharSequence msg) {

        // Any exception in either branch is caught and ignored, and the message is then not shown.
        try {

            boolean isNotificationsEnabled = NotificationManagerCompat.from(context).areNotificationsEnabled();
            if (isNotificationsEnabled) {//允许通知
                if (mTv == null) {
                    // Inflated once from the first context given and reused for every later
                    // message.
                    mView = LayoutInflater.from(context).inflate(R.layout.view_toast, null);
                    mTv = mView.findViewById(R.id.tv_message);
                }

                mTv.setText(msg);

                // Centres the toast while the soft keyboard is showing in the current activity and
                // passes -1 otherwise.
                if (QMUIKeyboardHelper.isKeyboardVisible(App.currentActivity())) {
                    com.drasatro.duck.util.androidcodeutil.ToastUtils.sGravity = Gravity.CENTER;
                } else {
                    com.drasatro.duck.util.androidcodeutil.ToastUtils.sGravity = -1;
                }

                com.drasatro.duck.util.androidcodeutil.ToastUtils.showCustomShort(mView);
            } else {
                if (mToast == null) {
                    mToast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
                } else {
                    // The previous system toast is cancelled and a new one made, so a quick series
                    // of messages replaces each other instead of queuing.
                    mToast.cancel();
                    mToast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
                }
                mToast.show();
            }
        } catch (Exception e) {
            //Ignore.
        }
    }

    public static void showToast(Context context, int msgId) {
        showToast(context, context.getText(msgId));
    }

    public static void showLoadingToast(Context context, CharSequence msg) {
        // LENGTH_LONG applies only when this call creates the toast; a toast left by showToast
        // keeps its short duration and only its text changes.
        if (mToast == null) {
            mToast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
        }
        mToast.setText(msg);
        mToast.show();
    }

    public static void cancel() {
        if (mToast != null) {
            mToast.cancel();
        }
    }

    private static TextView mTv;
    private static View mView;
}
