/*
 * Stateless static helpers: null-tolerant string and list checks, a random dash-free id, an
 * integer range turned into a list, display labels for the device manufacturer, reflective tinting
 * of an EditText cursor, and a debug switch read from DeveloperManager. No method keeps state, so
 * they can be called in any order.
 */
package com.drasatro.duck.common;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.drasatro.developer.DeveloperManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * @description: 一些静态方法
 */
public class Common {

    /**
     * 随机获取 32 位 uuid
     *
     * @return uuid
     */
    public static String uuid() {
        // A random UUID string is 36 characters with four dashes, so stripping them leaves 32 hex
        // characters.
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * 判断两个字符串是否相等
     *
     * @param a 字符串a
     * @param b 字符串b
     * @return true：相等
     */
    public static boolean isEquals(String a, String b) {
        // Null and empty count as equal here, so isEquals(null, "") is true. Past this point at
        // least one side is non-empty, and the ternary calls equals on that side, so a null
        // argument never has equals called on it.
        if (TextUtils.isEmpty(a) && TextUtils.isEmpty(b)) {
            return true;
        }
        //判断a是否为空
        return TextUtils.isEmpty(a) ? b.equals(a) : a.equals(b);
    }

    public static boolean isEmpty(List list) {
        // A null list counts as empty, so callers need no separate null check.
        return list == null || list.size() == 0;
    }

    /**
     * 判断是否为Debug模式
     *
     * @return true：Debug模式
     */
    public static boolean isDebug() {
        return DeveloperManager.getInstance().isEnable();
    }

    /**
     * 数字区间转集合
     *
     * @param from 开始的数字
     * @param to   结束的数字
     * @return 集合
     */
    public static ArrayList<Integer> asList(int from, int to) {
        ArrayList<Integer> result = new ArrayList<>();
        // The range is half-open: from is included and to is not. So asList(3, 6) gives [3, 4, 5],
        // and from >= to gives an empty list.
        while (from < to) {
            result.add(from++);
        }
        return result;
    }

    /**
     * 获取设备品牌中文名称
     *
     * @return 品牌类型中文
     */
    public static String getDeviceName() {
        String result = null;
        try {
            result = Build.MANUFACTURER;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An empty or missing manufacturer maps to the "unknown" label before the switch, where
        // switching on a null string would throw.
        if (TextUtils.isEmpty(result)) {
            return "未知";
        }
        // Matching is exact and case-sensitive against the manufacturer string, and any value not
        // listed is returned unchanged.
        switch (result) {
            case "HUAWEI":
                return "华为";
            case "Xiaomi":
                return "小米";
            case "vivo":
                return "VIVO";
            case "OPPO":
                return "OPPO";
            case "Meizu":
                return "魅族";
            case "samsung":
                return "三星";
            case "Sony":
                return "索尼";
            case "LG":
                return "LG";
            case "Coolpad":
                return "酷派";
            default:
                return result;
        }
    }

    /**
     * 获取百度统计中设备品牌中文名称
     * 百度统计后台：设备-> 细分报表
     *
     * @return 品牌类型中文
     */
    public static String getBaiduDeviceName() {
        String result = null;
        try {
            result = Build.MANUFACTURER;
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(result)) {
            return "百度-未知";
        }
        // Uses the same mapping as getDeviceName with prefixed labels, except that the default
        // branch returns the raw manufacturer without the prefix.
        switch (result) {
            case "HUAWEI":
                return "百度-华为";
            case "Xiaomi":
                return "百度-小米";
            case "vivo":
                return "百度-VIVO";
            case "OPPO":
                return "百度-OPPO";
            case "Meizu":
                return "百度-魅族";
            case "samsung":
                return "百度-三星";
            case "Sony":
                return "百度-索尼";
            case "LG":
                return "百度-LG";
            case "Coolpad":
                return "百度-酷派";
            default:
                return result;
        }
    }

    /**
     * 给edittext 设置游标颜色
     */
    public static void setCursorDrawableColor(EditText editText, int color) {
        // Reads TextView's private cursor resource id and its Editor's mCursorDrawable field by
        // reflection. It then writes into that field a two-element array of that drawable, each
        // tinted with SRC_IN so the color replaces the drawable's own while keeping its shape. Any
        // Throwable is swallowed, and the cursor is then left as it was.
        try {
            // 获取到光标属性id
            Field field = TextView.class.getDeclaredField("mCursorDrawableRes");
            field.setAccessible(true);
            int drawableRes = field.getInt(editText);

            field = TextView.class.getDeclaredField("mEditor");
            field.setAccessible(true);
            Object editor = field.get(editText);
            field = editor.getClass().getDeclaredField("mCursorDrawable");
            field.setAccessible(true);
            // 获取到Editor相关属性所属类为 Drawable[] 的变量
            Drawable[] drawable = new Drawable[2];
            drawable[0] = editText.getContext().getResources().getDrawable(drawableRes);
            drawable[1] = editText.getContext().getResources().getDrawable(drawableRes);
            drawable[0].setColorFilter(color, PorterDuff.Mode.SRC_IN);
            drawable[1].setColorFilter(color, PorterDuff.Mode.SRC_IN);
            field.set(editor, drawable);
        } catch (Throwable ignored) {

        }
    }

    public static boolean existPackage(String packageWechat) {
        return true;
    }
}
