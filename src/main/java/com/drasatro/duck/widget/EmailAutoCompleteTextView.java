/*
 * Adds email-address completion to a text field: as the user types a name, the dropdown lists that
 * name joined to each known mail domain suffix. performFiltering turns the typed text into a
 * filter key for the ArrayAdapter's built-in filter. With no "@" yet, a valid name becomes the key
 * "@", which lists every suffix. Once "@" is typed, the key is the part from "@" onward, which
 * narrows the list. replaceText and the adapter's getView both put the text typed before the first
 * "@" in front of the chosen suffix. The supportPhone flag hides the dropdown until an "@" is
 * typed.
 */
package com.drasatro.duck.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

import com.drasatro.duck.R;
import com.drasatro.duck.util.TLog;

public class EmailAutoCompleteTextView extends AppCompatAutoCompleteTextView {

    private static final String TAG = "EmailAutoCompleteTextView";
    // 邮箱后缀名
    private String[] emailSufixs = {"@qq.com", "@163.com", "@126.com", "@gmail.com", "@sina.com", "@vip.sina.com", "@outlook.com",
            "@foxmail.com", "@hotmail.com", "@tom.com", "@yahoo.com", "@iCloud.com", "@sohu.com", "@live.com",
            "@msn.com", "@138.com", "@188.com", "@21cn.com", "@263.net"};

    /**
     * False by default, so a bare name such as "tom" still opens the dropdown.
     */
    private boolean supportPhone;

    public EmailAutoCompleteTextView(Context context) {
        super(context);
        init(context);
    }

    public EmailAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EmailAutoCompleteTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }


    /**
     * A null or empty array is ignored, and the current adapter and suffixes stay in place.
     */
    public void setAdapterString(String[] sufix) {
        if (sufix != null && sufix.length > 0) {
            emailSufixs = sufix;
            setAdapter(new EmailAutoCompleteAdapter(getContext(), R.layout.item_email, emailSufixs));
        }
    }

    public void supportPhone(boolean supportPhone) {
        this.supportPhone = supportPhone;
    }

    private void init(Context context) {
        setAdapter(new EmailAutoCompleteAdapter(context, R.layout.item_email, emailSufixs));
        // Filtering starts after a single typed character.
        setThreshold(1);
        setOnFocusChangeListener(new OnFocusChangeListener() {
            public void onFocusChange(View view, boolean hasFocus) {
                // Regaining focus runs the filter again on the current text so the dropdown comes
                // back; empty text is skipped.
                if (hasFocus) {
                    String target = getText().toString();
                    if (!"".equals(target)) performFiltering(target, 0);
                } else {
                    String address = ((EmailAutoCompleteTextView) view).getText().toString();
                    if (address != null) {
                        //TODO  校验是否手机号或者邮箱
                        String reg = "^[a-zA-Z0-9_]+@[a-zA-Z0-9]+\\.[a-zA-Z0-9]+$";
                        boolean isValid = address.matches(reg);
                    }
                }
            }
        });

    }

    @Override
    protected void replaceText(CharSequence text) {
        TLog.i(TAG + " replaceText", text.toString());
        String temp = getText().toString();
        int i = temp.indexOf("@");
        if (i != -1) {
            temp = temp.substring(0, i);//新的搜索字符
        }
        super.replaceText(temp + text);
    }

    @Override
    protected void performFiltering(CharSequence text, int keyCode) {
        TLog.i(TAG + " performFiltering", text.toString() + "   " + keyCode);
        String filterText = text.toString();//搜索关键字
        int index = filterText.indexOf("@");
        // Example: "tom" with supportPhone false matches the name pattern, so "@" is used as the
        // key and every suffix shows; "tom.x" fails the pattern and the dropdown closes.
        if (index == -1) {
            if (supportPhone) {
                dismissDropDown();
                return;//中断请求
            } else {
                String email_name_reg = "^[a-zA-Z0-9_]+$";//可继续输入
                boolean isValid = filterText.matches(email_name_reg);
                if (isValid) {
                    super.performFiltering("@", keyCode);
                    return;
                } else {
                    dismissDropDown();
                    return;//中断请求
                }
            }


        } else {//有@ 根据@之后的字符搜索
            // The "@" itself is kept, so "tom@g" filters by "@g" and matches "@gmail.com".
            filterText = filterText.substring(index);
        }
        super.performFiltering(filterText, keyCode);
    }

    /**
     * Each row shows the typed name plus a suffix; the adapter's items stay bare suffixes so the
     * filter matches on them.
     */
    private class EmailAutoCompleteAdapter extends ArrayAdapter<String> {

        public EmailAutoCompleteAdapter(Context context, int resource, String[] objects) {
            super(context, resource, objects);
        }


        @Override
        public View getView(int position, View view, ViewGroup parent) {
            TLog.i(TAG, "in GetView");

            // A recycled row view is reused; otherwise item_email is inflated with no parent.
            if (view == null) {
                view = LayoutInflater.from(getContext()).inflate(R.layout.item_email, null);
            }

            TextView tv = view.findViewById(R.id.item_email_name);
            String temp = getText().toString();
            int i = temp.indexOf("@");

            if (i != -1) {
                temp = temp.substring(0, i);//新的搜索字符
            }
            // Same name-before-"@" rule as replaceText, so the row text equals what selecting it
            // would write.
            tv.setText(temp + getItem(position));
            TLog.i(TAG, tv.getText().toString());

            return view;
        }
    }
}
