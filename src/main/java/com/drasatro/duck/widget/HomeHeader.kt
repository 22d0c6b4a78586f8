/*
 * Shows the home screen header in one of two modes, picked from the user's isOpenBudget flag. The
 * first is a single balance card (header_default) that refreshDefaultData fills. The second is a
 * two-page ViewPager (header_budget) whose page views are built and filled by the nested Adapter.
 * processRawData is the entry point: it receives the bill list and routes it to one of these
 * paths. Both paths compute all-time and current-period income, expense and surplus totals and
 * store them as view tags. switchDefaultHeader or switchHeader1 then copy one set into the texts,
 * chosen by the persisted "show_all_home_surplus" flag. Work runs in coroutines launched on the
 * BaseActivity2, which serves as the scope.
 */
package com.drasatro.duck.widget

import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.drasatro.duck.R
import com.drasatro.duck.base.BaseActivity2
import com.drasatro.duck.common.UserHelper
import com.drasatro.duck.data.model.Bill
import com.drasatro.duck.data.model.Book
import com.drasatro.duck.data.model.Skinable
import com.drasatro.duck.feature.budget2.BudgetDataManager
import com.drasatro.duck.feature.budget2.cycleType
import com.drasatro.duck.feature.skin.SkinManager
import com.drasatro.duck.manager.StaticDataManager
import com.drasatro.duck.util.color
import com.drasatro.duck.util.context
import com.drasatro.duck.util.gone
import com.drasatro.duck.util.invisible
import com.drasatro.duck.util.minZero
import com.drasatro.duck.util.string
import com.drasatro.duck.util.tint
import com.drasatro.duck.util.formatTime
import com.drasatro.duck.util.DuckDateHelper
import com.drasatro.duck.util.DuckUtils
import com.drasatro.duck.util.PCUtils
import com.drasatro.duck.util.TLog
import com.drasatro.duck.util.TimeUtils
import com.drasatro.duck.util.UMUtils
import com.drasatro.duck.util.ext.MMKVUtil
import com.drasatro.duck.util.ext.filterNotNoneIds
import com.drasatro.duck.util.ext.getAveCurStr
import com.drasatro.duck.util.ext.isNoneCycleEnded
import com.drasatro.duck.util.ext.isOpenBudget
import com.drasatro.duck.util.ext.setOnFastClickListener
import com.drasatro.duck.util.ext.withDefault
import com.drasatro.duck.widget.common.TBudgetProgressBar

import kotlin.math.abs

import kotlinx.android.synthetic.main.item_header_home3.view.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import android.content.Context
import com.drasatro.duck.feature.budget2.BudgetDataHelper
import com.drasatro.duck.feature.budget2.BudgetDetailActivity2
import com.drasatro.duck.feature.budget2.category.BudgetGroupDetailActivity
import com.drasatro.duck.feature.dialog.dialogs.AppDialog
import com.drasatro.duck.feature.dialog.dialogs.BudgetDialog
import com.drasatro.duck.util.curTime
import com.drasatro.duck.util.curUTCTime
import com.drasatro.duck.util.ext.getIES
import com.drasatro.duck.util.utc

/**
 * Built only from a BaseActivity2, which is used as the coroutine scope for loading, as the skin
 * loader for the pager pages and as the host that the budget dialogs and screens are started from.
 * Implements Skinable so that loadSkin can recolor the pages and the dots indicator.
 */
