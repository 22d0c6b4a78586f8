package com.drasatro.duck.widget

import android.content.Context
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.drasatro.duck.R
import com.drasatro.duck.data.model.Bill
import com.drasatro.duck.feature.budget2.BudgetDataHelper
import com.drasatro.duck.feature.budget2.BudgetDetailActivity2
import com.drasatro.duck.feature.budget2.category.BudgetGroupDetailActivity
import com.drasatro.duck.feature.dialog.dialogs.AppDialog
import com.drasatro.duck.feature.dialog.dialogs.BudgetDialog
import com.drasatro.duck.manager.StaticDataManager
import com.drasatro.duck.util.DuckDateHelper
import com.drasatro.duck.util.TLog
import com.drasatro.duck.util.UMUtils
import com.drasatro.duck.util.curTime
import com.drasatro.duck.util.curUTCTime
import com.drasatro.duck.util.ext.MMKVUtil
import com.drasatro.duck.util.ext.getIES
import com.drasatro.duck.util.utc
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class HomeHeader {

    private class PageChangeListener : ViewPager.OnPageChangeListener {
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

        }

        override fun onPageSelected(position: Int) {
            MMKVUtil.put("last_home_card_index", position)
            // Only page 0 is reported as the surplus card; every other index is reported as
            // budget.
            UMUtils.onEvent("homepage_card", if (position == 0) "结余" else "预算")
        }

        override fun onPageScrollStateChanged(state: Int) {

        }
    }

    class Adapter(val context_: Context, val budgetManager: BudgetManager, val dataManager: DataManager) {

        fun initListener(scope: CoroutineScope) {
            scope.launch {
                val book = StaticDataManager.getInstance().getBook()
                // With no book nothing opens.
                if (book != null) {
                    TLog.e("HomeHeader","2")

                    UMUtils.onEvent("homepage_card_budget")
                    val bean = budgetManager.getBudgetMap()[book.getLocalId()]
                    // With no budget for the current book the user picks a budget type first.
                    if (bean == null) {
                        TLog.e("HomeHeader","3")

                        BudgetDialog.showBudgetTypeDialog(context_)
                    } else {
                        TLog.e("HomeHeader","4")

                        // A budget created in the future is offered for deletion
                        if (bean.ct > curUTCTime()) {
                            TLog.e("HomeHeader","4.5")

                            AppDialog.showMessageDialog(context_, 80, "删除预算", "检测到您当前的预算是在未来时间创建的，是否进行删除？", "删除") {
                                BudgetDataHelper.saveBudget(book.getLocalId(), bean, true)
                            }
                        } else {
                            TLog.e("HomeHeader","5")

                            // A null or empty group opens the single-budget detail, anything else
                            // opens the group detail.
                            if (bean.g.isNullOrEmpty()) {
                                BudgetDetailActivity2.start(context_, book.getLocalId())
                            } else {
                                BudgetGroupDetailActivity.start(context_, book.getLocalId())
                            }
                        }
                        TLog.e("HomeHeader","6")

                    }
                }
                TLog.e("HomeHeader","7")

            }
        }

        fun monthLimit(list: List<Bill>): Array<String> {
            val current = curTime()
            val book = dataManager.getBook()
            // Without a book the period starts on day 1.
            val limit = DuckDateHelper.getMonthLimit(current, book?.startDay
                    ?: 1)
            val startMonthDate = utc(limit[0])
            val endMonthDate = utc(limit[1])
            val iesAll = list.getIES()
            // 统计时间段内的金额
            val subList = list.filter { it.createDate >= startMonthDate && it.createDate <= endMonthDate }
            val iesMonth = subList.getIES()
            // Each view keeps both the all-time and the current-period total as tags. From the tag
            // ids, the triple order is income, expense, surplus.
            header1TvExpense.setTag(R.id.expense_all, iesAll.second)
            header1TvExpense.setTag(R.id.expense_current_month, iesMonth.second)
            header1TvIncome.setTag(R.id.income_all, iesAll.first)
            header1TvIncome.setTag(R.id.income_current_month, iesMonth.first)
            header1TvSurplus.setTag(R.id.surplus_all, iesAll.third)
            header1TvSurplus.setTag(R.id.surplus_current_month, iesMonth.third)
            return limit
        }

        /**
         * These must be assigned before monthLimit runs, or reading them throws
         * UninitializedPropertyAccessException.
         */
        lateinit var header1TvExpense: TextView
        lateinit var header1TvIncome: TextView
        lateinit var header1TvSurplus: TextView
    }

    /**
     * Same computation as monthLimit but with no views touched. It returns all-time totals, the
     * period bounds and in-period totals, in that order.
     */
    fun defaultData(startDay: Int, list: List<Bill>): Triple<Triple<Double, Double, Double>, Array<String>, Triple<Double, Double, Double>> {
        val current = curTime()
        val limit = DuckDateHelper.getMonthLimit(current, startDay)
        val startMonthDate = utc(limit[0])
        val endMonthDate = utc(limit[1])
        val iesAll = list.getIES()
        val subList = list.filter { it.createDate >= startMonthDate && it.createDate <= endMonthDate }
        val iesMonth = subList.getIES()
        return Triple(iesAll, limit, iesMonth)
    }

}
