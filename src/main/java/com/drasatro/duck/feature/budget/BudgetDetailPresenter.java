/*
 * Builds the budget detail data for one period index of a book's budget and pushes it to the view
 * in five calls: the date range, the top bills and categories, the amount totals, three
 * percentages, and the per-day or per-month allowance. Everything is computed synchronously in
 * requestData from the book, the budget, a Budget2 record and that period's bills, and nothing is
 * kept between calls. The time-based values are only computed when pos is the last period index;
 * for any other period they stay at zero.
 */
package com.drasatro.duck.feature.budget;

import android.text.TextUtils;
import android.util.Pair;

import com.drasatro.duck.base.mvp.BasePresenter;
import com.drasatro.duck.data.model.Bill;
import com.drasatro.duck.data.model.Book;
import com.drasatro.duck.data.model.Budget;
import com.drasatro.duck.data.model.Budget2;
import com.drasatro.duck.data.model.Category;
import com.drasatro.duck.helper.BookDBHelper;
import com.drasatro.duck.helper.Budget2DataHelper;
import com.drasatro.duck.helper.BudgetDataHelper;
import com.drasatro.duck.helper.CategoryDBHelper;
import com.drasatro.duck.manager.StaticDataManager;
import com.drasatro.duck.util.DoubleUtils;
import com.drasatro.duck.util.TLog;
import com.drasatro.duck.util.TimeUtils;
import com.drasatro.duck.util.TimeZoneUtils;
import com.drasatro.duck.util.ext.BillExtKt;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import kotlin.Triple;

public class BudgetDetailPresenter extends BasePresenter<BudgetDetailContract.View, BudgetDetailContract.Model> implements BudgetDetailContract.Presenter {
    private static final String TAG = "BudgetDetailPresenter";

    public BudgetDetailPresenter(BudgetDetailContract.View view) {
        super(view);
    }

