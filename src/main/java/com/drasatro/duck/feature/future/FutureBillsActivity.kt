/*
 * Shows the current account book's bills dated at or after a future cutoff, grouped by year and
 * then by month, one year at a time, with arrows to step between years. loadData filters and
 * buckets the bills on Dispatchers.Default into MonthBillsBean totals. Back on the launching
 * context it swaps yearMap, yearKeys and lastYear, selects the earliest year, updates the arrows
 * and hands that year's months to the Adapter. Each month is a collapsible card holding a nested
 * BillRVAdapter. Fold state lives in the Adapter's foldMap, so it survives reloads, and the screen
 * closes when no matching bill is left.
 */
package com.drasatro.duck.feature.future

import android.content.Context
import android.content.Intent
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.drasatro.duck.R
import com.drasatro.duck.base.BaseActivity2
import com.drasatro.duck.data.model.Bill
import com.drasatro.duck.event.Event
import com.drasatro.duck.feature.adapter.BillRVAdapter
import com.drasatro.duck.feature.bill.multi.MultiSelectView
import com.drasatro.duck.feature.skin.SkinManager
import com.drasatro.duck.manager.StaticDataManager
import com.drasatro.duck.util.DuckDateHelper
import com.drasatro.duck.util.PCUtils
import com.drasatro.duck.util.TLog
import com.drasatro.duck.util.TimeUtils
import com.drasatro.duck.util.UMUtils
import com.drasatro.duck.util.add
import com.drasatro.duck.util.formatTime
import com.drasatro.duck.util.gone
import com.drasatro.duck.util.local
import com.drasatro.duck.util.lpad
import com.drasatro.duck.util.runDelayed
import com.drasatro.duck.util.string
import com.drasatro.duck.util.tint
import com.drasatro.duck.util.ext.appendDateLineItem
import com.drasatro.duck.util.ext.getAmountOffset
import com.drasatro.duck.util.ext.hasFlags
import com.drasatro.duck.util.ext.isOpenCapital
import com.drasatro.duck.util.ext.isRefundable

import kotlinx.android.synthetic.main.activity_bill_future.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import kotlin.math.abs

class FutureBillsActivity : BaseActivity2() {

    /**
     * Highest year found by the last load; the right arrow is disabled while curYear equals it.
     */
    var lastYear: Int = 0
    /**
     * Year on screen; every load resets it to the earliest key, even if another year was being
     * viewed.
     */
    var curYear: Int = 0
    /**
     * Year to month to bean; each load builds a new map and replaces this one whole.
     */
    var yearMap: MutableMap<Int, MutableMap<Int, MonthBillsBean>> = mutableMapOf()

    val dataManager = StaticDataManager.getInstance()

    /**
     * Distinct years in ascending order; pageTurn moves through them by index.
     */
    var yearKeys = mutableListOf<Int>()

    /**
     * foldMap is held by this one lazy adapter, so fold choices persist across every loadData
     * call.
     */
    val adapter: Adapter by lazy {
        Adapter(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_bill_future
    }

    override fun isRegisterEventBus(): Boolean = true

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: Event) {
        when (event.type) {
            // Reloads only for events whose flags pass hasFlags with the book, bill, capital or category flag.
            Event.TYPE_DISPATCH_MAIN_DATA -> {
                if (hasFlags(event.flags, Event.FLAG_DISPATCH_BOOK, Event.FLAG_DISPATCH_BILL, Event.FLAG_DISPATCH_CAPITAL, Event.FLAG_DISPATCH_CATEGORY)) {
                    loadData()
                }
            }
        }
    }

    override fun initView() {
        recycler_view.adapter = adapter
        stick_view.bindRecyclerView(recycler_view)

    }

