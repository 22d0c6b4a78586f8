/*
 * Shows, one year at a time, the bills of the current account book that carry flag 2 in public1,
 * grouped by month with income, expense and transfer totals. loadData builds the year-to-month map
 * off the main thread, then swaps in yearMap, yearKeys and lastYear together and seeds the
 * adapter's fold states. refreshArrow and loadList both read curYear and must run after that state
 * is in place, because refreshArrow indexes yearKeys[0]. The arrows move curYear through the
 * sorted yearKeys, and a matching EventBus event rebuilds everything.
 */
package com.drasatro.duck.feature.refundable

import android.content.Context
import android.content.Intent

import com.drasatro.duck.R
import com.drasatro.duck.base.BaseActivity2
import com.drasatro.duck.data.model.Bill
import com.drasatro.duck.event.Event
import com.drasatro.duck.feature.adapter.BillRVAdapter
import com.drasatro.duck.feature.future.FutureBillsActivity
import com.drasatro.duck.feature.future.MonthBillsBean
import com.drasatro.duck.feature.skin.SkinManager
import com.drasatro.duck.manager.StaticDataManager
import com.drasatro.duck.util.DuckDateHelper
import com.drasatro.duck.util.TLog
import com.drasatro.duck.util.TimeUtils
import com.drasatro.duck.util.add
import com.drasatro.duck.util.formatTime
import com.drasatro.duck.util.local
import com.drasatro.duck.util.lpad
import com.drasatro.duck.util.runDelayed
import com.drasatro.duck.util.tint
import com.drasatro.duck.util.ext.appendDateLineItem
import com.drasatro.duck.util.ext.getAmountOffset
import com.drasatro.duck.util.ext.hasFlags

import kotlin.math.abs
import kotlin.math.max

