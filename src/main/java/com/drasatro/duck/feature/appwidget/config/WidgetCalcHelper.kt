/*
 * Turns a widget display type and a book id into an amount string. getAmount dispatches on the
 * type code to methods of one shared instance. These return income, expense and surplus over a
 * date span from StaticDataManager's in-memory bills, account balances from the capital-account
 * tables via SQLHelper.getTheoryAmount, or figures from BudgetDataManager's per-book maps. The
 * bill and budget paths first call checkAppAlive, which may reinitialize StaticDataManager and is
 * throttled by lastInit. Each IES triple is ordered income, expense, surplus, as the getAmount
 * cases read it.
 */
package com.drasatro.duck.feature.appwidget.config

import androidx.core.util.Pair
import com.drasatro.duck.App
import com.drasatro.duck.data.model.Bill
import com.drasatro.duck.feature.budget2.BudgetDataManager
import com.drasatro.duck.helper.BookDBHelper
import com.drasatro.duck.helper.CapitalAccountDBHelper
import com.drasatro.duck.helper.SQLHelper
import com.drasatro.duck.manager.StaticDataManager
import com.drasatro.duck.util.DuckDateHelper
import com.drasatro.duck.util.DuckUtils
import com.drasatro.duck.util.TLog
import com.drasatro.duck.util.TimeUtils
import com.drasatro.duck.util.add
import com.drasatro.duck.util.curTime
import com.drasatro.duck.util.daySpanArr
import com.drasatro.duck.util.string
import com.drasatro.duck.util.sub
import com.drasatro.duck.util.utc
import com.drasatro.duck.util.ext.getIES

class WidgetCalcHelper {