    override fun loadData() {
        launch {
            val startDay = dataManager.startDay
            val book = dataManager.book
            val newYearMap: MutableMap<Int, MutableMap<Int, MonthBillsBean>> = mutableMapOf()
            val newFold: MutableMap<String, Boolean> = mutableMapOf()
            // Snapshot taken before the background work, so keys that already have a fold state
            // keep it and only new months receive a default.
            val foldKeys = adapter.foldMap.keys.toSet()
            var maxYear = 0
            withContext(Dispatchers.Default){
                val futureTime = DuckDateHelper.getFutureTime(startDay)
                TLog.e("logcat", "futureTime:$futureTime")
                // Year of the bill handled just before, starting at 0, so the first bill of each
                // year run differs from it.
                var preYear = 0
                // The reversed list is filtered to the current book and to dates compared with >=
                // against futureTime. Attribute 3 bills, which are also summed into transfer
                // below, are dropped unless isOpenCapital() holds.
                dataManager.bills.reversed().filter {
                    (it.accountBookId == book?.localId && (isOpenCapital() || it.attribute != 3)) && it.createDate.local() >= futureTime
                }.forEach {
                    val time: String  = it.createDate.local()
                    val yearMonth: Pair<Int, Int> = DuckDateHelper.getYearMonth(time,startDay)
                    val year: Int     = yearMonth.first
                    val month: Int    = yearMonth.second
                    val monthMap: MutableMap<Int, MonthBillsBean> = newYearMap[year]?: mutableMapOf()
                    val monthBills = monthMap[month]?:MonthBillsBean(year, month, 0.0, 0.0, 0.0, true, mutableListOf())
                    // A positive offset goes to income; otherwise its absolute value goes to
                    // expense unless the bill is refundable. For example, an offset of -25.5 adds
                    // 25.5 to expense, and an offset of 0 adds 0.
                    val amountOffset = getAmountOffset(it)
                    if (amountOffset > 0){
                        monthBills.income = monthBills.income.add(amountOffset)
                    }else{
                        if (!it.isRefundable()) {
                            monthBills.expense = monthBills.expense.add(abs(amountOffset))
                        }
                    }
                    // Separate from the income/expense branch, attribute 3 also adds its raw
                    // amount to transfer.
                    if (it.attribute == 3) {
                        monthBills.transfer = monthBills.transfer.add(it.amount)
                    }
                    // Must match the key format built in Adapter.convert, or fold states will not
                    // line up.
                    val key = "${year}${month.lpad()}"
                    // A new month defaults to folded only if the previous bill had the same year.
                    // With years 2025, 2025 (a different month) and 2026, the first 2025 month
                    // opens, the second folds and the 2026 month opens.
                    if (key !in foldKeys && newFold[key] == null) {
                        newFold[key] = preYear == year
                    }
                    preYear = year
                    // maxYear only grows, so it is the highest year of this load and becomes
                    // lastYear, which drives the right arrow.
                    maxYear = maxOf(year, maxYear)
                    monthBills.bills.add(it)
                    monthMap[month] = monthBills
                    newYearMap[year] = monthMap
                }
                // Each month's bills are sorted ascending by createDate before appendDateLineItem
                // inserts date rows, so the insertion sees chronological order.
                newYearMap.values.forEach { map ->
                    map.values.forEach { monthBillsBean ->
                        monthBillsBean.bills = monthBillsBean.bills.map { it as Bill }.sortedBy { it.createDate }.appendDateLineItem().toMutableList()
                    }
                }
            }
            // getOrPut only fills missing keys, so a state the user toggled during the background
            // work is not overwritten.
            newFold.forEach { (k, v) -> adapter.foldMap.getOrPut(k) { v } }
            yearMap = newYearMap
            yearKeys = yearMap.keys.toMutableList()
            yearKeys = yearKeys.distinct().sorted().toMutableList()
            lastYear = maxYear
            TLog.e("logcat", "futureTime keys:${yearKeys.joinToString(",")}")
            // With no future bills left, for example after the last one was deleted, the screen
            // closes instead of showing an empty year.
            if (yearMap.isEmpty()) {
                finish()
            } else {
                curYear = yearKeys[0]
                refreshArrow()
                loadList()
            }
        }
    }

