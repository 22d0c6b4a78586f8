/*
 * Shows an edit box at the bottom of an overlay window, prefilled with a passed string, and
 * reports the edited text when the keyboard's Done action fires. start keeps the callback in a
 * static field and launches the activity with the value as an extra. onCreate fills the field and
 * opens the keyboard, and onStart shapes the window once. The listener's confirm runs before the
 * screen closes.
 */
package com.drasatro.developer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.drasatro.developer.util.Utils;

public class EditDialogActivity extends AppCompatActivity {
    private static final String TAG = EditDialogActivity.class.getSimpleName();
    /**
     * Side margin in dp; when positive it overrides width.
     */
    private int margin = 0;
    /**
     * A positive width or height is read as dp; zero or negative values pass through as layout
     * constants such as MATCH_PARENT.
     */
    private int width = WindowManager.LayoutParams.MATCH_PARENT;
    private int height = WindowManager.LayoutParams.WRAP_CONTENT;
    private float dimAmount = 0.2f;
    private int gravity = Gravity.BOTTOM;
    private boolean cancelable = true;
    private boolean first = true;

    /**
     * Static because an Intent cannot carry the callback; each start replaces it, so only the most
     * recent caller is notified.
     */
    private static OnConfirmListener mOnConfirmListener;

    public static void start(Context context, String value, OnConfirmListener onConfirmListener) {
        mOnConfirmListener = onConfirmListener;

        Intent intent = new Intent(context, EditDialogActivity.class);
        // NEW_TASK lets a non-activity context, such as an application context, start this screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("value", value);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_debug_field_edit);
        EditText et = findViewById(R.id.et);

        String s = getIntent().getStringExtra("value");
        et.setText(s);
        // Puts the cursor after the last character so that typing appends to the value.
        if (!TextUtils.isEmpty(s)) {
            et.setSelection(s.length());
        }

        showInput(et);
        et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                Log.e(TAG, "actionId:" + actionId + "\t" + mOnConfirmListener);
                // With no listener the action is still consumed, but the screen stays open.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    String s = et.getText().toString();
                    if (mOnConfirmListener != null) {
                        mOnConfirmListener.confirm(s);
                        finish();
                    }
                    return true;
                }
                // Other editor actions return false so the system handles them.
                return false;
            }
        });
    }

    public void showInput(final EditText et) {
        // Focus and keyboard are requested 200 ms later so the view has time to attach;
        // showSoftInput needs a focused view in a window.
        et.postDelayed(new Runnable() {
            @Override
            public void run() {
                et.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(et, InputMethodManager.SHOW_IMPLICIT);
            }
        }, 200);
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs again on every return to the foreground; the flag limits window setup to
        // the first time.
        if (first) {
            initWindow();
            first = false;
        }
    }

    private void initWindow() {
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.dimAmount = dimAmount;
            lp.gravity = gravity;
            // This overlay window type needs the draw-over-other-apps permission and API level 26
            // or later.
            lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            // With the defaults (margin 0, width MATCH_PARENT, height WRAP_CONTENT) both constants
            // pass through unchanged; with margin 16 and dipToPx(16) giving 48 on a 1080 px
            // screen, the width is 1080 - 96 = 984 px.
            if (margin > 0) {
                lp.width = Utils.getScreenWidth(this) - Utils.dipToPx(this, margin) * 2;
            } else if (width > 0) {
                lp.width = Utils.dipToPx(this, width);
            } else {
                lp.width = width;
            }
            if (height > 0) {
                lp.height = Utils.dipToPx(this, height);
            } else {
                lp.height = height;
            }
            window.setAttributes(lp);
        }
    }
}