import kotlinx.android.synthetic.main.activity_bill_future.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class RefundableActivity : BaseActivity2() {
    var curYear = 0
    var lastYear = 0
    var yearMap: MutableMap<Int, MutableMap<Int, MonthBillsBean>> = mutableMapOf()
    val dataManager: StaticDataManager = StaticDataManager.getInstance()
    override fun getLayoutId(): Int = R.layout.activity_bill_future

    var yearKeys: MutableList<Int> = mutableListOf()
    /**
     * The adapter is shared with FutureBillsActivity and is told by the attach mode that it serves
     * this screen.
     */
    val adapter: FutureBillsActivity.Adapter by lazy { FutureBillsActivity.Adapter(this, BillRVAdapter.ATTACH_REFUNDABLE) }
    override fun initView() {
        recycler_view.adapter = this.adapter
        stick_view.bindRecyclerView(recycler_view)
        tv_title.text = "待报销"
    }
    override fun initListener() {
        iv_arrow_left.setOnClickListener { pageTurn(false) }
        iv_arrow_right.setOnClickListener { pageTurn(true) }
    }

    /**
     * @param next true下一年,false上一年
     */
    fun pageTurn(next: Boolean) {
        // Stepping relies on refreshArrow having disabled the left arrow at the first key and the
        // right arrow at lastYear, the largest key, so the index shift stays inside yearKeys.
        if (curYear !in yearKeys) return
        if (next) {
            curYear = yearKeys[yearKeys.indexOf(curYear) + 1]
        } else {
            curYear = yearKeys[yearKeys.indexOf(curYear) - 1]
        }
        adapter.isFirst = true
        refreshArrow()
        loadList()
    }

    fun loadList() {
        // The month map is copied into a list sorted by month, so month 3 shows before month 11
        // whatever order the map iterates in.
        val list = yearMap[curYear] ?: return
        val tempList = mutableListOf<MonthBillsBean>()
        tempList.addAll(list.values)
        adapter.setNewInstance(tempList.sortedBy { it.month }.toMutableList())
        // The sticky header refresh runs 10 ms later instead of inline, after setNewInstance has
        // handed the list over.
        runDelayed(10) { stick_view.refresh() }
    }

    /** 刷新左右箭头和当前年份展示 */
    fun refreshArrow() {
        val startDay = dataManager.startDay
        // The left arrow is off only on the first sorted year, and the right arrow only on
        // lastYear. Each is tinted textLevel8 when off and textLevel3 when on.
        iv_arrow_left.isEnabled = curYear != yearKeys[0]
        iv_arrow_left.drawable.tint(if (!iv_arrow_left.isEnabled) SkinManager.textLevel8() else SkinManager.textLevel3())
        iv_arrow_right.isEnabled = curYear != lastYear
        iv_arrow_right.drawable.tint(if (!iv_arrow_right.isEnabled) SkinManager.textLevel8() else SkinManager.textLevel3())
        tv_year.text = "$curYear" + "年"
        // The span shown comes from getYearLimit for curYear and the book's startDay, which bounds
        // the entries; it is printed as two slash dates.
        val yearLimit = DuckDateHelper.getYearLimit(curYear, startDay)
        tv_date_span.text = "${formatTime(yearLimit[0], TimeUtils.getSlashYearMonthDayFormat())}-${formatTime(yearLimit[1], TimeUtils.getSlashYearMonthDayFormat())}"
    }

    override fun loadData() {
        launch {
            // startDay and book are read once before the background work, so each bill's year and
            // month are computed against the same values.
            val startDay = dataManager.startDay
            val book = dataManager.book
            val newYearMap: MutableMap<Int, MutableMap<Int, MonthBillsBean>> = mutableMapOf()
            val newFoldMap: MutableMap<String, Boolean> = mutableMapOf()
            val newYearKeys: MutableList<Int> = mutableListOf()
            var newLastYear = 0
            withContext(Dispatchers.Default) {
                TLog.e("logcat", "futureTime:" + DuckDateHelper.getFutureTime(startDay))
                var lastBillYear = 0
                // The list is reversed before filtering, so the fold seeding below sees bills in
                // that reversed order.
                dataManager.bills.reversed()
                    .filter { it.accountBookId == book?.localId && it.public1.hasFlags(2) }.forEach { bill ->
                    val time = bill.createDate.local()
                    val (year, month) = DuckDateHelper.getYearMonth(time, startDay)
                    val itemBean = newYearMap[year] ?: mutableMapOf()
                    val futureMonthBean = itemBean[month] ?: MonthBillsBean(year, month, 0.0, 0.0, 0.0, true, mutableListOf())
                    val offset = bill.getAmountOffset()
                    // A zero offset takes the expense branch and adds nothing, so it changes
                    // neither total.
                    if (offset > 0) {
                        futureMonthBean.income = futureMonthBean.income.add(offset)
                    } else {
                        futureMonthBean.expense = futureMonthBean.expense.add(abs(offset))
                    }
                    if (bill.attribute == 3) futureMonthBean.transfer = futureMonthBean.transfer.add(bill.amount)
                    val title = "$year${month.lpad()}"
                    // Each year-month title is seeded only once. It gets false when the bill
                    // before it belonged to another year (or it is the first bill, with
                    // lastBillYear 0), and true otherwise.
                    if (newFoldMap[title] == null) {
                        newFoldMap[title] = lastBillYear == year
                    }
                    lastBillYear = year
                    // The largest year of this load becomes lastYear.
                    newLastYear = max(year, newLastYear)
                    futureMonthBean.bills.add(bill)
                    itemBean[month] = futureMonthBean
                    newYearMap[year] = itemBean
                }
                newYearMap.forEach { entry ->
                    val itemBean = entry.value
                    itemBean.values.forEach { monthBean ->
                        monthBean.bills = monthBean.bills.map { it as Bill }.sortedBy { it.createDate }.appendDateLineItem().toMutableList()
                    }
                }
                newYearKeys.addAll(newYearMap.keys)
                // Keys are collected fresh on every load and sorted ascending.
                newYearKeys.sort()
            }
            // These three fields are replaced together on the caller's context, after withContext
            // returns, so the views never read a half-built map.
            yearMap = newYearMap
            yearKeys = newYearKeys
            lastYear = newLastYear
            // Titles the adapter already knows keep their current fold state, and only new titles
            // take the seeded value.
            newFoldMap.forEach { (title, fold) ->
                if (adapter.foldMap[title] == null) adapter.foldMap[title] = fold
            }
            TLog.e("logcat", "futureTime keys:" + yearKeys.joinToString(","))
            // With no matching bills the screen closes itself. Otherwise it opens on the earliest
            // year.
            if (yearMap.isEmpty()) finish() else {
                curYear = yearKeys[0]
                refreshArrow()
                loadList()
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: Event) {
        // A reload happens only for main-data dispatch events whose flags pass hasFlags with the
        // book, bill, capital and category flags.
        if (event.type == Event.TYPE_DISPATCH_MAIN_DATA && event.flags.hasFlags(Event.FLAG_DISPATCH_BOOK, Event.FLAG_DISPATCH_BILL, Event.FLAG_DISPATCH_CAPITAL, Event.FLAG_DISPATCH_CATEGORY)) {
            loadData()
        }
    }

    companion object {
        @JvmStatic
        fun start(context: Context) {
            val starter = Intent(context, RefundableActivity::class.java)
            context.startActivity(starter)
        }
    }

    /**
     * This opts the activity into EventBus registration, without which onEvent is never delivered.
     */
    override fun isRegisterEventBus(): Boolean = true
}