    companion object{
        const val TAG = "WidgetCalcHelper"
        //今日支出
        const val TYPE_TODAY_EXPEND = 1
        //今日收入
        const val TYPE_TODAY_INCOME = 2
        //今日盈余
        const val TYPE_TODAY_SURPLUS = 3
        //月支出
        const val TYPE_MONTH_EXPEND = 4
        //月收入
        const val TYPE_MONTH_INCOME = 5
        //月盈余
        const val TYPE_MONTH_SURPLUS = 6
        //总支出
        const val TYPE_ALL_EXPEND = 7
        //总收入
        const val TYPE_ALL_INCOME = 8
        //总结余
        const val TYPE_ALL_SURPLUS = 9
        //净资产
        const val TYPE_NET_ASSET = 10
        //总资产
        const val TYPE_TOTAL_ASSETS = 11
        //总负债
        const val TYPE_ARREARS = 12
        //现金类余额
        const val TYPE_CAPITAL_SURPLUS = 13
        //卡类余额
        const val TYPE_CREDIT_SURPLUS = 14
        //网络充值余额
        const val TYPE_TOP_UP_SURPLUS = 15
        //投资理财余额
        const val TYPE_INVEST_SURPLUS = 16
        //自定义账户余额
        const val TYPE_CUSTOM_ACCOUNT_SURPLUS = 17
        //预算
        const val TYPE_BUDGET_AMOUNT = 18
        //结余
        const val TYPE_REMIND_AMOUNT = 19
        //平均每日
        const val TYPE_AVE_AMOUNT = 20
        //分类的
        const val TYPE_CATEGORY_BUDGET_AMOUNT = 21
        /**
         * getAmount passes no category, so the category budget codes get the same book-level
         * budget figures as TYPE_BUDGET_AMOUNT, TYPE_REMIND_AMOUNT, TYPE_AVE_AMOUNT and
         * TYPE_CAN_PAY_AMOUNT.
         */
        const val TYPE_CATEGORY_BUDGET_REMIND_AMOUNT = 22
        const val TYPE_CATEGORY_BUDGET_AVE_AMOUNT = 23
        const val TYPE_CATEGORY_BUDGET_GROUP_REMIND_AMOUNT = 24

        const val TYPE_CAN_PAY_AMOUNT = 25

        const val TYPE_CATEGORY_CAN_PAY_AMOUNT = 26

        const val TYPE_WEEK_EXPEND = 27
        const val TYPE_WEEK_INCOME = 28
        const val TYPE_WEEK_SURPLUS = 29

        const val TYPE_YEAR_EXPEND = 30
        const val TYPE_YEAR_INCOME = 31
        const val TYPE_YEAR_SURPLUS = 32

        /**
         * A single instance is shared by every getAmount call, so the lastInit throttling applies
         * across all callers.
         */
        val helper = WidgetCalcHelper()
        /**
         * pair.first is the type code; pair.second is read only for TYPE_CUSTOM_ACCOUNT_SURPLUS,
         * as a capital account id. A null or empty bookId returns an empty string, while an
         * unknown code or a lookup that yields null returns "无数据".
         */
        fun getAmount(bookId:String?, pair:Pair<Int, String>):String {
            if (bookId.isNullOrEmpty()) {
                return ""
            }

            var amount: Double? = null

            when(pair.first) {
                // Each case runs the full query for its period and keeps one element of the
                // triple.
                TYPE_TODAY_EXPEND -> amount = helper.getTodayIES(bookId).second
                TYPE_TODAY_INCOME -> amount = helper.getTodayIES(bookId).first
                TYPE_TODAY_SURPLUS -> amount = helper.getTodayIES(bookId).third

                TYPE_WEEK_EXPEND -> amount = helper.getCurWeekIES(bookId).second
                TYPE_WEEK_INCOME -> amount = helper.getCurWeekIES(bookId).first
                TYPE_WEEK_SURPLUS -> amount = helper.getCurWeekIES(bookId).third

                TYPE_MONTH_EXPEND -> amount = helper.getCurMonthIES(bookId).second
                TYPE_MONTH_INCOME -> amount = helper.getCurMonthIES(bookId).first
                TYPE_MONTH_SURPLUS -> amount = helper.getCurMonthIES(bookId).third

                TYPE_YEAR_EXPEND -> amount = helper.getCurYearIES(bookId).second
                TYPE_YEAR_INCOME -> amount = helper.getCurYearIES(bookId).first
                TYPE_YEAR_SURPLUS -> amount = helper.getCurYearIES(bookId).third

                TYPE_ALL_EXPEND -> amount = helper.getAllIES(bookId).second
                TYPE_ALL_INCOME -> amount = helper.getAllIES(bookId).first
                TYPE_ALL_SURPLUS -> amount = helper.getAllIES(bookId).third

                TYPE_NET_ASSET -> amount = helper.getCapital(bookId).first
                TYPE_TOTAL_ASSETS -> amount = helper.getCapital(bookId).second
                TYPE_ARREARS -> amount = helper.getCapital(bookId).third

                // Sums the balances of every account in the book with that capital type number;
                // unlike getCapital, this does not skip hidden accounts.
                TYPE_CAPITAL_SURPLUS ->  amount = helper.getCapitalTypeSurplus(bookId, 1)
                TYPE_CREDIT_SURPLUS ->  amount = helper.getCapitalTypeSurplus(bookId, 2)
                TYPE_TOP_UP_SURPLUS ->  amount = helper.getCapitalTypeSurplus(bookId, 3)
                TYPE_INVEST_SURPLUS ->  amount = helper.getCapitalTypeSurplus(bookId, 4)
                TYPE_CUSTOM_ACCOUNT_SURPLUS ->  amount = helper.getCapitalSurplus(pair.second)

                // getBudget returns null when the book has no budget, so these chains yield null
                // and the result becomes "无数据".
                TYPE_BUDGET_AMOUNT, TYPE_CATEGORY_BUDGET_AMOUNT ->  amount = helper.getBudget(bookId)?.first
                TYPE_REMIND_AMOUNT, TYPE_CATEGORY_BUDGET_REMIND_AMOUNT ->  amount = helper.getBudget(bookId)?.second
                TYPE_AVE_AMOUNT, TYPE_CATEGORY_BUDGET_AVE_AMOUNT ->  amount = helper.getBudget(bookId)?.third?.second
                TYPE_CAN_PAY_AMOUNT, TYPE_CATEGORY_CAN_PAY_AMOUNT ->  amount = helper.getBudget(bookId)?.third?.first
            }

            return amount?.string() ?: "无数据"
        }
    }

    /**
     * Time in milliseconds of the last reinit triggered by checkAppAlive. Starting at 0 lets the
     * first check pass the elapsed-time test.
     */
    var lastInit = 0L


    /**
     * Returns the cached bills whose accountBookId occurs as a substring of bookId. When dateSpan
     * is given, createDate must also lie within the UTC-converted dateSpan[0]..dateSpan[1], with
     * both ends inclusive. A null span returns all of the book's bills.
     */
    fun getBills(bookId: String, dateSpan: Array<String>? = null): List<Bill> {
        val startUtc = dateSpan?.get(0)?.utc()
        val endUtc = dateSpan?.get(1)?.utc()
        checkAppAlive()
        return StaticDataManager.getInstance().bills.filter { bookId.contains(it.accountBookId) }.filter {
            return@filter if (dateSpan != null) {
                // The !! asserts that utc() produced a value for both ends whenever a span was
                // passed.
                it.createDate >= startUtc!! && it.createDate <= endUtc!!
            } else {
                true
            }
        }
    }

