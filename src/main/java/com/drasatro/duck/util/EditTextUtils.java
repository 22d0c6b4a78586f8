/*
 * Input helpers for EditText. One keeps a view enabled only while every given field has non-blank
 * text. Another trims a name whose weighted length exceeds a limit, and a third limits amounts to
 * two decimals and a set number of integer digits. The two trimming methods rewrite the field in
 * place and move the cursor, so they fit being called after each edit.
 */
package com.drasatro.duck.util;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

/**
 * 输入框辅助工具
 */

public class EditTextUtils {
    private static final String ZERO = "0";
    private static final String POINTER = ".";
    private static final int POINTER_LENGTH = 2;

    /**
     * 编辑框注册可用性监听
     * @param enableView 可用性受监听的控件
     * @param ets  输入框数组
     */
    public static void addEditTextEnableListener(final View enableView, final EditText... ets) {
        // The state is set once now and recomputed after every change to any field; each call adds
        // another watcher to each field.
        enableView.setEnabled(!hasEmpty(ets));
        for (EditText editText : ets) {
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    enableView.setEnabled(!hasEmpty(ets));
                }
            });
        }
    }

    /**
     * 判断输入框的结果是否存在空值
     * @param ets  输入框数组
     * @return
     */
    private static boolean hasEmpty(EditText... ets) {
        for (EditText et : ets) {
            // Text made only of whitespace counts as empty.
            if (TextUtils.isEmpty(et.getText().toString().trim())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 计算含汉字字段的长度，如果超过了限制，那么就删除一个，重新取值
     * @param editText
     * @param limit
     * @return 返回实际长度
     */
    public static int keepNameLength(EditText editText, int limit) {
        String text = editText.getText().toString();
        // The length comes from UIKt.supportEn2Cn1's second value, rounded up. Only one trailing
        // character is removed per call, and the returned length is measured again after any trim.
        int currLength = (int)Math.ceil((Double) UIKt.supportEn2Cn1(text, limit).getSecond());
        if (currLength > limit) {
            text = text.substring(0, text.length() - 1);
            editText.setText(text);
            editText.setSelection(editText.length());
        }
        return (int)Math.ceil((Double) UIKt.supportEn2Cn1(text, limit).getSecond());
    }

    /**
     * 保留两位小数的输入框，并且限制位数
     * @param editText 输入框
     * @param limit 位数
     */
    public static void keepTwoDecimals(EditText editText, int limit) {
        String s = editText.getText().toString();

        // A lone "." is cleared, and a leading zero followed by anything but "." collapses to "0";
        // e.g. "05" becomes "0".
        if (s.length() == 1 && TextUtils.equals(s.substring(0, 1), POINTER)) {
            editText.setText("");
            return;
        } else if (s.length() > 1 && TextUtils.equals(s.substring(0, 1), ZERO) && !TextUtils.equals(s.substring(1, 2), POINTER)) {
            editText.setText(s.substring(0, 1));
            editText.setSelection(editText.length());
            return;
        }

        String[] split1 = s.split("\\.");
        int selectionEnd = 0;
        if (split1.length == 2) {
            // More than two decimals are cut to the integer part, the point and two digits, e.g.
            // "12.345" becomes "12.34". The cursor is kept within the new length.
            if (split1[1].length() > POINTER_LENGTH) {
                selectionEnd = editText.getSelectionEnd();
                s = s.substring(0, split1[0].length() + 1 + POINTER_LENGTH);
                editText.setText(s);
                editText.setSelection(Math.min(selectionEnd, editText.length()));
            }
            if (split1[0].length() > limit) {
                selectionEnd = editText.getSelectionEnd();
                // An integer part that is too long loses the character at index limit; e.g. limit
                // 3 turns "1234.5" into "123.5".
                editText.setText(s.substring(0, limit) + s.substring(limit + 1));
                editText.setSelection(Math.min(selectionEnd, limit - 1));
            }
        } else {
            // Reached when there is no fraction part, including text ending in ".", which split
            // leaves as one piece. A number that is too long is cut to limit digits unless it
            // contains a point; e.g. limit 3 turns "1234" into "123".
            if (editText.length() > limit) {
                if (s.contains(".")) {
                    return;
                } else {
                    selectionEnd = editText.getSelectionEnd();
                    editText.setText(s.substring(0, limit));
                    editText.setSelection(Math.min(selectionEnd, limit - 1));
                }
            }
        }
    }
}
