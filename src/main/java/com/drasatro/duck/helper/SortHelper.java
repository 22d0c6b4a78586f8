/*
 * Computes ordering values for items the user reorders. dragEnd derives a numeric sort string for
 * an item dropped into a list of Sortable in one of three ways: 1,000,000 below an existing item
 * at the top, the current time in the last slot, or the midpoint of its neighbours elsewhere. The
 * other methods work on the account order kept in SharedPreferences under the per-user key
 * appendGuid("capital_sort"). That value is stored as comma-separated ids followed by "#" and a
 * UTC time, written by saveToSp. moveToFront and moveToBack move one id relative to another and
 * save the result; childSort returns a reordered copy without saving it.
 */
package com.drasatro.duck.helper;

import android.text.TextUtils;

import com.drasatro.duck.App;
import com.drasatro.duck.data.model.Sortable;
import com.drasatro.duck.util.CommonKt;
import com.drasatro.duck.util.SPUtils;
import com.drasatro.duck.util.TLog;
import com.drasatro.duck.util.TimeZoneUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SortHelper {

    /**
     * Fallback order used when no usable order is saved; it is also the default value passed to
     * SPUtils.get.
     */
    public static String DEFAULT_SORT = "1,2,3,4";

    private static final String TAG = "SortHelper";

    /**
     * Returns a new sort value for the item dropped at endPosition. Every sort in list must parse
     * as a long. When endPosition is 0 and downToUp is false, list needs at least two items.
     */
    public static String dragEnd(List<? extends Sortable> list, int startPosition, int endPosition, boolean downToUp) {
        long sort = 0;
        // When downToUp is true the top slot reads index 0, otherwise index 1. For example, a sort
        // of 5000000 there yields 4000000.
        if (endPosition == 0) {
            sort = downToUp
                    ? Long.parseLong(list.get(0).getSort()) - 1000000
                    : Long.parseLong(list.get(1).getSort()) - 1000000;
        } else if (endPosition == list.size() - 1) {
            // The last slot takes the current time in milliseconds instead of a value derived from
            // its neighbour.
            sort = System.currentTimeMillis();
        } else {
            long prevSort = 0;
            long nextSort = 0;
            if (downToUp) {
                // The two neighbours read depend on the direction of the drag. For example, with
                // downToUp, start 2 and end 5 read indices 5 and 6, while start 5 and end 2 read
                // indices 1 and 2.
                if (endPosition > startPosition) {
                    prevSort = Long.parseLong(list.get(endPosition).getSort());
                    nextSort = Long.parseLong(list.get(endPosition + 1).getSort());
                } else {
                    prevSort = Long.parseLong(list.get(endPosition - 1).getSort());
                    nextSort = Long.parseLong(list.get(endPosition).getSort());
                }
            } else {
                // Without downToUp, the items on both sides of endPosition are read.
                prevSort = Long.parseLong(list.get(endPosition - 1).getSort());
                nextSort = Long.parseLong(list.get(endPosition + 1).getSort());
            }
            // Midpoint written so prevSort + nextSort cannot overflow. For example, 1000 and 1010
            // give 1005. Adjacent values 1000 and 1001 give 1000, the same as the lower one.
            sort = prevSort + (nextSort - prevSort) / 2;
            TLog.e(TAG, "sort1:" + prevSort + "\tsort2:" + nextSort + "\t" + sort);
        }
        TLog.e(TAG, "sort:" + sort);
        TLog.e(TAG, "startPos:" + startPosition + "\tendPos:" + endPosition + "\tsize:" + list.size());
        return String.valueOf(sort);
    }

    /**
     * 获取子账户的位置
     *
     * @param spSort 普通sort或者undo sort
     * @param isBack 是否按前一项的位置插入
     */
    public static List<String> childSort(String spSort, boolean isBack) {
        // An empty saved string falls back to DEFAULT_SORT on the next line.
        String spOrderStr = (String) SPUtils.get(App.getContext(), CommonKt.appendGuid("capital_sort"), DEFAULT_SORT);
        String spSortTime = TextUtils.isEmpty(spOrderStr) ? DEFAULT_SORT : spOrderStr;
        // Keeps only the id part before "#" and drops the time. Arrays.asList gives a fixed-size
        // view, so edits go to the copy in list.
        List<String> spList = Arrays.asList(spSortTime.split("#")[0].split(","));
        // The ids in spSort are separated by "|", which is escaped because split takes a regex.
        List<String> sortList = Arrays.asList(spSort.split("\\|"));
        List<String> list = new ArrayList<>(spList);
        // 是否重新排序
        for (int i = 0; i < sortList.size(); i++) {
            if (i < sortList.size() - 1) {
                String beforeSort = sortList.get(i);
                String nextSort = sortList.get(i + 1);
                int beforeSortSpIndex = sortList.indexOf(beforeSort);
                int nextSortSpIndex = sortList.indexOf(nextSort);

                int beforeSpIndex = spList.indexOf(beforeSort);
                int nextIndex = spList.indexOf(nextSort);
                // 排序变化了，重新排序
                if (beforeSpIndex != -1 && nextIndex != -1
                        && (beforeSortSpIndex > nextSortSpIndex && beforeSpIndex < nextIndex
                        || beforeSortSpIndex < nextSortSpIndex && beforeSpIndex > nextIndex)) {
                    // Insert positions come from spList, the original order, not from the copy as
                    // it is edited.
                    if (isBack) {
                        list.remove(nextIndex);
                        list.add(spList.indexOf(beforeSort), nextSort);
                    } else {
                        list.remove(nextIndex);
                        list.add(spList.indexOf(nextSort), nextSort);
                    }
                }
            }
        }
        return list;
    }

    /**
     * 调整账户置顶后的位置信息
     *
     * @param moveToIDGuid 设置置顶的账户
     * @param targetToGuid 置顶后插入到账户的guid
     * @return 返回新的排序列表
     */
    public static List<String> moveToFront(String moveToIDGuid, String targetToGuid) {
        // Reads with an empty default. An empty saved order, or one shorter than 7 characters,
        // becomes DEFAULT_SORT below.
        String sort = (String) SPUtils.get(App.getContext(), CommonKt.appendGuid("capital_sort"), "");
        String spSort = sort.split("#")[0];
        // 长度小于7说明没有排序，使用默认排序,或者sort是默认排序
        if (TextUtils.isEmpty(spSort) || spSort.length() < 7) {
            spSort = DEFAULT_SORT;
        }
        TLog.e(TAG, "spSort:" + spSort);
        List<String> sortList = new ArrayList<>(Arrays.asList(spSort.split(",")));
        // The id is removed before the target is looked up, so the insert index is taken without
        // it. A missing target puts the id at index 0. For example, moving 4 to 2 in 1,2,3,4 gives
        // [1,4,2,3].
        sortList.remove(moveToIDGuid);
        int position = sortList.indexOf(targetToGuid);
        sortList.add(position != -1 ? position : 0, moveToIDGuid);
        saveToSp(sortList);
        return sortList;
    }

    /**
     * 调整账户取消置顶后的位置信息
     *
     * @param moveToIDGuid 取消置顶的账户
     * @param targetToGuid 取消置顶后插入到账户的guid
     * @return 返回新的排序列表
     */
    public static List<String> moveToBack(String moveToIDGuid, String targetToGuid) {
        String sort = (String) SPUtils.get(App.getContext(), CommonKt.appendGuid("capital_sort"), DEFAULT_SORT);
        String spSort = sort.split("#")[0];
        // 长度小于7说明没有排序，使用默认排序,或者sort是默认排序
        if (TextUtils.isEmpty(spSort) || spSort.length() < 7) {
            spSort = DEFAULT_SORT;
        }
        List<String> sortList = new ArrayList<>(Arrays.asList(spSort.split(",")));
        sortList.remove(moveToIDGuid);
        int position = sortList.indexOf(targetToGuid);
        // The id is inserted right after the target. A missing target gives -1 + 1 = 0, which puts
        // it at the front. For example, moving 1 after 3 in 1,2,3,4 gives [2,3,1,4].
        sortList.add(position + 1, moveToIDGuid);
        saveToSp(sortList);
        return sortList;
    }

    /**
     * Writes "id1,id2,…#<UTC time>", the format that the readers split on "#" and ","; an empty
     * list gives "#<time>".
     */
    private static void saveToSp(List<String> list) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            builder.append(list.get(i));
            if (i < list.size() - 1) {
                builder.append(",");
            }
        }
        builder.append("#");
        builder.append(TimeZoneUtils.getCurrentUTCTime());
        TLog.e(TAG, builder.toString());
        SPUtils.put(App.getContext(), CommonKt.appendGuid("capital_sort"), builder.toString());
    }

}
