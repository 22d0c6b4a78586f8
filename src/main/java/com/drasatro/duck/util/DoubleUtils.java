/*
 * Formats doubles for display and does arithmetic through BigDecimal. Each BigDecimal is built
 * from the value's decimal string, so 0.1 + 0.2 comes out as 0.3. df keeps at most two decimals
 * and df2 at most four, both with US symbols so the separator is a dot in every locale.
 * getDoubleString either pads to two decimals or trims trailing zeros. Its default choice comes
 * from the stored "show_decimals_while_int" preference.
 */
package com.drasatro.duck.util;

import com.drasatro.duck.App;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * double 类型操作工具类
 */
public class DoubleUtils {

    /**
     * "#.##" drops trailing zeros itself, so 2.5 formats as "2.5" and 3.0 as "3". DecimalFormat
     * rounds HALF_EVEN by default.
     */
    static DecimalFormat df = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
    static DecimalFormat df2 = new DecimalFormat("#.####", DecimalFormatSymbols.getInstance(Locale.US));

    public static String getDoubleString(double number) {
        return getDoubleString(number, (Boolean) SPUtils.get(App
                .getContext(), "show_decimals_while_int", false));
    }

    public static String getDoubleString(double number, boolean isFill) {
        String numberStr = df.format(number);
        TLog.e("getDoubleString", "numberStr:" + numberStr + "\tnumber:" + number);
        // Whole numbers land here. With isFill, 3.0 becomes "3.00"; without it, anything from the
        // dot onward is cut off.
        if (numberStr.endsWith(".0") || numberStr.endsWith(".00") || !numberStr.contains(".")) {
            if (isFill) {
                numberStr += ".00";
            } else {
                if (numberStr.contains(".")) {
                    numberStr = numberStr.substring(0, numberStr.indexOf("."));
                }
            }
        } else {
            // A one-digit fraction such as "2.5" has the substring ".5" of length 2, so isFill
            // pads it to "2.50". Two digits stay as they are.
            if (isFill) {
                String padNumberSubstr = numberStr.substring(numberStr.indexOf("."));
                if (padNumberSubstr.length() == 2) {
                    numberStr += "0";
                }
            } else {
                TLog.e("getDoubleString", "numberStr2:" + numberStr);
                // Without isFill, a single trailing zero digit is dropped.
                if (numberStr.endsWith("0")) {
                    numberStr = numberStr.substring(0, numberStr.length() - 1);
                }
            }
        }
        TLog.e("getDoubleString", "numberStr3:" + numberStr);
        return numberStr;
    }


    /**
     * 两个double相加，保留两位小数
     *
     * @param value1 要相加的第一个double值
     * @param value2 要相加的第二个double值
     * @return double value
     */
    public static double add(double value1, double value2)
    {
        // The sum is taken in double first, then rounded half-up to two decimals from its string
        // form. For example, 1.005 + 0 gives "1.005" and then 1.01.
        String allString = Double.toString(value1 + value2);
        BigDecimal b = new BigDecimal(allString);
        return b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * 两个double精确相加
     */
    public static double add2(double value1, double value2) {
        // Double.toString gives the shortest decimal form, so 0.1 + 0.2 yields 0.3 instead of
        // 0.30000000000000004.
        BigDecimal b1 = new BigDecimal(Double.toString(value1));
        BigDecimal b2 = new BigDecimal(Double.toString(value2));
        return b1.add(b2).doubleValue();
    }

    /**
     * 两个double精确相减
     */
    public static double sub(double value1, double value2) {
        BigDecimal b1 = new BigDecimal(Double.toString(value1));
        BigDecimal b2 = new BigDecimal(Double.toString(value2));
        return b1.subtract(b2).doubleValue();
    }

    public static double mul(double value1, double value2) {
        BigDecimal b1 = new BigDecimal(Double.toString(value1));
        BigDecimal b2 = new BigDecimal(Double.toString(value2));
        return b1.multiply(b2).doubleValue();
    }

    public static double divide(double value1, double value2) {
        // A zero numerator, a division by zero (infinite result) and NaN all return 0. Otherwise
        // the quotient is cut to four decimals by df2 and parsed back, so 1/3 gives "0.3333" and
        // then 0.3333.
        if (value1 != 0 && !Double.isInfinite(value1/value2) && !Double.isNaN(value1/value2)) {
            try {
                return Double.parseDouble(df2.format(value1/value2));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * 判断Double是否为整数
     * @param x 传入一个Double类型的值
     */
    public static boolean isIntegerForDouble(double x){
        // True when the fractional part is below 1e-10. For 2.99999999999 the fraction is near 1,
        // so it returns false.
        return x-Math.floor(x)<0.0000000001;
    }

    /** 规范doubleToString */
    public static String getLastNoZero(double x){
        if (isIntegerForDouble(x)){
            // The int cast drops the tiny fraction, so 5.0 gives "5".
            return String.valueOf((int)x);
        }else{
            return String.valueOf(x);
        }
    }

    /** 比较两个double值是否相等*/
    public static boolean equals(double x, double y) {
        // new BigDecimal(double) keeps the exact binary value, so the values match only when the
        // doubles are exactly equal, and 0.0 and -0.0 both become zero. NaN or an infinite input
        // throws NumberFormatException.
        BigDecimal xBig = new BigDecimal(x);
        BigDecimal yBig = new BigDecimal(y);
        return xBig.compareTo(yBig) == 0;
    }

    /**
     * Clamps negatives to 0. NaN passes through unchanged because NaN < 0 is false.
     */
    public static double minZero(double x) {
        return x < 0 ? 0 : x;
    }

    public static float minZero(float x) {
        return x < 0 ? 0 : x;
    }
}
