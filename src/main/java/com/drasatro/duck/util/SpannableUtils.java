/*
 * Builds SpannableStrings for text views. generateSp turns every occurrence of a policy label and
 * a terms label into a clickable span that opens the matching page in WebActivity2. The
 * getSpannableString methods colour part of a string. The two shorter generateSp overloads supply
 * the default labels "隐私政策" and "用户条款" and then a white text colour before delegating to the full
 * version.
 */
package com.drasatro.duck.util;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.drasatro.duck.R;
import com.drasatro.duck.feature.common.WebActivity2;
import com.qmuiteam.qmui.span.QMUITouchableSpan;

public class SpannableUtils {
    public static SpannableString generateSp(Context cxt, String content) {
        String policy = "隐私政策";
        String terms = "用户条款";
        return generateSp(cxt, policy, terms, content);
    }

    public static SpannableString generateSp(Context context, String policy, String terms, String content) {
        int textColor = ContextCompat.getColor(context, R.color.white);
        return generateSp(context, policy, terms, content, textColor);
    }

    /**
     * Each label is searched separately from index 0, and fromIndex moves to the end of the
     * previous match so matches never overlap; for example, "隐私政策" in "阅读隐私政策" matches at 2 and
     * ends at 6. INCLUSIVE_EXCLUSIVE means text inserted at the start of a label becomes part of
     * the link.
     */
    public static SpannableString generateSp(final Context context, String policy, String terms, String content, int textColor) {
        SpannableString sp = new SpannableString(content);

        // Transparent colour, passed for both touch states alongside textColor, so the link keeps
        // textColor whether pressed or not.
        int touchHintColor = ContextCompat.getColor(context, R.color.transparent);

        int fromIndex = 0;
        int start = 0;
        int policyLength = 0, termLength = 0;
        while ((start = content.indexOf(policy, fromIndex)) > -1) {
            // Holds the match's end index (start plus label length), which is used both as the
            // span end and as the next search start.
            policyLength = start + policy.length();
            sp.setSpan(new QMUITouchableSpan(textColor,
                            textColor, touchHintColor, touchHintColor) {
                        @Override
                        public void onSpanClick(View widget) {
                            WebActivity2.Companion.start(context, "隐私政策",
                                    "http://www.app.example/policy_duck.html");
                        }
                    }, start,
                    policyLength, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            fromIndex = policyLength;
        }
        fromIndex = 0;
        while ((start = content.indexOf(terms, fromIndex)) > -1) {
            termLength = start + terms.length();
            sp.setSpan(new QMUITouchableSpan(textColor,
                            textColor, touchHintColor, touchHintColor) {
                        @Override
                        public void onSpanClick(View widget) {
                            WebActivity2.Companion.start(context, "用户条款",
                                    "http://www.app.example/terms_duck.html");
                        }
                    }, start,
                    termLength, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            fromIndex = termLength;
        }
        return sp;
    }

    /**
     * 指定部分变色
     */
    public static SpannableString getSpannableString(String str, int color, int start, int mid) {
        SpannableString spannableString = new SpannableString(str);
        spannableString.setSpan(new ForegroundColorSpan(color), start, mid, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        return spannableString;
    }

    /**
     * 指定字段变色
     */
    public static SpannableString getSpannableString(String str, int color, String tvStr) {
        if (TextUtils.isEmpty(str)) {
            str = "";
        }
        SpannableString spannableString = new SpannableString(str);
        if (!TextUtils.isEmpty(tvStr) && str.contains(tvStr)) {
            ForegroundColorSpan span = new ForegroundColorSpan(color);
            int index = str.indexOf(tvStr);
            spannableString.setSpan(span, index, index + tvStr.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        return spannableString;
    }
}
