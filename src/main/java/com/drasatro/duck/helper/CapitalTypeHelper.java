/*
 * Maps capital type numbers to labels and orders them by the current user's comma-separated
 * capital sort setting. Both methods fall back to a default order when the setting is empty or
 * does not have exactly four entries.
 */
package com.drasatro.duck.helper;

import android.text.TextUtils;

import com.drasatro.duck.common.UserHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CapitalTypeHelper {

    /**
     * Five labels: sort setting entries index this array from 0, while type numbers index it from
     * 1.
     */
    private static String[] arr = new String[] {"资金", "信用", "充值", "投资", "债务"};

    public static List<String> getTypeBySort() {

        String s = UserHelper.getInstance().getUser().getCapitalSort();

        List<String> list = new ArrayList<>();

        if (!TextUtils.isEmpty(s)) {

            String[] strings = s.split(",");

            // A setting of "2,0,1,3" gives the labels at indexes 2, 0, 1 and 3 in that order.
            if (strings.length == 4) {
                for (int i = 0; i < strings.length; i++) {
                    int sortType = Integer.parseInt(strings[i]);
                    list.add(arr[sortType]);
                }
            }
        }

        if (list.size() < 4) {
            // The fallback holds all five labels in a fixed-size list, while the parsed path
            // yields four.
            list = Arrays.asList(arr);
        }

        return list;
    }

    public static List<Integer> getSortedTypes() {
        String s = UserHelper.getInstance().getUser().getCapitalSort();

        List<Integer> list = new ArrayList<>();

        if (!TextUtils.isEmpty(s)) {

            String[] strings = s.split(",");

            if (strings.length == 4) {
                for (int i = 0; i < strings.length; i++) {
                    // Shifted to 1-based types, so "2,0,1,3" becomes [3,1,2,4]; the fallback
                    // [1,2,3,4] never includes type 5.
                    list.add(Integer.parseInt(strings[i]) + 1);
                }
            }
        }

        if (list.size() < 4) {
            list.clear();
            list.add(1);
            list.add(2);
            list.add(3);
            list.add(4);
        }

        return list;
    }

    /**
     * Types outside 1 to 5 fall back to the first label; type 3, for example, reads arr[2].
     */
    public static String getTypeStr(int type) {
        if (type <= 0 || type > 5) {
            return arr[0];
        } else {
            return arr[type - 1];
        }
    }
}