    // re-initializes the data source at most every 10 minutes when it has been cleared
    fun checkAppAlive(){
        TLog.e("logcat","miui bills.size:${StaticDataManager.getInstance().bills.size}")
        TLog.e("logcat","miui widget-数据源地址:${StaticDataManager.getInstance()}  app:${App.app}")
        val curTime = System.currentTimeMillis()
        // The limit is 10 * 60 * 1000 = 600,000 ms. lastInit moves only when init() runs, so while
        // data is present the check and its log lines repeat on every call.
        if (curTime - lastInit > 10 * 60 * 1000) {
            // Reinit runs only when the bill list is null or empty and no book is loaded.
            if (StaticDataManager.getInstance().bills.isNullOrEmpty() && StaticDataManager.getInstance().book == null) {
                lastInit = System.currentTimeMillis()
                StaticDataManager.getInstance().init()
            }
        }
    }

    fun getTodayIES(bookId: String): Triple<Double, Double, Double> {
        val dateSpan = curTime().daySpanArr()
        return getBills(bookId, dateSpan).getIES()
    }

    fun getCurWeekIES(bookId: String): Triple<Double, Double, Double> {
        val dateSpan = DuckDateHelper.getCurWeekLimit()
        return getBills(bookId, dateSpan).getIES()
    }

    fun getCurMonthIES(bookId: String): Triple<Double, Double, Double> {
        val curTime = TimeUtils.getCurrentTime()
        // The span depends on the book's startDay as well as the current time; getCurYearIES
        // passes startDay the same way for the year.
        val dateSpan = DuckUtils.getMonthLimit(curTime, BookDBHelper.queryById(bookId).startDay)
        return getBills(bookId, dateSpan).getIES()
    }

    fun getCurYearIES(bookId: String): Triple<Double, Double, Double> {
        val dateSpan = DuckUtils.getYearLimit(DuckDateHelper.curYear, BookDBHelper.queryById(bookId).startDay)
        return getBills(bookId, dateSpan).getIES()
    }

    fun getAllIES(bookId: String): Triple<Double, Double, Double> {
        return getBills(bookId).getIES()
    }

    /**
     * Returns (net, total assets, arrears) over the book's accounts with isHide == 0. A positive
     * balance adds to assets, a negative one is subtracted into arrears so arrears stays positive,
     * and zero is ignored. For balances 500, -200 and 0, assets are 500, arrears are 200 and net
     * is 300.
     */
    fun getCapital(bookId: String): Triple<Double, Double, Double> {
        val allAccounts = CapitalAccountDBHelper.queryByTypeSort(bookId).first

        var totalAssets = 0.0
        var arrears = 0.0
        allAccounts.forEach { account ->
            if (account.isHide == 0) {
                val theoryAmount = SQLHelper.getTheoryAmount(account.localId)
                TLog.e("logcat","totalAssets222:" + theoryAmount)
                if (theoryAmount > 0) {
                    totalAssets = totalAssets.add(theoryAmount)
                } else if(theoryAmount < 0) {
                    arrears = arrears.sub(theoryAmount)
                }
            }
        }

        TLog.e("logcat","totalAssets:" + totalAssets + " -- " + arrears + " -- size:" + allAccounts.size)

        return Triple(totalAssets.sub(arrears), totalAssets, arrears)
    }

    fun getCapitalTypeSurplus(bookId: String, capitalType: Int): Double {
        val allCapital = CapitalAccountDBHelper.queryByCapitalTypeAndBookId(bookId, capitalType)

        var result = 0.0

        allCapital.forEach { account ->
            result += SQLHelper.getTheoryAmount(account.localId)
        }
        return result
    }

    /**
     * Returns null when the lookup finds no account or its localId is null; getAmount then shows
     * "无数据".
     */
    fun getCapitalSurplus(capitalId: String): Double? {
        return CapitalAccountDBHelper.queryByIdFilterDelete(capitalId)?.localId?.let {
            SQLHelper.getTheoryAmount(it)
        }
    }

    fun getBudget(bookId: String): Triple<Double, Double, Pair<Double, Double>>? {
        checkAppAlive()

        val instance = BudgetDataManager.getInstance()

        // With no stored index, the book falls back to index 0.
        val curIndex = instance.curIndexMap.get(bookId) ?: 0

        // With no budget map entry for the book, the caller gets null instead of zeros.
        if (instance.budgetMap[bookId] == null) {
            return null
        }

        var budget = 0.0
        var remindBudget = 0.0
        // The amounts at curIndex give budget = first and remaining = first - third; for example,
        // 3000 and 1200 give 3000 and 1800. A missing entry leaves both at 0.
        instance.amountIndexMap[bookId]?.get(curIndex)?.let {
            budget = it.first
            remindBudget = it.first.sub(it.third)
        }
        val bean = instance.curIndexDataMap[bookId]

        var ave = 0.0
        var canPay = 0.0
        bean?.let {
            canPay = it.curCanPay
            ave = it.remindAve
        }
        // The Pair order is (canPay, average), which getAmount reads as third.first and
        // third.second.
        return Triple(budget, remindBudget, Pair(canPay, ave))
    }

}
