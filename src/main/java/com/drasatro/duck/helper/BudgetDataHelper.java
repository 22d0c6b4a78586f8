/*
 * Budgets for a book live as a JSON list on its Book record; this helper reads that list, writes
 * it back, and answers questions about it. Per-cycle amounts (ar) and open flags (or) are kept as
 * sparse entries keyed by cycle index. Most lookups find the entry with the largest key not above
 * a given cycle. getDateSpanByIndex turns a cycle index into a start and end time for total,
 * monthly or yearly budgets, relative to today's cycle from getIndex. getRemindAmount uses those
 * spans and bill sums to carry unspent budget forward. A preference string records, for each book,
 * the cycle whose report dialog was last shown.
 */
package com.drasatro.duck.helper;

import android.text.TextUtils;
import android.util.SparseArray;

import androidx.core.util.Pair;

import com.drasatro.duck.App;
import com.drasatro.duck.data.model.Bill;
import com.drasatro.duck.data.model.Book;
import com.drasatro.duck.data.model.Budget;
import com.drasatro.duck.event.Event;
import com.drasatro.duck.event.UpdateBudgetEvent;
import com.drasatro.duck.util.DoubleUtils;
import com.drasatro.duck.util.SPUtils;
import com.drasatro.duck.util.TLog;
import com.drasatro.duck.util.TimeUtils;
import com.drasatro.duck.util.TimeZoneUtils;
import com.drasatro.duck.util.ext.BillExtKt;
import com.drasatro.duck.util.ext.EventBusExtKt;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class BudgetDataHelper {
    private static final String TAG = "BudgetDataHelper";

    /**
     * Only the last budget in the list counts, and only while its end time (et) is empty, which is
     * how an open budget is marked. Otherwise the result is null.
     */
    public static Budget getBudgeting(String bookId) {
        List<Budget> budgetList = queryBudget(bookId);
        if (budgetList.size() > 0) {
            Budget budget = budgetList.get(budgetList.size() - 1);
            if (TextUtils.isEmpty(budget.getEt())) {
                return budget;
            }
        }
        return null;
    }

    /**
     * Returns an empty list if the book is missing or Gson yields null for its JSON. The list is
     * parsed fresh on each call, so callers can change it without affecting storage until save
     * writes it back.
     */
    public static List<Budget> queryBudget(String bookId) {
        Book book = BookDBHelper.queryById(bookId);
        List<Budget> budgetList = new ArrayList<>();
        if (book != null) {
            String budgetJson = book.getBudgetJson();
            List<Budget> budgets = new Gson().fromJson(budgetJson, new TypeToken<List<Budget>>() {
            }.getType());
            if (budgets != null) {
                budgetList = budgets;
            }
        }
        return budgetList;
    }

    /**
     * Changes b in place without persisting it. The key comes from passing currentIndex through
     * getIndex. The first ar entry with that key gets the new amount; if none has it, a new entry
     * is appended.
     */
    public static void setBudgetAmount(Budget b, double amount, int currentIndex) {
        if (b != null) {
            List<Budget.ArBean> budgetAmounts = b.getAr();
            int targetIndex = BudgetDataHelper.getIndex(b, currentIndex);
            for (Budget.ArBean budgetArBean : budgetAmounts) {
                if (budgetArBean.getI() == targetIndex) {
                    budgetArBean.setA(amount);
                    return;
                }
            }
            Budget.ArBean budgetArBean = new Budget.ArBean();
            budgetArBean.setI(targetIndex);
            budgetArBean.setA(amount);
            budgetAmounts.add(budgetArBean);
        }
    }

    /**
     * Same pattern as setBudgetAmount, but it writes the open flag into the or list.
     */
    public static void setBudgetStatus(Budget b, int status, int currentIndex) {
        if (b != null) {
            List<Budget.OrBean> budgetAmounts = b.getOr();
            int targetIndex = BudgetDataHelper.getIndex(b, currentIndex);
            for (Budget.OrBean budgetArBean : budgetAmounts) {
                if (budgetArBean.getI() == targetIndex) {
                    budgetArBean.setO(status);
                    return;
                }
            }
            Budget.OrBean budgetArBean = new Budget.OrBean();
            budgetArBean.setI(targetIndex);
            budgetArBean.setO(status);
            budgetAmounts.add(budgetArBean);
        }
    }

    /**
     * Works as a step lookup: a cycle uses the amount set at the nearest key at or below it. With
     * entries {0:100, 3:200}, cycle 5 resolves to key 3 and gives 200, and cycle 2 resolves to key
     * 0 and gives 100. If two entries share a key, the later one wins in the SparseArray.
     */
    public static double getAmountByIndex(Budget b, int currentIndex) {
        if (b != null) {
            List<Budget.ArBean> budgetAmounts = b.getAr();
            SparseArray<Double> budgetArray = new SparseArray<>();
            for (Budget.ArBean ar : budgetAmounts) {
                budgetArray.put(ar.getI(), ar.getA());
            }

            // Starting at 0 means negative keys never win. If no key 0 exists and every key is
            // above currentIndex, get returns null and the method falls through to 0.
            int targetIndex = 0;
            for (int i = 0; i < budgetArray.size(); i++) {
                int key = budgetArray.keyAt(i);
                if (key <= currentIndex) {
                    targetIndex = Math.max(targetIndex, key);
                }
            }
            Double amount = budgetArray.get(targetIndex);
            if (amount != null) {
                return amount;
            }
        }
        return 0;
    }

    /**
     * Adds up what is left in each cycle of the current open run, dropping to zero whenever the
     * running total goes negative. The current cycle counts in full, because its bills are
     * skipped. Example with 100 per cycle, run starting at cycle 0 and currentIndex 2: cycle 0
     * spends 80 (total 20), cycle 1 spends 150 (20-50 gives -30, clamped to 0), cycle 2 adds 100.
     * The result is 100.
     */
    public static double getRemindAmount(String bookId, Budget b, int startDay, int currentIndex) {

        TLog.e(TAG, "--------------------getRemindAmount");

        TLog.e(TAG, "周期：" + currentIndex);
        TLog.e(TAG, "起始时间：" + startDay);
        if (b == null) {
            return 0;
        }

        List<Budget.OrBean> budgetAmounts = b.getOr();
        List<Pair<Integer, Integer>> budgetStatues = new ArrayList<>();
        for (Budget.OrBean or : budgetAmounts) {
            budgetStatues.add(new Pair<>(or.getI(), or.getO()));
        }

        // Sorting by cycle index lets both backward scans below treat list position as time order.
        Collections.sort(budgetStatues, new Comparator<Pair<Integer, Integer>>() {
            @Override
            public int compare(Pair<Integer, Integer> o1, Pair<Integer, Integer> o2) {
                return o1.first - o2.first;
            }
        });

        int status = 0;
        int startNodeCurrentIndex = 0;

        //--------------------获取不晚于当前周期的最后一个状态节点，找不到则状态与角标均为 0
        int openNodeEndIndex = 0;
        // Scanning from the end finds the latest status node at or before currentIndex. Its list
        // position is kept so the next scan can continue from there.
        for (int i = budgetStatues.size() - 1; i >= 0; i--) {
            Pair<Integer, Integer> it = budgetStatues.get(i);
            if (it.first <= currentIndex) {
                status = it.second;
                startNodeCurrentIndex = it.first;
                openNodeEndIndex = i;
                break;
            }
        }

        double type2RemainAmount = 0;
        double amountByIndex = BudgetDataHelper.getAmountByIndex(b, currentIndex);

        // A closed status, or the very first cycle, has nothing to carry over, so only the
        // configured amount is returned.
        if (status == 0 || currentIndex == 0) {
            type2RemainAmount = amountByIndex;
        } else {

            //--------------------从 openNodeEndIndex 逆向回溯获取 预算开启节点
            for (int i = openNodeEndIndex; i >= 0; i--) {
                Pair<Integer, Integer> it = budgetStatues.get(i);
                // Stopping at the first closed node leaves startNodeCurrentIndex on the earliest
                // node of the unbroken open run.
                if (it.second == 0) {
                    break;
                }
                startNodeCurrentIndex = it.first;
            }

            TLog.e(TAG, "获取最后一个状态为0的周期之前的那个状态为1的周期角标：" + startNodeCurrentIndex + "\t参数周期：" + currentIndex);

            // Only the first eight characters are used as the day part, because a clamped end time
            // is rebuilt from them plus 235959.
            String storageFormatCurrentTime = TimeUtils.getCurrentTime(-1);

            //--------------------从预算开启节点起逐周期累加剩余预算
            if (currentIndex < startNodeCurrentIndex) {
                return amountByIndex;
            } else {
                // Math.max keeps the loop from asking for negative cycle indices.
                for (int cycle = Math.max(startNodeCurrentIndex, 0); cycle <= currentIndex; cycle++) {
                    String[] ds = BudgetDataHelper.getDateSpanByIndex(b, startDay, cycle);

                    //-------周期结束时间晚于今天的，截止到今天结束
                    if (ds[1].substring(0, 8).compareTo(storageFormatCurrentTime.substring(0, 8)) > 0) {
                        ds[1] = storageFormatCurrentTime.substring(0, 8)
                                .concat("235959");
                    }

                    TLog.e(TAG, "dataSpan:" + ds[0] + "\t" + ds[1]);

                    double billSum = 0;

                    //--------------------当前周期的消费不计入
                    if (currentIndex != cycle) {
                        List<Bill> bills = Budget2DataHelper.INSTANCE.getBills(
                                bookId, ds, null, true, 1);
                        for (Bill bill : bills) {
                            billSum = DoubleUtils.add(billSum, BillExtKt.getRealAmount(bill));
                        }
                    }

                    double budgetByIndex = BudgetDataHelper.getAmountByIndex(b, cycle);
                    double remainByPerIndex = DoubleUtils.sub(budgetByIndex, billSum);
                    type2RemainAmount += remainByPerIndex;

                    //--------------------如果结果累计值<0，则从0开始
                    if (type2RemainAmount < 0) {
                        type2RemainAmount = 0;
                    }

                    TLog.e(TAG, "第" + cycle + "周期 预算金额：" + budgetByIndex);

                    TLog.e(TAG, "消费剩余:" + remainByPerIndex + "\t累加结果" + type2RemainAmount + "\t");
                    TLog.e(TAG, "-----------");
                }
            }

        }
        TLog.e(TAG, "--------------------getRemindAmount-end");
        return type2RemainAmount;
    }

    /**
     * Uses the same largest-key-not-above lookup as getAmountByIndex, but on the or flags. It
     * returns 0 when there is no budget or no matching key.
     */
    public static int getOpenByIndex(Budget b, int currentIndex) {

        int status;
        if (b != null) {
            List<Budget.OrBean> budgetAmounts = b.getOr();
            SparseArray<Integer> budgetArray = new SparseArray<>();
            for (Budget.OrBean or : budgetAmounts) {
                budgetArray.put(or.getI(), or.getO());
            }

            int targetIndex = 0;
            for (int i = 0; i < budgetArray.size(); i++) {
                int key = budgetArray.keyAt(i);
                if (key <= currentIndex) {
                    targetIndex = Math.max(targetIndex, key);
                }
            }
            status = budgetArray.get(targetIndex) != null ? budgetArray.get(targetIndex) : 0;
        } else {
            status = 0;
        }
        return status;
    }

    /**
     * Unlike getOpenByIndex, this needs an or entry whose key equals exactly what getIndex returns
     * for currentIndex. Any other case gives 0.
     */
    public static int getBudgetStatus(Budget b, int currentIndex) {
        if (b != null) {
            List<Budget.OrBean> budgetAmounts = b.getOr();
            int targetIndex = BudgetDataHelper.getIndex(b, currentIndex);
            for (Budget.OrBean budgetArBean : budgetAmounts) {
                if (budgetArBean.getI() == targetIndex) {
                    return budgetArBean.getO();
                }
            }
        }
        return 0;
    }

    /**
     * Everything that needs the index of today's cycle goes through this delegate.
     */
    public static int getIndex(Budget b, int startDay) {
        return Budget2DataHelper.INSTANCE.getIndex(b, startDay);
    }

    /**
     * Cycle indices start at 0, so the count is the index plus one.
     */
    public static int getCycleCount(Budget b, int startDay) {
        return getIndex(b, startDay) + 1;
    }

    /**
     * 获取预算对应周期 datespan
     */
    public static String[] getDateSpanByIndex(Budget b, int startDay, int currentIndex) {
        String[] dateSpan = new String[2];
        Budget.CBean c = b.getC();
        int index = getIndex(b, startDay);
        int diff = -index + currentIndex;
        switch (c.getT()) {
            case 0:
                dateSpan[0] = TimeZoneUtils.utcToLocal(b.getCt())
                        .substring(0, 8)
                        .concat("000000");
                dateSpan[1] = TimeUtils.getCurrentTime();
                break;
            case 1:
                Calendar calendar = Calendar.getInstance();
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                calendar.add(Calendar.MONTH, diff);
                // If today is before startDay, the current cycle began in the previous month, so
                // the shift goes back one more month.
                if (day < startDay) {
                    calendar.add(Calendar.MONTH, -1);
                }
                int daysOfMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
                if (startDay > daysOfMonth) {
                    calendar.set(Calendar.DAY_OF_MONTH, daysOfMonth);
                } else {
                    calendar.set(Calendar.DAY_OF_MONTH, startDay);
                }
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                dateSpan[0] = TimeUtils.getStorageFormat().format(calendar.getTime());
                // Going to day 1 before the month is added means getActualMaximum reads the length
                // of the next month.
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                calendar.add(Calendar.MONTH, 1);
                daysOfMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
                if (startDay > daysOfMonth) {
                    calendar.set(Calendar.DAY_OF_MONTH, daysOfMonth - 1);
                } else {
                    calendar.set(Calendar.DAY_OF_MONTH, startDay - 1);
                }
                calendar.set(Calendar.HOUR_OF_DAY, 23);
                calendar.set(Calendar.MINUTE, 59);
                calendar.set(Calendar.SECOND, 59);
                dateSpan[1] = TimeUtils.getStorageFormat().format(calendar.getTime());
                break;
            case 2:
                int startMonth = c.getSr();
                Calendar calendar1 = Calendar.getInstance();
                int day1 = calendar1.get(Calendar.DAY_OF_MONTH);
                int month = calendar1.get(Calendar.MONTH);
                calendar1.add(Calendar.YEAR, diff);
                // sr is one-based, as the month + 1 comparison and startMonth - 1 show. Today
                // falling before the start month and day means the current yearly cycle began last
                // year.
                if ((month + 1 < startMonth) || (month + 1 == startMonth && day1 < startDay)) {
                    calendar1.add(Calendar.YEAR, -1);
                }
                calendar1.set(Calendar.DAY_OF_MONTH, 1);
                calendar1.set(Calendar.MONTH, startMonth - 1);
                daysOfMonth = calendar1.getActualMaximum(Calendar.DAY_OF_MONTH);
                if (startDay > daysOfMonth) {
                    calendar1.set(Calendar.DAY_OF_MONTH, daysOfMonth);
                } else {
                    calendar1.set(Calendar.DAY_OF_MONTH, startDay);
                }
                calendar1.set(Calendar.HOUR_OF_DAY, 0);
                calendar1.set(Calendar.MINUTE, 0);
                calendar1.set(Calendar.SECOND, 0);
                dateSpan[0] = TimeUtils.getStorageFormat().format(calendar1.getTime());
                calendar1.set(Calendar.DAY_OF_MONTH, 1);
                calendar1.add(Calendar.YEAR, 1);
                daysOfMonth = calendar1.getActualMaximum(Calendar.DAY_OF_MONTH);
                if (startDay > daysOfMonth) {
                    calendar1.set(Calendar.DAY_OF_MONTH, daysOfMonth - 1);
                } else {
                    calendar1.set(Calendar.DAY_OF_MONTH, startDay - 1);
                }
                calendar1.set(Calendar.HOUR_OF_DAY, 23);
                calendar1.set(Calendar.MINUTE, 59);
                calendar1.set(Calendar.SECOND, 59);
                dateSpan[1] = TimeUtils.getStorageFormat().format(calendar1.getTime());
                break;
        }
        return dateSpan;
    }

    public static void save(String bookId, Budget b) {
        save(bookId, b, false);
    }

    /**
     * 保存预算
     */
    public static void save(String bookId, Budget b, boolean delete) {
        Book book = BookDBHelper.queryById(bookId);
        List<Budget> budgetList = queryBudget(bookId);
        boolean add = true;
        if (budgetList.size() > 0) {
            for (int i = 0; i < budgetList.size(); i++) {
                Budget budget = budgetList.get(i);
                if (TextUtils.isEmpty(budget.getEt())) {
                    if (delete) {
                        //-------删除
                        TLog.e(TAG, "save 删除！");
                        // Changing the list inside the loop is safe only because the break right
                        // after leaves the loop at once.
                        budgetList.remove(i);
                        BudgetDataHelper.deleteIndex(bookId);
                    } else {
                        if (TextUtils.isEmpty(b.getEt())) {
                            //-------修改
                            TLog.e(TAG, "save 修改！");
                            budgetList.set(i, b);
                        } else {
                            //-------结束预算
                            boolean deleteR4EndBudget;
                            // An ended budget is dropped instead of kept if it lasted too short a
                            // time. For a total budget, that means at most one day between et and
                            // ct, measured in 86400000 ms units. For a cyclic budget, it means it
                            // is still in its first cycle (index 0).
                            if (b.getC().getT() == 0) {
                                deleteR4EndBudget = (int) TimeUtils.getTimeSpan(b.getEt(), b
                                        .getCt(), TimeUtils.getStorageFormat(), 86400000) <= 1;
                            } else {
                                int tmpCurrentIndex = BudgetDataHelper.getIndex(b, book
                                        .getStartDay());
                                deleteR4EndBudget = tmpCurrentIndex == 0;
                            }

                            if (deleteR4EndBudget) {
                                TLog.e(TAG, "save 删除！");
                                budgetList.remove(i);
                            } else {
                                TLog.e(TAG, "save 完成！");
                                budgetList.set(i, b);
                            }
                            // Ending or deleting a budget clears this book's shown-report marker,
                            // so report dialogs start fresh.
                            BudgetDataHelper.deleteIndex(bookId);
                        }
                    }
                    add = false;
                    break;
                }
            }
        }
        if (add) {
            //-------新增
            TLog.e(TAG, "save 新建！");
            budgetList.add(b);
        }

        String budgetJson = new Gson().toJson(budgetList);
        TLog.e(TAG, "save json:" + budgetJson);
        book.setBudgetJson(budgetJson);
        BookDBHelper.markUpdateByBudget(book);
        EventBus.getDefault().post(new UpdateBudgetEvent());

        EventBusExtKt.post(new Event(Event.TYPE_REFRESH_BUDGET));
    }

    /**
     * 取上一个有记录的周期
     */
    public static int getLastHasReportIndex(Budget budget, String bookId, int currentIndex) {
        Book book = BookDBHelper.queryById(bookId);
        if (book == null) {
            return -1;
        }
        if (currentIndex <= 0) {
            TLog.e(TAG, "处于第一个周期");
            return -1;
        }
        if (currentIndex > BudgetDataHelper.getIndex(budget, book.getStartDay())) {
            TLog.e(TAG, "传入的周期必定小于等于当前周期");
            return -1;
        }
        int lastHasValueIndex = -1;
        for (int i = currentIndex - 1; i >= 0; i--) {
            String[] ds = BudgetDataHelper.getDateSpanByIndex(budget, book.getStartDay(), i);
            long count = BillDBHelper.queryBillsCountByStartDayAndEndDay(bookId, ds[0], ds[1],
                    null, true, 1);
            if (count > 0) {
                lastHasValueIndex = i;
                break;
            }
        }
        return lastHasValueIndex;
    }

    /**
     * 取下一个有记录的周期
     */
    public static int getNextHasReportIndex(Budget budget, String bookId, int currentIndex) {
        Book book = BookDBHelper.queryById(bookId);
        if (book == null) {
            return -1;
        }
        int finalIndex = BudgetDataHelper.getIndex(budget, book.getStartDay());
        if (currentIndex == finalIndex) {
            return -1;
        }
        if (currentIndex > finalIndex) {
            return -1;
        }
        int nextHasValueIndex = -1;
        for (int i = currentIndex + 1; i <= finalIndex; i++) {
            String[] ds = BudgetDataHelper.getDateSpanByIndex(budget, book.getStartDay(), i);
            long count = BillDBHelper.queryBillsCountByStartDayAndEndDay(bookId, ds[0], ds[1],
                    null, true, 1);
            if (count > 0) {
                nextHasValueIndex = i;
                break;
            }
        }
        return nextHasValueIndex;
    }

    /**
     * 预算的创建时间是否在未来
     */
    public static boolean inFuture(Budget budget) {
        return TimeZoneUtils.utcToLocal(budget.getCt()).compareTo(TimeUtils.getCurrentTime()) > 0;
    }

    /**
     * 需要显示报表
     */
    public static boolean needShowReportDialog(Budget budget, String bookId, int currentIndex) {
        Book book = BookDBHelper.queryById(bookId);
        if (book == null) {
            return false;
        }
        if (currentIndex == -1) {
            return false;
        }
        int showIndex = BudgetDataHelper.getShowIndex(bookId);
        if (showIndex != -1 && showIndex == currentIndex) {
            return false;
        }
        String[] ds = BudgetDataHelper.getDateSpanByIndex(budget, book.getStartDay(), currentIndex);
        long count = BillDBHelper.queryBillsCountByStartDayAndEndDay(bookId, ds[0], ds[1],
                null, true, 1);
        if (count > 0) {
            return true;
        }
        return false;
    }

    /**
     * The preference holds comma-separated bookId#index pairs. The first pair containing bookId as
     * a substring supplies the number after '#'.
     */
    public static int getShowIndex(String bookId) {
        String str = (String) SPUtils.get(App.getContext(), "budget_dialog_report", "");
        if (!TextUtils.isEmpty(str)) {
            String[] msg = str.split(",");
            for (String m : msg) {
                if (m.contains(bookId)) {
                    return Integer.parseInt(m.split("#")[1]);
                }
            }
        }
        return -1;
    }

    /**
     * Rebuilds the preference without any pair containing bookId. When the last pair is dropped, a
     * trailing comma can remain. For example, removing b from "a#1,b#2" leaves "a#1,".
     * String.split discards trailing empty parts, so later reads are unaffected.
     */
    public static void deleteIndex(String bookId) {
        String str = (String) SPUtils.get(App.getContext(), "budget_dialog_report", "");
        StringBuilder sb = new StringBuilder();

        if (!TextUtils.isEmpty(str)) {
            String[] msg = str.split(",");
            for (int i = 0; i < msg.length; i++) {
                if (!msg[i].contains(bookId)) {
                    sb.append(msg[i]);
                    if (i != msg.length - 1) {
                        sb.append(",");
                    }
                }
            }
        }
        TLog.e(TAG, "deleteIndex:" + sb.toString());
        SPUtils.put(App.getContext(), "budget_dialog_report", sb.toString());
    }

    /**
     * Every pair containing bookId is rewritten to bookId#currentIndex. If none matched, a new
     * pair is appended after a comma. For example, saving book c at index 4 into "a#1" gives
     * "a#1,c#4".
     */
    public static void saveIndex(String bookId, int currentIndex) {
        String str = (String) SPUtils.get(App.getContext(), "budget_dialog_report", "");
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(str)) {
            String[] msg = str.split(",");
            boolean haveIt = false;
            for (int i = 0; i < msg.length; i++) {
                if (msg[i].contains(bookId)) {
                    msg[i] = bookId + "#" + currentIndex;
                    haveIt = true;
                }
                sb.append(msg[i]);
                if (i != msg.length - 1) {
                    sb.append(",");
                }
            }
            if (!haveIt) {
                sb.append(",");
                sb.append(bookId);
                sb.append("#");
                sb.append(currentIndex);
            }
        } else {
            sb.append(bookId);
            sb.append("#");
            sb.append(currentIndex);
        }

        TLog.e(TAG, "saveIndex:" + sb.toString());
        SPUtils.put(App.getContext(), "budget_dialog_report", sb.toString());
    }
}