    /**
     * The index step has no range check; refreshArrow disables the left arrow on the first year
     * and the right on lastYear, which keeps clicks inside yearKeys.
     */
    fun pageTurn(next: Boolean) {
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

    /**
     * Returns without change if curYear has no entry; months are shown in ascending month order.
     */
    fun loadList() {
        val monthMap = yearMap[curYear]

        monthMap ?: return

        adapter.setNewInstance(
            monthMap.values.toMutableList().sortedBy { it.month }.toMutableList()
        )


        // The refresh is queued 10 units after setNewInstance rather than called at once.
        runDelayed(10) {
            stick_view.refresh()
        }
    }

    /**
     * Reads yearKeys[0], so it is called only once yearMap is known to be non-empty. Enabled
     * arrows get textLevel3 and disabled ones textLevel8.
     */
    fun refreshArrow() {
        val startDay = dataManager.startDay
        // 左箭头
        iv_arrow_left.isEnabled = curYear != yearKeys[0]
        iv_arrow_left.drawable.tint(
            if (iv_arrow_left.isEnabled) SkinManager.textLevel3() else SkinManager.textLevel8()
        )
        iv_arrow_right.isEnabled = curYear != lastYear
        iv_arrow_right.drawable.tint(
            if (iv_arrow_right.isEnabled) SkinManager.textLevel3() else SkinManager.textLevel8()
        )
        tv_year.text = "${curYear}年"

        val dateSpan = DuckDateHelper.getYearLimit(curYear, startDay)

        // For the current calendar year the span starts at the future cutoff; any other year shows
        // both bounds from getYearLimit.
        if (curYear == DuckDateHelper.curYear) {
            val future = DuckDateHelper.getFutureTime(startDay)
            tv_date_span.text =
                "${future.formatTime(TimeUtils.getSlashYearMonthDayFormat())}-${dateSpan[1].formatTime(TimeUtils.getSlashYearMonthDayFormat())}"
        } else {
            tv_date_span.text =
                "${dateSpan[0].formatTime(TimeUtils.getSlashYearMonthDayFormat())}-${dateSpan[1].formatTime(TimeUtils.getSlashYearMonthDayFormat())}"
        }

    }

    override fun initListener() {
        iv_arrow_left.setOnClickListener { pageTurn(false) }
        iv_arrow_right.setOnClickListener { pageTurn(true) }
    }

    /**
     * attach defaults to ATTACH_FUTURE and is passed to every nested BillRVAdapter; it also
     * chooses the long-click event label.
     */
    class Adapter(context: BaseActivity2, val attach:Int = BillRVAdapter.ATTACH_FUTURE) : BaseQuickAdapter<MonthBillsBean, BaseViewHolder>(R.layout.item_bill_future) {

        var foldMap:MutableMap<String, Boolean> = mutableMapOf() // key：year月 -> true：折叠， false：展开

        /**
         * Both colors are read once, when the adapter is constructed.
         */
        var iColor = PCUtils.getIColor()
        var eColor = PCUtils.getEColor()

        var isFirst = true

        /**
         * One selector is shared by all nested adapters. adapters is initialized after this
         * property, so it may only be read inside the lambda, which runs on cancel and refreshes
         * each nested list.
         */
        var multiSelectView: MultiSelectView = MultiSelectView(context).apply {
            cancelListener = {
                adapters.forEach { it.notifyDataSetChanged() }
            }
        }
        /**
         * Holds each nested adapter created in convert; as a set it holds each one once.
         */
        val adapters = mutableSetOf<BillRVAdapter>()

        /**
         * Transfer is hidden when it is zero or when income and expense are both positive. Income
         * 100, expense 40, transfer 20 hides it; income 0, expense 40, transfer 20 shows it.
         */
        override fun convert(holder: BaseViewHolder, item: MonthBillsBean) {
            holder.setText(R.id.tv_title, "${item.month}月")
                .setGone(R.id.tv_income, item.income <= 0)
                .setGone(R.id.tv_income2, item.income <= 0)
                .setGone(R.id.tv_expense, item.expense <= 0)
                .setGone(R.id.tv_expense2, item.expense <= 0)
                .setGone(R.id.tv_transfer, item.transfer <= 0 || (item.expense > 0 && item.income > 0))
                .setGone(R.id.tv_transfer2, item.transfer <= 0 || (item.expense > 0 && item.income > 0))
                .setText(R.id.tv_expense, item.expense.string())
                .setText(R.id.tv_income, item.income.string())
                .setText(R.id.tv_transfer, item.transfer.string())
                .setTextColor(R.id.tv_income2, iColor)
                .setTextColor(R.id.tv_expense2, eColor)

            val ivArrow = holder.getView<View>(R.id.iv_arrow)
            val panel = holder.getView<View>(R.id.panel)
            val recyclerView = holder.getView<RecyclerView>(R.id.recycler_view)
            // A nested adapter is created only the first time a holder's RecyclerView is bound,
            // then reused on later rebinds.
            val billAdapter = if (recyclerView.adapter == null) {
                BillRVAdapter(mutableListOf(), attach).apply {
                    this.multiSelectView = this@Adapter.multiSelectView
                    canMultiSelect = true
                    recyclerView.adapter = this
                    adapters.add(this)
                }
            } else {
                recyclerView.adapter as BillRVAdapter
            }

            recyclerView.background.tint(SkinManager.bgCard())
            // 数据处理
            val key = "${item.year}${item.month.lpad()}"
            // Applies the stored state before the listener is replaced, so the new listener
            // captures this item's key.
            reloadFold(key, holder, recyclerView, panel, ivArrow)
            panel.setOnClickListener {
                // reloadFold has already stored a value for key, so this lookup is non-null.
                val wasFold = foldMap[key]!!
                foldMap[key] = !wasFold
                reloadFold(key, holder, recyclerView, panel, ivArrow)
            }
            billAdapter.setNewInstance(item.bills)

            // Fires the event only when the callback receives true.
            billAdapter.longClickListener = {
                if (it) {
                    // ATTACH_REFUNDABLE logs the event as "待报销", any other value as "未来账单".
                    UMUtils.onEvent("choice_visit", if (attach == BillRVAdapter.ATTACH_REFUNDABLE) "待报销" else "未来账单")
                }
            }

        }

        /**
         * Folded hides the divider and nested list, uses the fully rounded shape and turns the
         * arrow to 90. Expanded shows them, rounds only the top and turns the arrow to -90.
         */
        private fun reloadFold(
            key: String,
            holder: BaseViewHolder,
            recyclerView: RecyclerView,
            panel: View,
            ivArrow: View
        ) {
            // A missing key is stored as true and treated as folded.
            val isFold = foldMap[key] ?: true.apply { foldMap[key] = this }

            holder.setGone(R.id.line, isFold)
            recyclerView.gone(isFold)
            panel.setBackgroundResource(if (isFold) R.drawable.shape_round_radius_6dp else R.drawable.shape_round_top_radius_6)
            panel.background.tint(SkinManager.bgCard())

            ivArrow.rotation = if (isFold) 90f else -90f
            TLog.e("logcat", "future-adapter 222222222222:$key --  ${foldMap[key]}")
        }
    }


    companion object {
        @JvmStatic
        fun start(context: Context) {
            // Starts the screen with a plain Intent carrying no extras.
            context.startActivity(Intent(context, FutureBillsActivity::class.java))
        }
    }

}
