/*
 * Shows a crash report screen. show() passes the Throwable as a serializable extra. initView
 * rebuilds it into the message, the localized message and the stack traces of it and each cause,
 * then logs that text and puts it in tv_crash.
 */
package com.drasatro.duck.feature.crash;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.drasatro.duck.R;
import com.drasatro.duck.base.BaseActivity2;
import com.drasatro.duck.util.TLog;

import java.io.PrintWriter;
import java.io.StringWriter;

public class CrashActivity extends BaseActivity2 {

    public static void show(Context context, Throwable throwable) {

        // A null throwable, or one without a message, opens nothing, so initView can rely on a
        // non-null extra.
        if (throwable == null || throwable.getMessage() == null) return;

        Intent intent = new Intent(context, CrashActivity.class);
        // NEW_TASK lets this start from a non-activity context such as the application.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("message", throwable);
        context.startActivity(intent);
    }

    @Override
    protected void initView() {
        Throwable throwable = (Throwable)getIntent().getSerializableExtra("message");
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        throwable.printStackTrace(pw);
        Throwable cause = throwable.getCause();
        // 循环着把所有的异常信息写入writer中
        while (cause != null) {
            cause.printStackTrace(pw);
            cause = cause.getCause();
        }
        pw.close();// 记得关闭
        String result = sw.toString();// 保存
        String msg = throwable.getMessage() + "\n\n" + throwable.getLocalizedMessage() + "\n\n" + result;
        TLog.e("logcat","crash!!!!!!!!!!!!!!!!!!!!!!!\n" + msg);
        TextView tvCrash = findViewById(R.id.tv_crash);
        tvCrash.setText(msg);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_crash;
    }
}