class HomeHeader
@JvmOverloads
constructor(
        val context_: BaseActivity2,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : FrameLayout(
        context,
        attrs,
        defStyleAttr
), Skinable {
    companion object {
        /**
         * Log tag used by the TLog calls in both this class and the nested Adapter.
         */
        const val TAG = "HomeHeader"
    }

    // Created in a property initializer declared before the init block, so both page views are
    // already inflated when init binds the pager to this adapter.
    val adapter = Adapter(context_)
    // Singleton that supplies the current book and the period start day used for the month bounds.
    val dataManager: StaticDataManager = StaticDataManager.getInstance()
    // Assigned once in init, after the layout is inflated, and later recolored by loadSkin.
    val indicatorView: IndicatorView

    init {
        // The synthetic accessors used below (view_pager, indicator, header_budget, header_default
        // and the tv_default_* views) resolve against this inflated tree, so the inflation must
        // run before any of them are touched.
        LayoutInflater.from(context).inflate(R.layout.item_header_home3, this, true)
        indicatorView = IndicatorView(context)
                .setIndicatorStyle(2)
                .setIndicatorRadius(2.75f)
                .setIndicatorRadius(2.75f)
                .setIndicatorSpacing(6.67f)
                .setIndicatorColor(SkinManager.point())
                .setIndicatorSelectorColor(SkinManager.colorThemeLight())
        // The indicator is bound to the pager before the dot count and selection are set, so it
        // tracks page changes from the start.
        indicatorView.bind(view_pager as ViewPager?)
        indicator.addView(indicatorView, indicatorView.params)
        // Two dots, matching the fixed count of 2 returned by Adapter.getCount.
        indicatorView.initIndicatorCount(2)
        view_pager.adapter = adapter
        // Restores the page the user last viewed, which the page-change listener in initListener
        // writes. On first launch the key is absent and the default 0 opens the balance page.
        val lastPos = MMKVUtil.get("last_home_card_index", 0)
        indicatorView.selectedPage = lastPos
        // Applies the saved index before listeners are attached, so this restore does not write
        // the index back.
        setDefaultItem(view_pager, adapter, lastPos)
        initListener()
        // Initial visibility only: isOpenBudget 0 hides the budget pager and 1 hides the default
        // card. processRawData re-decides on every data refresh.
        UserHelper.getInstance().user?.also {
            header_budget.gone(it.isOpenBudget == 0)
            header_default.gone(it.isOpenBudget == 1)
        } ?: also {
            header_default.gone(false)
            header_budget.gone(true)
        }
    }

    // Wires the tap that toggles the default card between all-time and current-period totals, and
    // the listener that persists the pager position.
    private fun initListener() {
        view_card.setOnClickListener {
            // The flag is written to MMKV before the re-render because switchDefaultHeader reads
            // it back from storage. Adapter.switchHeader1 reads the same key, so a toggle here
            // also changes the budget pager's first page on its next render.
            val switch = !MMKVUtil.get("show_all_home_surplus", false)
            MMKVUtil.put("show_all_home_surplus", switch)
            switchDefaultHeader()
            UMUtils.onEvent("homepage_balance")
        }
        // Only onPageSelected does work. It stores the index that the init block reads the next
        // time a header is constructed.
        view_pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                MMKVUtil.put("last_home_card_index", position)
            }
        })
    }

    // Sets mCurItem through reflection so the pager opens on the saved page
    private fun setDefaultItem(vp: ViewPager, adapter: PagerAdapter, position: Int) {
        // mCurItem is written before notifyDataSetChanged, so the pager first populates around the
        // saved page instead of page 0. If the field cannot be found or set, the exception is only
        // printed and the public currentItem setter below still runs.
        try {
            val pagerClass = ViewPager::class.java
            val mItem = pagerClass.getDeclaredField("mCurItem")
            mItem.isAccessible = true
            mItem.setInt(vp, position)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Notifying the adapter and then setting currentItem brings the pager's public state in
        // line with the value written through reflection.
        adapter.notifyDataSetChanged()
        vp.currentItem = position
    }

    // Evaluates isOpenBudget() on every call, so a mode change made elsewhere shows on the next
    // data refresh. The budget path refreshes both pager pages, and the other path refreshes only
    // the default card.
    fun processRawData(bills: List<Bill>) {
        header_budget.gone(!isOpenBudget())
        header_default.gone(isOpenBudget())
        if (isOpenBudget()) {
            adapter.refresh(bills)
        } else {
            refreshDefaultData(bills)
        }
    }

    // Copies one of two stored tag sets into the default card's texts. The set is all-time when
    // the flag is true and current-period otherwise. It is called from the card tap and at the end
    // of refreshDefaultData. The current thread is logged on each call.
    fun switchDefaultHeader() {
        TLog.e(TAG, " ---> currentThread:${Thread.currentThread()}")
        if (MMKVUtil.get("show_all_home_surplus", false)) {
            tv_default_date.text = "总计结余"
            TLog.e(TAG, "1 tv_date.text:${tv_default_date.text}")
            tv_default_tag_income.text = "总收入"
            tv_default_tag_expense.text = "总支出"
            tv_default_start_end_date.gone(true)
            // Until refreshDefaultData has stored the tags, the amounts keep their previous text.
            (tv_default_header_expense.getTag(R.id.expense_all) as? Double)?.let { tv_default_header_expense.text = it.string() }
            (tv_default_header_income.getTag(R.id.income_all) as? Double)?.let { tv_default_header_income.text = it.string() }
            (tv_default_header_surplus.getTag(R.id.surplus_all) as? Double)?.let { tv_default_header_surplus.text = it.string() }
        } else {
            // The month title and the visibility of the date range both come from the start day.
            // The explicit start-end range is shown only when the period starts on a day other
            // than 1.
            val startDate = dataManager.startDay
            val dateStr = DuckDateHelper.getCurrentMonth(startDate)
            tv_default_date.text = string(R.string.format_month_surplus, dateStr)
            TLog.e(TAG, "2 tv_date.text:${tv_default_date.text}")
            tv_default_tag_income.text = "收入"
            tv_default_tag_expense.text = "支出"
            tv_default_start_end_date.gone(startDate == 1)
            (tv_default_header_expense.getTag(R.id.expense_current_month) as? Double)?.let { tv_default_header_expense.text = it.string() }
            (tv_default_header_income.getTag(R.id.income_current_month) as? Double)?.let { tv_default_header_income.text = it.string() }
            (tv_default_header_surplus.getTag(R.id.surplus_current_month) as? Double)?.let { tv_default_header_surplus.text = it.string() }
        }
    }

    private fun refreshDefaultData(list: List<Bill>) {
        // Runs on the activity's scope. It returns without touching any view when no book is
        // selected, so the card keeps whatever it showed before.
        context_.launch {
            val book = dataManager.book
            val startDay = dataManager.startDay
            if (book == null) return@launch
            // The sums are computed inside withDefault. The tags and texts are then set after it
            // returns, back in the launching scope.
            val pair = withDefault { defaultData(startDay, list) }
            // The getIES triples map their parts to income, expense and surplus, in that order, as
            // the setTag calls below show. For example, allData.first is stored under income_all.
            // startEndDate is the two-entry limit array.
            val (allData, startEndDate, curMonthData) = pair//全部总计，开始结束起始，本月
            tv_default_header_income.setTag(R.id.income_all, allData.first)
            tv_default_header_income.setTag(R.id.income_current_month, curMonthData.first)
            tv_default_header_expense.setTag(R.id.expense_all, allData.second)
            tv_default_header_expense.setTag(R.id.expense_current_month, curMonthData.second)
            tv_default_header_surplus.setTag(R.id.surplus_all, allData.third)
            tv_default_header_surplus.setTag(R.id.surplus_current_month, curMonthData.third)
            // The tag backgrounds are re-tinted on every refresh, so income and expense color
            // changes from PCUtils show without rebuilding the view.
            tv_default_tag_expense.background.tint(PCUtils.getEColor())
            tv_default_tag_income.background.tint(PCUtils.getIColor())
            // Formats the range as "start-end" with the slash month/day pattern. It reads
            // startEndDate[0] and [1], which are the same limit values defaultData used to filter
            // bills.
            tv_default_start_end_date.text = TimeUtils.format(
                    startEndDate[0],
                    TimeUtils.getSlashMonthDayFormat()
            ) + "-" + TimeUtils.format(
                    startEndDate[1],
                    TimeUtils.getSlashMonthDayFormat()
            )
            // Called last so that it reads the tags stored just above rather than values from an
            // earlier refresh.
            switchDefaultHeader()
        }
    }

    // The colors come from SkinManager calls rather than from the color argument. The adapter
    // re-skins its pages, and the indicator is redrawn with the new dot color.
    override fun loadSkin(color: Int) {
        adapter.loadSkin()
        indicatorView.setIndicatorColor(SkinManager.point())
        indicatorView.invalidate()
    }

    // Touches no views, which is why refreshDefaultData can run it inside withDefault. Bills are
    // filtered to the period with bounds inclusive at both ends, so a bill whose createDate equals
    // utc(limit[1]) still counts toward the month totals. The result is (all-bills totals, limit,
    // in-period totals).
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

    // Stores the selected index under the same key as the inline listener. It also sends a
    // "homepage_card" event whose label depends on whether position is 0.
    private class PageChangeListener : ViewPager.OnPageChangeListener {
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

        }

        /**
         * Position 0 maps to one event label, and every other position maps to the second label.
         */
        override fun onPageSelected(position: Int) {
            MMKVUtil.put("last_home_card_index", position)
            UMUtils.onEvent("homepage_card", if (position == 0) "结余" else "预算")
        }

        override fun onPageScrollStateChanged(state: Int) {

        }
    }

    // Pager adapter over two pre-inflated pages that are created once and reused. header1 holds
    // the balance totals and the budget progress bar, and header2 holds the budget gauge and
    // amounts. refresh fills both from the bill list and from BudgetDataManager maps keyed by the
    // book's localId.
    class Adapter(val context_: BaseActivity2) : PagerAdapter(), CoroutineScope by MainScope() {
        /**
         * Every lateinit view field is assigned in init, so all of them are ready as soon as the
         * adapter exists.
         */
        lateinit var header1: View//默认
        lateinit var header1TvDate: TextView
        lateinit var header1TvSurplus: TextView
        lateinit var header1TvTagExpense: TextView
        lateinit var header1TvTagIncome: TextView
        lateinit var header1TvExpense: TextView
        lateinit var header1TvIncome: TextView
        lateinit var header1TvDateSpan: TextView
        lateinit var budgetProgressBar: TBudgetProgressBar

        lateinit var header2: View//预算样板
        lateinit var header2TvTitle: TextView
        lateinit var header2TvSlogan: TextView
        lateinit var header2TvDateSpan: TextView
        lateinit var header2TvRemindAmount: TextView
        lateinit var header2TvRemindAmountAnchor: TextView
        lateinit var header2TvCanPay: TextView
        lateinit var header2TvCanPayAnchor: TextView
        lateinit var header2TvAlreadyAmount: TextView
        lateinit var header2TvAlreadyAmountAnchor: TextView
        lateinit var header2IvAveDown: ImageView//平均阶梯
        lateinit var header2IvFlag: ImageView
        lateinit var header2ArcSeekBar: ArcSeekBar
        lateinit var header2LlOverSpend: LinearLayout
        lateinit var header2TvOverSpendCount: TextView

        /**
         * Source of the per-book budget, cycle index, period, amount and group maps that refresh
         * reads.
         */
        val budgetManager = BudgetDataManager.getInstance()
        val dataManager = StaticDataManager.getInstance()
        /**
         * The latest refresh coroutine. It is cancelled before each new refresh, so an older bill
         * list cannot finish after a newer one and overwrite its values.
         */
        var job: Job? = null
        /**
         * Cached at each refresh and read by switchHeader1 for the start day. Before the first
         * refresh it is null and day 1 is assumed.
         */
        var book: Book? = null

        init {
            // Inflated with no parent, so the page stays detached until instantiateItem adds it to
            // the pager container.
            header1 = LayoutInflater.from(context)
                    .inflate(R.layout.item_header_budget_1, null, false)
            header1TvDate = header1.findViewById(R.id.tv_date)
            header1TvSurplus = header1.findViewById(R.id.tv_header_surplus)
            header1TvIncome = header1.findViewById(R.id.tv_header_income)
            header1TvExpense = header1.findViewById(R.id.tv_header_expense)
            header1TvDateSpan = header1.findViewById(R.id.tv_start_end_date)
            header1TvTagIncome = header1.findViewById(R.id.tv_tag_income)
            header1TvTagExpense = header1.findViewById(R.id.tv_tag_expense)
            budgetProgressBar = header1.findViewById(R.id.budget_progress_bar)

            header2 = LayoutInflater.from(context)
                    .inflate(R.layout.item_header_budget_2, null, false)
            header2ArcSeekBar = header2.findViewById(R.id.arc_seek_bar)
            header2TvTitle = header2.findViewById(R.id.tv_title)
            header2IvFlag = header2.findViewById(R.id.iv_flag)
            header2TvSlogan = header2.findViewById(R.id.tv_slogan)
            header2TvDateSpan = header2.findViewById(R.id.tv_date_span)
            header2TvRemindAmount = header2.findViewById(R.id.tv_remind_amount)
            header2TvRemindAmountAnchor = header2.findViewById(R.id.tv_remind_amount_anchor)
            header2TvCanPay = header2.findViewById(R.id.tv_can_pay)
            header2TvCanPayAnchor = header2.findViewById(R.id.tv_can_pay_anchor)
            header2TvAlreadyAmount = header2.findViewById(R.id.tv_already_amount)
            header2TvAlreadyAmountAnchor = header2.findViewById(R.id.tv_already_amount_anchor)
            header2IvAveDown = header2.findViewById(R.id.iv_ave_down)
            header2LlOverSpend = header2.findViewById(R.id.ll_overspend)
            header2TvOverSpendCount = header2.findViewById(R.id.tv_overspend_count)
            // Initial status value. refresh later sets 0 when there is no budget or the cycle has
            // ended, 2 when overspent and 1 otherwise.
            budgetProgressBar.status = 0
            initListener()
        }

        /**
         * Applies the skin to both page trees. It then forces the arc and the progress bar to
         * redraw so their drawing picks up the new colors.
         */
        fun loadSkin() {
            context_.loadChildSkin(header1)
            context_.loadChildSkin(header2)
            header2ArcSeekBar.postInvalidate()
            budgetProgressBar.refresh()
        }

        /**
         * Steps: store the totals tags and fill page 1 first. Then fill page 2, either with
         * placeholder zeros when there is no budget or with the current cycle's period, amounts
         * and group overspend count. The coroutine returns early when no budget exists or no
         * period is stored for the current cycle index.
         */
        fun refresh(list: List<Bill>) {
            try {
                job?.cancel()
                job = context_.launch {
                    book = dataManager.book
                    val bookId = dataManager.book?.localId
                    // The period bounds are computed on the activity's dispatcher, since monthLimit
                    // also stores tags on the views below.
                    val (startDate, endDate) = monthLimit(list)
                    header1TvDateSpan.text = TimeUtils.format(startDate, TimeUtils.getSlashMonthDayFormat()) + "-" + TimeUtils.format(endDate, TimeUtils.getSlashMonthDayFormat())
                    switchHeader1()
                    refreshIEColor()
                    // bookId is null when no book is selected. The lookup then finds no budget,
                    // which leads to the placeholder branch below.
                    val budget = budgetManager.budgetMap[bookId]
                    // When the cycle has ended, these status and indicator values persist only if
                    // no amount entry exists for the cycle. The amount block further down
                    // overwrites both.
                    val noneCycleEnded = budget.isNoneCycleEnded()//预算已结束
                    if (noneCycleEnded) {
                        budgetProgressBar.status = 0
                        budgetProgressBar.indicatorText = "预算已结束"
                    }
                    header2ArcSeekBar.isNoneCycleEnded = noneCycleEnded
                    // With a budget, the title is hidden and the flag and slogan are shown, and
                    // the reverse without one. The average-down icon and the overspend badge are
                    // reset to gone on every refresh, so they appear only when a later branch
                    // turns them back on.
                    header2ArcSeekBar.setThumbVisible(budget != null)
                    header2TvTitle.invisible(budget != null)
                    header2IvFlag.invisible(budget == null)
                    header2TvSlogan.invisible(budget == null)
                    header2TvDateSpan.gone(budget == null)
                    header2IvAveDown.gone(true)
                    header2LlOverSpend.gone(true)
                    // Placeholder state: all amounts show zero and the gauge shows 0 percent, not
                    // overspent. The progress bar shows a fixed prompt text, and nothing after
                    // this point runs.
                    if (budget == null) {
                        header2TvRemindAmount.setTextColor(SkinManager.textLevel1())
                        val zero = 0.0.string()
                        header2TvRemindAmount.text = zero
                        header2TvCanPay.text = zero
                        header2TvAlreadyAmount.text = zero
                        header2TvRemindAmountAnchor.text = "剩余预算"
                        header2TvCanPayAnchor.text = "还能消费"
                        header2TvAlreadyAmountAnchor.text = "本月已消费"
                        header2ArcSeekBar.setPercent(0f)
                        header2ArcSeekBar.isOverSpend = false
                        budgetProgressBar.status = 0
                        budgetProgressBar.indicatorText = "左滑卡片设置预算"
                        return@launch
                    }
                    // The cycle index defaults to 0. If no period pair is stored for that index,
                    // the coroutine stops and the date span, anchors and amounts keep their
                    // earlier text.
                    val curCycleIndex = budgetManager.curIndexMap[bookId] ?: 0
                    val curPeriod = budgetManager.dateSpanIndexMap[bookId]?.get(curCycleIndex) ?: return@launch
                    val hasGroup = !budget.g.isNullOrEmpty()
                    // Builds the progress bar label prefix from the cycle type. For example, type
                    // 1 with a non-empty g gives '月' + "总" + "预算". Type 0 ignores g, and any type
                    // outside 0..4 gives an empty prefix.
                    val type = budget.cycleType()
                    var typeStr = ""
                    typeStr = when (type) {
                        0 -> "总预算"
                        1 -> '月' + (if (hasGroup) "总" else "") + "预算"
                        2 -> '年' + (if (hasGroup) "总" else "") + "预算"
                        3 -> '日' + (if (hasGroup) "总" else "") + "预算"
                        4 -> '周' + (if (hasGroup) "总" else "") + "预算"
                        else -> ""
                    }

                    if (hasGroup) {
                        header2TvRemindAmountAnchor.text = "总预算"
                    } else {
                        header2TvRemindAmountAnchor.text = "预算金额"
                    }

                    header2TvDateSpan.gone(false)
                    // Date span per type: 0 shows the start and, when an end exists, "-end" with
                    // year; 1 and 4 show a month/day range; 2 shows a range with year; 3 shows
                    // only the start. For type 0 with an empty start, the previous text stays.
                    when (type) {
                        0 -> {
                            val aveStr = getAveCurStr(budget)
                            header2TvCanPayAnchor.text = aveStr + "还能消费"
                            header2TvAlreadyAmountAnchor.text = "已消费"
                            if (!curPeriod.first.isNullOrEmpty())
                                header2TvDateSpan.text = formatTime(
                                        curPeriod.first,
                                        TimeUtils.getSlashYearMonthDayFormat()
                                ) + if (curPeriod.second.isNullOrEmpty()) "" else "-" + formatTime(
                                        curPeriod.second,
                                        TimeUtils.getSlashYearMonthDayFormat()
                                )
                        }
                        1 -> {
                            header2TvCanPayAnchor.text = "今日还能消费"
                            header2TvAlreadyAmountAnchor.text = "本月已消费"
                            header2TvDateSpan.text = formatTime(
                                    curPeriod.first,
                                    TimeUtils.getSlashMonthDayFormat()
                            ) + "-" + formatTime(
                                    curPeriod.second,
                                    TimeUtils.getSlashMonthDayFormat()
                            )
                        }
                        2 -> {
                            header2TvCanPayAnchor.text = "本月还能消费"
                            header2TvAlreadyAmountAnchor.text = "今年已消费"
                            header2TvDateSpan.text = formatTime(
                                    curPeriod.first,
                                    TimeUtils.getSlashYearMonthDayFormat()
                            ) + "-" + formatTime(
                                    curPeriod.second,
                                    TimeUtils.getSlashYearMonthDayFormat()
                            )
                        }
                        3 -> {
                            header2TvCanPayAnchor.text = "还能消费"
                            header2TvAlreadyAmountAnchor.text = "已消费"
                            header2TvDateSpan.text = formatTime(
                                    curPeriod.first,
                                    TimeUtils.getSlashMonthDayFormat()
                            )
                        }
                        4 -> {
                            header2TvCanPayAnchor.text = "今日还能消费"
                            header2TvAlreadyAmountAnchor.text = "本周已消费"
                            header2TvDateSpan.text = formatTime(
                                    curPeriod.first,
                                    TimeUtils.getSlashMonthDayFormat()
                            ) + "-" + formatTime(
                                    curPeriod.second,
                                    TimeUtils.getSlashMonthDayFormat()
                            )
                        }
                    }

                    // Counts the entries kept by filterNotNoneIds whose expense is strictly above
                    // their budget. For example, (120 vs 100) and (100 vs 100) give a count of 1.
                    // The badge appears only when the count is above zero.
                    if (hasGroup) {
                        var overSpendCount = 0
                        budgetManager.groupAmountIndexMap[bookId]?.get(curCycleIndex)?.filterNotNoneIds()?.forEach {
                            if (it.expenseAmount > it.budgetAmount) {
                                overSpendCount++
                            }
                        }
                        if (overSpendCount > 0) {
                            header2LlOverSpend.gone(false)
                            header2TvOverSpendCount.text = "$overSpendCount"
                        }
                    }
                    // Falls back to a fixed default text when s is null or empty.
                    header2TvSlogan.text = if (budget.s.isNullOrEmpty()) "再吃土就剁手" else budget.s
                    // The entry destructures to cur, sw and existTotal, and surplus is cur minus
                    // existTotal. For example, cur 1000 and existTotal 1200 give a surplus of
                    // -200, so the gauge counts as overspent and its thumb is hidden. A negative
                    // cur also counts as overspent.
                    budgetManager.amountIndexMap[bookId]?.get(curCycleIndex)?.also {
                        val (cur, sw, existTotal) = it
                        val surplus = cur - existTotal
                        header2ArcSeekBar.isOverSpend = surplus < 0 || cur < 0
                        header2ArcSeekBar.setThumbVisible(!header2ArcSeekBar.isOverSpend)
                        // When precomputed cycle data exists, it supplies the can-pay value, its
                        // anchor and the arc percent. An ended cycle shows the raw surplus
                        // instead, in red when overspent.
                        val curCycleIndexData = budgetManager.curIndexDataMap[bookId]
                        header2TvCanPay.setTextColor(SkinManager.textLevel1())
                        if (curCycleIndexData != null) {
                            if (noneCycleEnded) {//循环周期已结束
                                header2IvAveDown.gone(true)
                                header2TvCanPay.text = surplus.string()
                                if (header2ArcSeekBar.isOverSpend) {//超支了
                                    header2TvCanPay.setTextColor(color(R.color.red_FF8266))
                                }
                            } else {
                                // The average-down icon and its value apply only when isAveDown is
                                // set and the type is not 3. Otherwise the current can-pay value
                                // and its anchor are used.
                                header2IvAveDown.gone(!curCycleIndexData.isAveDown || type == 3)
                                if (curCycleIndexData.isAveDown && type != 3) {
                                    header2TvCanPay.text = (curCycleIndexData.remindAve).string()
                                    header2TvCanPayAnchor.text = curCycleIndexData.remindAveAnchor
                                } else {
                                    header2TvCanPay.text = (curCycleIndexData.curCanPay).string()
                                    header2TvCanPayAnchor.text = curCycleIndexData.curCanPayAnchor
                                }
                            }
                            header2ArcSeekBar.setPercent(curCycleIndexData.curPayPresent)
                        } else {
                            header2IvAveDown.gone(true)
                            if (noneCycleEnded && header2ArcSeekBar.isOverSpend) {
                                header2TvCanPay.text = surplus.string()
                                header2TvCanPay.setTextColor(color(R.color.red_FF8266))
                            } else {
                                header2TvCanPay.text = surplus.minZero().string()
                                header2TvCanPay.setTextColor(SkinManager.textLevel1())
                            }
                            header2ArcSeekBar.setPercent((surplus / cur).minZero().toFloat())
                        }
                        // With cur 1000 and existTotal 1200, the label becomes typeStr + "超支", the
                        // percent -0.2, the amount text comes from abs(-200), and the status 2. A
                        // surplus of zero or more selects "剩余" and status 1.
                        val result = typeStr + if (surplus < 0) "超支" else "剩余"
                        budgetProgressBar.percent = (surplus / cur).toFloat()
                        TLog.e(TAG, "budgetProgressBar.percent：${budgetProgressBar.percent}")
                        budgetProgressBar.indicatorText = result
                        budgetProgressBar.amountText = abs(surplus).string()
                        budgetProgressBar.status = if (surplus < 0) 2 else 1
                        header2TvAlreadyAmount.text = existTotal.string()
                        // When overspent, the overspend amount is shown in red. Otherwise, type 0
                        // with c.ave equal to 0, or type 3, shows the full amount cur, and every
                        // other case shows the remaining surplus. In each case the anchor text
                        // depends on hasGroup.
                        if (surplus < 0) {//预算超支
                            header2TvRemindAmountAnchor.text = "预算已超支"
                            header2TvRemindAmount.text = abs(surplus).string()
                            header2TvRemindAmount.setTextColor(color(R.color.red_FF8266))
                        } else {
                            header2TvRemindAmount.setTextColor(SkinManager.textLevel1())
                            if ((type == 0 && budget.c.ave == 0) || type == 3) {
                                if (hasGroup) {
                                    header2TvRemindAmountAnchor.text = "总预算"
                                } else {
                                    header2TvRemindAmountAnchor.text = "预算金额"
                                }
                                header2TvRemindAmount.text = cur.string()
                            } else {
                                if (hasGroup) {
                                    header2TvRemindAmountAnchor.text = "剩余总预算"
                                } else {
                                    header2TvRemindAmountAnchor.text = "剩余预算"
                                }
                                header2TvRemindAmount.text = surplus.string()
                            }
                        }
                        // Applied last, so for an ended cycle this anchor replaces any anchor set
                        // above.
                        if (noneCycleEnded) {//预算已结束
                            header2TvCanPayAnchor.text = "预算已结束"
                        }
                    }
                }
            } catch (e: Exception) {
            }
        }

        /**
         * Re-tints the page-1 tag backgrounds with the current income and expense colors from
         * PCUtils.
         */
        fun refreshIEColor() {
            header1TvTagExpense.background.tint(PCUtils.getEColor())
            header1TvTagIncome.background.tint(PCUtils.getIColor())
        }

        /**
         * Does for page 1 what switchDefaultHeader does for the default card. The amounts change
         * only once the expense tag holds a Double. The income and surplus tags are then cast
         * directly, which depends on monthLimit storing all six tags together. Before the first
         * refresh the amounts keep their text.
         */
        fun switchHeader1() {
            if (MMKVUtil.get("show_all_home_surplus", false)) {
                header1TvDate.text = "总计结余"
                header1TvTagExpense.text = "总支出"
                header1TvTagIncome.text = "总收入"
                val expenseAll = header1TvExpense.getTag(R.id.expense_all)
                if (expenseAll is Double) {
                    header1TvExpense.text = expenseAll.string()
                    header1TvIncome.text = (header1TvIncome.getTag(R.id.income_all) as Double).string()
                    header1TvSurplus.text = (header1TvSurplus.getTag(R.id.surplus_all) as Double).string()
                }
                header1TvDateSpan.invisible(true)
            } else {
                header1TvTagExpense.text = "支出"
                header1TvTagIncome.text = "收入"
                val str = string(R.string.format_month_surplus)
                val dateStr = DuckUtils.getCurrentMonth(book?.startDay ?: 1)
                header1TvDate.text = String.format(str, dateStr)
                val expenseCurrentMonth = header1TvExpense.getTag(R.id.expense_current_month)
                if (expenseCurrentMonth is Double) {
                    header1TvExpense.text = expenseCurrentMonth.string()
                    header1TvIncome.text = (header1TvIncome.getTag(R.id.income_current_month) as Double).string()
                    header1TvSurplus.text = (header1TvSurplus.getTag(R.id.surplus_current_month) as Double).string()
                }
                // The range is hidden with invisible, which keeps its space, when the start day is
                // 1. A missing book also counts as day 1.
                header1TvDateSpan.invisible((book?.startDay ?: 1) == 1)
            }
        }

        /**
         * The page-1 tap toggles the same persisted flag as the outer card. The page-2 tap routes
         * to the budget flow on the activity's scope.
         */
        private fun initListener() {
            header1.findViewById<View>(R.id.view_click).setOnClickListener {
                val switch = !MMKVUtil.get("show_all_home_surplus", false)
                MMKVUtil.put("show_all_home_surplus", switch)
                switchHeader1()
                UMUtils.onEvent("homepage_balance")
            }
            header2.setOnFastClickListener {
                TLog.e(TAG, "1")
                initListener(context_)
            }
        }

        /**
         * Does nothing without a selected book. With no budget for the book it opens the budget
         * type dialog. It asks before deleting when ct is later than curUTCTime(), and otherwise
         * opens the detail screen, or the group screen when g is non-empty, matching the hasGroup
         * test in refresh.
         */
        fun initListener(scope: CoroutineScope) {
            scope.launch {
                val book = StaticDataManager.getInstance().book
                if (book != null) {
                    TLog.e("HomeHeader","2")

                    UMUtils.onEvent("homepage_card_budget")
                    val bean = budgetManager.budgetMap[book.getLocalId()]
                    if (bean == null) {
                        TLog.e("HomeHeader","3")

                        BudgetDialog.showBudgetTypeDialog(context_)
                    } else {
                        TLog.e("HomeHeader","4")

                        // A budget created in the future is offered for deletion
                        if (bean.ct > curUTCTime()) {
                            TLog.e("HomeHeader","4.5")

                            AppDialog.showMessageDialog(context_, Gravity.BOTTOM, "删除预算", "检测到您当前的预算是在未来时间创建的，是否进行删除？", "删除") {
                                // Runs only when the dialog is confirmed. It saves the book's
                                // budget through BudgetDataHelper with the flag set to true.
                                BudgetDataHelper.saveBudget(book.getLocalId(), bean, true)
                            }
                        } else {
                            TLog.e("HomeHeader","5")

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

        /**
         * Computes the period bounds from the current time and the book's start day (1 when there
         * is no book). It stores the all-time and in-period totals as six tags on the page-1
         * amount views, then returns the limit array. refresh reads entries 0 and 1 of that array
         * as the start and end dates.
         */
        fun monthLimit(list: List<Bill>): Array<String> {
            val current = curTime()
            val book = dataManager.book
            val limit = DuckDateHelper.getMonthLimit(current, book?.startDay
                    ?: 1)
            val startMonthDate = utc(limit[0])
            val endMonthDate = utc(limit[1])
            val iesAll = list.getIES()
            // 统计时间段内的金额
            val subList = list.filter { it.createDate >= startMonthDate && it.createDate <= endMonthDate }
            val iesMonth = subList.getIES()
            // Each getIES triple is split the same way as in refreshDefaultData: second is
            // expense, first is income and third is surplus.
            header1TvExpense.setTag(R.id.expense_all, iesAll.second)
            header1TvExpense.setTag(R.id.expense_current_month, iesMonth.second)
            header1TvIncome.setTag(R.id.income_all, iesAll.first)
            header1TvIncome.setTag(R.id.income_current_month, iesMonth.first)
            header1TvSurplus.setTag(R.id.surplus_all, iesAll.third)
            header1TvSurplus.setTag(R.id.surplus_current_month, iesMonth.third)
            return limit
        }

        /**
         * Position 0 yields the balance page and any other position yields the budget page. The
         * view itself is returned as the page key, and isViewFromObject matches it by equality.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val view = if (position == 0) header1 else header2
            container.addView(view)
            return view
        }

        /**
         * The page is removed from the container so that the same instance can be added again
         * later, since a view can have only one parent.
         */
        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(`object` as View)
        }

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view == `object`
        }

        /**
         * Fixed at two pages, which matches the indicator's dot count and the two positions
         * handled in instantiateItem.
         */
        override fun getCount(): Int {
            return 2
        }

    }

}