    /**
     * bookId must resolve to a book, because its start day and budget JSON are read directly. pos
     * selects which period's range, bills and amounts are used.
     */
    @Override
    public void requestData(String bookId, Budget budget, int pos) {

        // Both clocks are read once at the start. The UTC time drives the same-day test for daily
        // cycles, and the local time drives the month test and the remaining-time spans.
        String currentTimeUTC = TimeZoneUtils.getCurrentUTCTime();
        String currentTimeZone = TimeUtils.getCurrentTime();

        Book book = BookDBHelper.queryById(bookId);
        Budget2 budget2 = Budget2DataHelper.INSTANCE.getBudgeting(bookId);


        // 周期类型
        Budget.CBean cycleInfo = budget.getC();
        // 最后一个周期的坐标（总周期数 - 1）
        int allPeriodIndex = BudgetDataHelper.getIndex(budget, book.getStartDay());

        TLog.e(TAG, "========================================");
        TLog.e(TAG, "requestData bookId:" + bookId + "\t pos:");
        TLog.e(TAG, "========================================");
        TLog.e(TAG, "json：" + book.getBudgetJson());
        TLog.e(TAG, "------> 预算信息");
        TLog.e(TAG, "周期类型：" + cycleInfo.getT());
        TLog.e(TAG, "当前周期坐标：" + pos);
        TLog.e(TAG, "总周期数量：" + (allPeriodIndex + 1));


        String[] dateSpan = BudgetDataHelper.getDateSpanByIndex(budget, book.getStartDay(), pos);

        TLog.e(TAG, "时间范围：" + dateSpan[0] + "\t" + dateSpan[1]);

        getView().responsePart1Data(dateSpan, cycleInfo.getT());

        // An empty or missing G list selects the BudgetDataHelper path for the budget amount;
        // otherwise the Budget2 path is used. The same flag is passed to bill loading.
        boolean bBudgeting = budget.getG() == null || budget.getG().isEmpty();
        List<Bill> bills = Budget2DataHelper.INSTANCE.getBills(budget2, pos, book, bBudgeting);

        TLog.e(TAG, "账单数量：" + bills.size());

        double elapsedAmountToday = 0;
        double elapsedAmountTheMonth = 0;
        double costedAmount = 0;


        // With no bills the view gets an empty category list, and every spending total stays at
        // zero.
        if (bills.size() == 0) {
            getView().responseList(bills, new ArrayList<>());
        } else {
            HashMap<String, Pair<Double, Integer>> cateMaps = new HashMap<>();

            for (Bill bill : bills) {

                // Every bill adds to the period's total spend, including bills that have no
                // category.
                costedAmount = DoubleUtils.add(costedAmount, BillExtKt.getRealAmount(bill));

                // The category is taken from the in-memory map first, with a database lookup as
                // the fallback. A subcategory's bills are then counted under its parent id.
                Category cate = StaticDataManager.Companion.getInstance().getCategoryMap().get(bill.getCategoryId());
                if (cate == null) {
                    cate = CategoryDBHelper.queryById(bill.getCategoryId());
                }
                //二级分类处理
                String categoryId = cate != null && !TextUtils.isEmpty(cate.getLocalParentId()) ? cate.getLocalParentId() : bill.getCategoryId();

                Pair<Double, Integer> pair = cateMaps.get(categoryId);
                double cAmount = 0;
                int cNum = 0;
                if (pair != null) {
                    cAmount = pair.first;
                    cNum = pair.second;
                }
                cAmount = DoubleUtils.add(cAmount, BillExtKt.getRealAmount(bill));
                cNum = cNum + 1;

                // Bills with an empty category id are not stored in the map, so they never appear
                // in the category ranking, though they still count toward costedAmount.
                if (!TextUtils.isEmpty(bill.getCategoryId())) {//没有分类的账单不计入分类统计
                    cateMaps.put(categoryId, new Pair<>(cAmount, cNum));
                }

                // Spending today or this month is only summed for the last period index. Daily
                // cycles compare UTC dates; monthly cycles compare the first six characters of the
                // two local time strings.
                if (allPeriodIndex == pos) {

                    if (cycleInfo.getT() == 1) {

                        if (TimeZoneUtils.isSameDay(currentTimeUTC, bill.getCreateDate())) {
                            elapsedAmountToday = DoubleUtils.add(BillExtKt.getRealAmount(bill), elapsedAmountToday);
                        }

                    } else if (cycleInfo.getT() == 2) {

                        String billTimeZone = TimeZoneUtils.utcToLocal(bill.getCreateDate());

                        if (currentTimeZone.substring(0, 6).equals(billTimeZone.substring(0, 6))) {
                            elapsedAmountTheMonth = DoubleUtils.add(BillExtKt.getRealAmount(bill), elapsedAmountTheMonth);
                        }
                    }
                }
            }

            List<Triple<String, Double, Integer>> triples = new ArrayList<>();
            Iterator<String> it = cateMaps.keySet().iterator();
            while (it.hasNext()) {
                String key = it.next();
                Pair<Double, Integer> pair = cateMaps.get(key);
                triples.add(new Triple<>(key, pair.first, pair.second));
            }

            //分类按账单数量排序 取前五个分类
            Collections.sort(triples, (e1, e2) -> e2.getThird() - e1.getThird());

            getView().responseList(bills.subList(0, Math.min(bills.size(), 5)), triples.subList(0, Math.min(triples.size(), 5)));
        }

        double remindAmount = 0;
        if (bBudgeting) {
            remindAmount = BudgetDataHelper.getRemindAmount(bookId, budget, book.getStartDay(), pos);
        } else {
            kotlin.Pair<Double, ?> predict = Budget2DataHelper.INSTANCE.getRemindAmount(budget2, pos, book);
            remindAmount = predict.getFirst();
        }

        // transferAmount becomes the budget amount minus the stored amount for this index. For
        // example, a budget of 1000 with 800 stored gives 200.
        double transferAmount = BudgetDataHelper.getAmountByIndex(budget, pos);
        transferAmount = DoubleUtils.sub(remindAmount, transferAmount);
        double remainderAmount = DoubleUtils.sub(remindAmount, costedAmount);

        TLog.e(TAG, "预算金额：" + remindAmount);
        TLog.e(TAG, "已转结金额：" + transferAmount);
        TLog.e(TAG, "剩余金额：" + remainderAmount);
        TLog.e(TAG, "已消费金额：" + costedAmount);

        getView().responsePart2Data(remindAmount, transferAmount, remainderAmount, costedAmount);

        // 剩余金额百分比

        float remindAmountPercent = (float) DoubleUtils.divide(remainderAmount, remindAmount);
        TLog.e(TAG, "剩余金额百分比：" + remindAmountPercent);

        // 剩余(天数/月数)与周期总长度
        int elapsedTime = 0;
        int timeSpan = 0;
        // For daily cycles, elapsedTime is the number of days from now to the period end, and
        // timeSpan is the period length in days (86400000 ms each). Monthly cycles count the
        // months to the end, over a fixed span of 12.
        if (allPeriodIndex == pos) {
            if (cycleInfo.getT() == 1) {
                elapsedTime = (int) TimeUtils.getTimeSpan(dateSpan[1], currentTimeZone, TimeUtils.getStorageFormat(), 86400000);
                timeSpan = (int) TimeUtils.getTimeSpan(dateSpan[1], dateSpan[0], TimeUtils.getStorageFormat(), 86400000);

            } else if (cycleInfo.getT() == 2) {
                elapsedTime = TimeUtils.getMonthSpan(currentTimeZone, dateSpan[1]);
                timeSpan = 12;
            }
        }

        float remindDatePercent = (float) DoubleUtils.divide(elapsedTime, timeSpan);
        TLog.e(TAG, "剩余(天数/月数)百分比:" + remindDatePercent);

        double desPrePeriod = 0;

        boolean isOver = false;

        double payableToday = 0;
        // Cycle type 0 allows the whole remaining budget. Types 1 and 2 take the remaining amount
        // plus what was already spent today or this month, and split it over the remaining units
        // plus the current one. Daily example: remainder 280, 40 spent today, 9 days left gives
        // (280+40)/10 = 32. Since 40 exceeds 32, isOver is set and the allowance becomes 280/9 ≈
        // 31.11.
        if (allPeriodIndex == pos) {
            if (cycleInfo.getT() == 0) {// 全部周期
                payableToday = DoubleUtils.minZero(DoubleUtils.sub(remindAmount, costedAmount));
                desPrePeriod = remindAmount;

            } else if (cycleInfo.getT() == 1) {// 日周期
                desPrePeriod = DoubleUtils.divide(DoubleUtils.add(remainderAmount, elapsedAmountToday), elapsedTime + 1);
                payableToday = DoubleUtils.minZero(DoubleUtils.sub(desPrePeriod, elapsedAmountToday));

                if (elapsedAmountToday > desPrePeriod) {// 超支
                    isOver = true;
                    desPrePeriod = DoubleUtils.divide(remainderAmount, elapsedTime);
                }

            } else if (cycleInfo.getT() == 2) {// 月周期
                desPrePeriod = DoubleUtils.divide(DoubleUtils.add(remainderAmount, elapsedAmountTheMonth), elapsedTime + 1);
                payableToday = DoubleUtils.minZero(DoubleUtils.sub(desPrePeriod, elapsedAmountTheMonth));

                if (elapsedAmountTheMonth > desPrePeriod) {//超支
                    isOver = true;
                    desPrePeriod = DoubleUtils.divide(remainderAmount, elapsedTime);
                }
            }
        }

        desPrePeriod = DoubleUtils.minZero(desPrePeriod);

        TLog.e(TAG, "(日均/月均)可消费:" + desPrePeriod);

        TLog.e(TAG, "(今日/本月)还能消费:" + payableToday);
        // 还能消费 / (日均/月均)可消费

        float payablePercent = (float) DoubleUtils.divide(payableToday, desPrePeriod);
        TLog.e(TAG, "还能支付百分比:" + payablePercent);

        // Part 4 receives elapsedTime as the remaining count, which is zero for any period that is
        // not the last one.
        getView().responsePart3Data(remindAmountPercent, remindDatePercent, payablePercent);

        getView().responsePart4Data(elapsedTime, payableToday, desPrePeriod, isOver);

    }
}
