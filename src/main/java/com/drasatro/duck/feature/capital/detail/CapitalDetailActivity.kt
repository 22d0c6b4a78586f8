/*
 * Shows one capital account's balance and credit details, a line chart for one year and a table of
 * its month or billing-period spans. initData reads the intent, works out the current chart year
 * and the default highlighted point, and picks the period mode. loadData attaches the table
 * adapter and calls processRawData. processRawData first redraws the header, then fills the
 * companion rawData and groupMonthRawData off the main thread, works out lastYear, and calls
 * reloadLineChart. reloadLineChart computes the year limits and the chart and table data in the
 * background and pushes them into the chart and adapter. Dispatch events rerun the same pipeline,
 * and onDestroy empties the shared companion collections.
 */
package com.drasatro.duck.feature.capital.detail

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.util.Log
import android.view.View

import com.drasatro.duck.R
import com.drasatro.duck.base.BaseActivity2
import com.drasatro.duck.data.model.CapitalAccount
import com.drasatro.duck.data.model.RTAmountWrapper
import com.drasatro.duck.event.Event
import com.drasatro.duck.feature.bill.edit.BillEditActivity2
import com.drasatro.duck.feature.capital.CreditManager
import com.drasatro.duck.feature.capital.edit.CapitalEditCapitalActivity
import com.drasatro.duck.feature.capital.edit.CapitalEditCreditActivity
import com.drasatro.duck.feature.skin.SkinManager
import com.drasatro.duck.feature.user.vip.VIPIntroSingleActivity
import com.drasatro.duck.manager.StaticDataManager
import com.drasatro.duck.util.DuckDateHelper
import com.drasatro.duck.util.TLog
import com.drasatro.duck.util.TimeUtils
import com.drasatro.duck.util.UMUtils
import com.drasatro.duck.util.calendar
import com.drasatro.duck.util.color
import com.drasatro.duck.util.curTime
import com.drasatro.duck.util.drawable
import com.drasatro.duck.util.formatTime
import com.drasatro.duck.util.gone
import com.drasatro.duck.util.hex2Color
import com.drasatro.duck.util.invisible
import com.drasatro.duck.util.local
import com.drasatro.duck.util.string
import com.drasatro.duck.util.tint
import com.drasatro.duck.util.toast
import com.drasatro.duck.util.add
import com.drasatro.duck.util.ext.alpha
import com.drasatro.duck.util.ext.amount
import com.drasatro.duck.util.ext.getBookList
import com.drasatro.duck.util.ext.getIcon
import com.drasatro.duck.util.ext.hasFlags
import com.drasatro.duck.util.ext.parseCredit
import com.drasatro.duck.util.ext.setColorTIcon
import com.drasatro.duck.util.ext.withDefault
import com.drasatro.duck.widget.LineChartMarker
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.LargeValueFormatter
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.google.android.material.appbar.AppBarLayout
import com.google.gson.Gson

import java.util.Calendar

import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

import kotlinx.android.synthetic.main.activity_capital_detail2.*
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CapitalDetailActivity : BaseActivity2() {
    /**
     * When true, processRawData counts a year from day 1 instead of the book's start day, the
     * not-in-all banner can show, and list screens get a null book instead of the current one.
     */
    val fromTotal by lazy { intent.getBooleanExtra("from_total", false) }

    val dataManager by lazy { StaticDataManager.getInstance() }

    companion object {

        /**
         * Kept in the companion so the background actions can fill it; processRawData treats the
         * last element as the latest record when it works out lastYear.
         */
        var rawData: List<RTAmountWrapper<*>> = ArrayList()
        var groupMonthRawData: Map<String, List<RTAmountWrapper<*>>> = HashMap()

        @JvmStatic
        fun start(context: Activity, capital: CapitalAccount, fromTotal: Boolean = false) {
            val intent = Intent(context, CapitalDetailActivity::class.java)
            intent.putExtra("capital", capital)
            intent.putExtra("from_total", fromTotal)
            context.startActivity(intent)
        }
    }

    /**
     * thisYear is the chart year that holds today; curYear is the year on screen, which the arrows
     * move; lastYear is the latest year the right arrow may reach.
     */
    var thisYear = 0
    var thisMonth = 0
    var thisDay = 0
    var yearMonthCount = 0
    var curYear = 0
    var lastYear = 0
    var lastCreateTime = ""
    /**
     * X index of the chart point to highlight; reloadLineChart clamps it to the points that exist
     * and onValueSelected replaces it with the user's choice.
     */
    var highLightX = 0F// 默认高亮的月份
    var capitalHexColor = "FFC200"

    lateinit var capital: CapitalAccount
    /**
     * Set in initData when the credit data has a billing day, and flipped by ll_phase; each flip
     * reruns processRawData.
     */
    var isPhase = false// 1账期视图(即按期统计)  0自然月视图
    var isIssue = false

    // 当前年的月份列表
    var curYearMonthList = Array<String>(size = 0) { "0" }
    // 当前年的所有日期
    var curYearMonthSpanList = Array(size = 0) { arrayOf<String>() }

    val marker by lazy {
        LineChartMarker(this).apply {
            setType(2)
        }
    }

    val adapter =
        CapitalTableRVAdapter()

    val eColor by lazy { R.color.red_FF514E.color() }

    val iColor by lazy { R.color.green_6FE44D.color() }

    var startDay: Int = 1

    /**
     * Start and end of the year on screen, as time strings; shown in tv_date_span and passed whole
     * to the list screen from panel3.
     */
    var yearLimit = Array(size = 2) { "" }

    var futureYears: MutableSet<Int> = mutableSetOf()

    /**
     * Runs on the main thread. A finish event closes this screen only when its data is this class.
     * A data dispatch whose flags pass hasFlags against the book, bill, capital and amount-record
     * flags reloads everything.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: Event) {
        when (event.type) {
            Event.TYPE_FINISH_ACTIVITY -> {
                if (event.data == javaClass) {
                    finish()
                }
            }
            Event.TYPE_DISPATCH_MAIN_DATA -> {
                if (hasFlags(
                        event.flags,
                        Event.FLAG_DISPATCH_BOOK,
                        Event.FLAG_DISPATCH_BILL,
                        Event.FLAG_DISPATCH_CAPITAL,
                        Event.FLAG_DISPATCH_AMOUNT_RECORD
                    )
                ) {
                    // 重新获取帐户
                    dataManager.capitalMap[capital.localId]?.let {
                        // Keeps the old account object when the map no longer holds this localId.
                        capital = it
                    }

                    processRawData()
                }
            }
        }
    }

    override fun getLayoutId() = R.layout.activity_capital_detail2

    override fun isRegisterEventBus(): Boolean {
        return true
    }

    /**
     * The three action buttons get the card background at 30% alpha; the chart is configured here
     * once, before any data arrives.
     */
    override fun initView() {
        tv_add_bill.background.tint(SkinManager.bgCard().alpha(0.3F))
        tv_add_bill2.background.tint(SkinManager.bgCard().alpha(0.3F))
        tv_repayment.background.tint(SkinManager.bgCard().alpha(0.3F))

        float_freeze_panel.payFrom = 12

        initLineChart()
    }

    override fun initData() {
        thisYear = DuckDateHelper.getLineChartThisYear(fromTotal,dataManager.startDay)
        thisMonth = DuckDateHelper.curMonth
        thisDay = DuckDateHelper.curDay
        // Months since year zero, e.g. year 10 in month 3 gives 123.
        yearMonthCount = thisYear * 12 + thisMonth
        curYear = thisYear
        // Turns the 1-based month into a 0-based x, so month 5 highlights x 4; January uses x 1.
        highLightX = if (thisMonth != 1) thisMonth - 1F else 1F
        if (!fromTotal) {
            // In January before the book's start day, the default highlight moves to x 11;
            // reloadLineChart pulls it back to the last point if the year has fewer.
            if (DuckDateHelper.curMonth == 1) {// 一月的时候特殊处理
                if (DuckDateHelper.curDay < dataManager.startDay) {
                    highLightX = 11F
                }
            }
        }
        // Prefers the data manager's copy of the account over the parcel, so the header shows its
        // current state.
        capital = intent.getParcelableExtra("capital")!!
        dataManager.capitalMap[capital.localId]?.let {
            capital = it
        }

        val first = parseCredit(capital)?.billingDay
        if (!first.isNullOrEmpty()) {
            isPhase = true
        }

    }

    override fun loadData() {
        recycler_view.adapter = adapter

        processRawData()
    }

    /**
     * reloadCapital runs at once so the header never waits; the coroutine then rebuilds the shared
     * data and the chart in order.
     */
    fun processRawData() {
        TLog.e("logcat", "capital-amount:${capital.theoryAmount}")
        // 立即显示一般的数据
        reloadCapital()

        launch {

            // The button shows the mode it switches to, not the current one.
            tv_switch.text = if (isPhase) "按月" else "按期"

            // Must finish before rawData is read below, because the background action fills the
            // companion lists.
            withDefault { processRawDataWork() }

            if (rawData.isNotEmpty()) {

                val curTime = rawData.last()

                lastYear = thisYear
                lastCreateTime = local(curTime.createDate)

                val calendar = calendar(lastCreateTime)
                val year = calendar.get(Calendar.YEAR)
                val month = calendar.get(Calendar.MONTH)
                val day = calendar.get(Calendar.DAY_OF_MONTH)
                // Calendar months are 0-based, so month 0 is January: with start day 10, a record
                // from January 3 counts toward the previous year.
                var comYear = year
                if (month == 0) {
                    val startDay = if (fromTotal) 1 else dataManager.startDay
                    if (startDay > day) {
                        comYear = year - 1
                    }
                }

                // lastYear never falls below thisYear; it only moves forward to a later record's
                // year.
                if (comYear > lastYear) {
                    lastYear = comYear
                }
            }

            // The two strings from local and curTime are compared, so lastCreateTime ends at least
            // as late as now.
            if (lastCreateTime < curTime()) {
                lastCreateTime = curTime()
            }

            reloadLineChart()

        }

    }

    @SuppressLint("SetTextI18n")
    fun reloadCapital() {
        tv_income_value.setTextColor(iColor)
        tv_income_anchor.background.tint(iColor)
        // Alpha is on the 0–255 scale, so 30 leaves the anchor backgrounds faint behind their
        // tinted text.
        tv_income_anchor.background.alpha = 30
        tv_income_anchor.setTextColor(iColor)
        tv_expense_value.setTextColor(eColor)
        tv_expense_anchor.background.tint(eColor)
        tv_expense_anchor.background.alpha = 30
        tv_expense_anchor.setTextColor(eColor)

        // Shown only when the screen opened from the total view and isInAll is not 1.
        iv_ban_capital_not_in_all.gone(
            !fromTotal || capital.isInAll == 1
        )

        TLog.e("logcat", "capital.isFreeze：${capital.isFreeze()}  name:${capital.name}")
        float_freeze_panel.gone(!capital.isFreeze())

        tv_capital_name.text = capital.name
        tv_title.text = capital.name
        tv_remark.text = capital.remarks
        tv_amount.text = string(capital.theoryAmount)

        // A positive bankId shows the bank icon; otherwise the generic capital icon, each tinted
        // with the icon's colour data.
        val hasBank = capital.bankId > 0
        iv_capital_icon.invisible(hasBank)
        iv_bank_icon.invisible(!hasBank)

        capital.getIcon()?.let {
            // Saved for reloadLineChart, which colours the line, circles and fill with it.
            capitalHexColor = it.colorHex
            val color = it.colorHex.hex2Color()
            panel.background.tint(color)
            tv_add_bill3.background.tint(color)
            tv_repayment2.background.tint(color)
            adapter.capitalColor = it.colorHex
            if (hasBank) {
                iv_bank_icon.setColorTIcon(it, SkinManager.textOnBg())
            } else {
                iv_capital_icon.setColorTIcon(it, SkinManager.textOnBg())
            }
        }

        // Type 2 uses the credit layout: repayment and debt labels, billing-day rows, and no
        // second add button.
        if (capital.type == 2) {
            tv_income.text = "还款"
            tv_surplus.text = "欠款"

            tv_add_bill2.gone(true)

            group_bill_day.gone(false)

            group_credit.gone(false)

            val creditBean = CreditManager.getInstance().creditMap[capital.localId]
            Log.e("creditBean-json", Gson().toJson(creditBean))

            // With no credit entry, both the billing-day group and the period toggle are hidden.
            if (creditBean == null) {// 没有“账单日/还款日”
                group_bill_day.gone(true)

                ll_phase.gone(true)

            } else {
                group_bill_day.gone(false)
                ll_phase.gone(false)

                tv_bill_date.text = "账单日 - ${creditBean.billDay}日"
                tv_due_date.text = "还款日 - ${creditBean.repayDay}日"

                // Amounts are negated for display. The raw negated Double is also stored as a tag
                // under the view's own id so clickRepay can read it back, e.g. billingAmount 500
                // stores -500.0.
                tv_current_month_remind_amount.text =
                    string(0 - creditBean.billingAmount)
                tv_current_month_remind_amount.setTag(
                    tv_current_month_remind_amount.id,
                    0 - creditBean.billingAmount
                )
                //当期未账单
                tv_current_month_no_bill_amount.text =
                    string(0 - creditBean.unBillingAmount)
                tv_current_month_no_bill_amount.setTag(
                    tv_current_month_no_bill_amount.id,
                    0 - creditBean.unBillingAmount
                )


            }

            // An empty or "0" quota hides the limit row. Otherwise remaining = quota + balance:
            // quota 10000 with balance -12000 gives -2000, shown as the over-limit amount 2000.
            parseCredit(capital)?.let {
                if (it.quota.isNullOrEmpty() || it.quota == "0") {
                    group_remind_amount.invisible(true)
                } else {
                    group_remind_amount.invisible(false)

                    val remindAmount = (it.quota.amount()).add(capital.theoryAmount)
                    tv_anchor3.text = if (remindAmount >= 0.0) "剩余额度" else "超出额度"
                    tv_remind_amount.text = string(abs(remindAmount))

                }
            }

        } else {
            // Non-credit accounts hide all credit rows and the second repay button, and show the
            // second add button.
            group_bill_day.gone(true)
            group_credit.gone(true)
            tv_add_bill2.gone(false)
            tv_repayment2.gone(true)

            group_remind_amount.invisible(true)
        }
    }

    /**
     * left is null for a normal reload; true or false means an arrow step, which lets empty future
     * years be skipped in that direction.
     */
    fun reloadLineChart(left: Boolean? = null) {
        launch {

            val curTime = curTime()

            // At lastYear the right arrow is dimmed and disabled, so the user cannot step past the
            // latest year that has data.
            iv_arrow_right.drawable.tint(
                if (curYear == lastYear) {
                    SkinManager.textLevel8()
                } else {
                    SkinManager.textLevel3()
                }
            )
            iv_arrow_right.isEnabled = curYear != lastYear

            val year = curYear
            tv_year.text = "${year}年"

            // year is copied before the thread switch, so an arrow tap during the work does not
            // change which limits are computed.
            yearLimit = withDefault { yearLimitWork(year) }

            tv_date_span.text =
                "${yearLimit[0].formatTime(TimeUtils.getSlashYearMonthDayFormat())}-${
                    yearLimit[1].formatTime(
                        TimeUtils.getSlashYearMonthDayFormat()
                    )
                }"

            // Returns the per-point values, the date spans, and a pair of inflow and outflow
            // totals, all computed from one fixed curTime.
            val (xList, dateSpanList, amount) = withDefault { chartDataWork(curTime) }

            // A year after thisYear with no spans is skipped by stepping again the same way in a
            // fresh launch. Going left, this stops once curYear reaches thisYear, because the
            // condition then fails.
            if (left != null) {
                if (curYear > thisYear && dateSpanList.size == 0) {
                    if (left) {
                        curYear--
                    } else {
                        curYear++
                    }

                    reloadLineChart(left)

                    return@launch
                }
            }

            tv_income_anchor.text = if (capital.type == 2) "还款" else "流入"
            tv_income_value.text = string(amount.first.toDouble())
            tv_expense_value.text = string(amount.second.toDouble())

            // Reversed so the table lists the newest span first.
            adapter.setNewInstance(dateSpanList.reversed().toMutableList())

            // Future years get the table but no chart.
            if (curYear <= thisYear) {

                ll_title.background.tint(SkinManager.colorCardBackground())

                group_line_chart.gone(false)

                // Each entry carries its span's isChangedAmount result as data for the marker.
                val data = xList.mapIndexed { index, amount ->
                    Entry(
                        index.toFloat(),
                        amount.toFloat(),
                        dateSpanList[index].isChangedAmount()
                    )
                }.toMutableList()

                var addMaxAmount = data.maxByOrNull { it.y }?.y ?: 0F
                var minAmount = data.minByOrNull { it.y }?.y ?: 0F

                // 全部为负数时整体上移,使最大值为0
                var addAmount = 0.0
                // Only when every value is negative is the line raised so the top point sits at 0:
                // -300 and -100 become -200 and 0, with addAmount 100.
                if (addMaxAmount < 0F && minAmount < 0F) {
                    addAmount = 0.0 - addMaxAmount.toDouble()

                    data.clear()
                    data.addAll(xList.mapIndexed { index, amount ->
                        Entry(
                            index.toFloat(),
                            amount.toDouble().add(addAmount).toFloat()
                        )
                    })

                    addMaxAmount = data.maxByOrNull { it.y }?.y ?: 0F
                    minAmount = data.minByOrNull { it.y }?.y ?: 0F
                }

                // The marker gets the same shift as the plotted values, 0 when nothing was moved.
                marker.setOffsetAmount(addAmount)

                // The axis always includes 0. If nothing is below zero, the maximum is at least 1,
                // so an all-zero year still has a range of 0 to 1.
                line_chart.axisLeft.axisMinimum = min(minAmount, 0F)
                if (line_chart.axisLeft.axisMinimum == 0F) {
                    line_chart.axisLeft.axisMaximum = max(addMaxAmount, 1F)

                } else {
                    line_chart.axisLeft.axisMaximum = max(addMaxAmount, 0F)
                }


                // One x label per point; the formatter in initLineChart turns each index into its
                // span's month.
                line_chart.xAxis.setLabelCount(data.size, false)

                val set1 = LineDataSet(data, "")
                set1.color = capitalHexColor.hex2Color()
                set1.lineWidth = 1.5f
                set1.highlightLineWidth = 1.5f
                set1.setDrawHorizontalHighlightIndicator(false)
                set1.highLightColor = R.color.blue_6186FF.color()

                set1.circleHoleRadius = 1.5f
                set1.circleRadius = 3f
                set1.setCircleColor(set1.color)
                set1.circleHoleColor = SkinManager.white()
                set1.mode = LineDataSet.Mode.LINEAR

                val drawable = R.drawable.shape_white.drawable()
                // Puts an alpha byte in front of the six-digit account colour, making a
                // translucent fill under the line.
                drawable?.tint(Color.parseColor("#29$capitalHexColor"))
                set1.fillDrawable = drawable
                set1.setDrawFilled(true)

                val lineData = LineData(set1)
                lineData.setDrawValues(false)

                line_chart.data = lineData
                // Restores the highlight only while the user has not cleared it. An x past the end
                // or below 0 becomes the last index, e.g. 11 with 6 points becomes 5.
                if (highLightSelected) {
                    if (highLightX > data.size - 1) {
                        highLightX = data.size - 1F
                    }
                    if (highLightX < 0) {
                        highLightX = data.size - 1F
                    }
                    autoSelectHighLight = true

                    if (data.isNotEmpty()) {
                        try {
                            // Exceptions from highlighting are swallowed, so a failed highlight
                            // leaves the chart drawn without one.
                            line_chart.highlightValue(
                                highLightX,
                                data[highLightX.toInt()].y,
                                0
                            )
                        } catch (e: Exception) {
                        }
                    }
                }

                line_chart.invalidate()
            } else {
                ll_title.background.tint(SkinManager.colorCardBackground())
                group_line_chart.gone(true)
            }

        }

    }


    private var autoSelectHighLight = false
    /**
     * Set to false by onNothingSelected, which stops reloads from restoring a highlight until the
     * user picks a value again.
     */
    private var highLightSelected = true

    override fun initListener() {
        iv_setting.setOnClickListener {
            UMUtils.onEvent("account_setting")

            // Types 1, 3 and 4 open the general editor and type 2 the credit editor; any other
            // type does nothing.
            when (capital.type) {
                1, 3, 4 -> {
                    CapitalEditCapitalActivity.start(this, capital.type, capital)
                }
                2 -> {
                    CapitalEditCreditActivity.start(this, capital)
                }
            }
        }

        ll_phase.setOnClickListener {
            isPhase = !isPhase
            UMUtils.onEvent("account_billday", if (isPhase) "按期" else "按月")
            processRawData()
        }
        // curYear changes before the reload, and the direction flag lets reloadLineChart skip
        // empty future years.
        iv_arrow_left.setOnClickListener {
            curYear--

            reloadLineChart(true)
        }
        iv_arrow_right.setOnClickListener {
            curYear++

            reloadLineChart(false)
        }
        panel3.setOnClickListener {

            // Opens the list for the whole shown year using yearLimit; the book filter is dropped
            // when the screen came from the total view.
            CapitalDetailListActivity.start(
                this,
                capital.localId,
                yearLimit,
                if (fromTotal) null else dataManager.book
            )
        }
        // The marker reports a point index, which picks that point's date span from
        // curYearMonthSpanList.
        marker.setOnMarkerClickListener {
            UMUtils.onEvent("account_detail", "趋势图")
            // 趋势图(这里指数点击的marker,一个线对应一个)
            CapitalDetailListActivity.start(
                this,
                capital.localId,
                curYearMonthSpanList[it],
                if (fromTotal) null else dataManager.book
            )
        }

        adapter.setOnItemClickListener { _, _, position ->
            UMUtils.onEvent("account_report")
            UMUtils.onEvent("account_detail", "报表")

            // A table row opens the list for that row's own dateSpan.
            val monthItem = adapter.getItem(position)

            val capitalTableItems = monthItem.dateSpan
            CapitalDetailListActivity.start(
                this,
                capital.localId,
                capitalTableItems,
                if (fromTotal) null else dataManager.book
            )
        }

        line_chart.setOnClickListener {
            UMUtils.onEvent("account_trend")
        }
        line_chart.setOnChartValueSelectedListener(object : OnChartValueSelectedListener {
            // Remembers the chosen x so the next reload highlights the same point.
            override fun onValueSelected(e: Entry, h: Highlight) {
                highLightSelected = true
                highLightX = e.x
                marker.refreshContent(e, h)
            }

            override fun onNothingSelected() {
                highLightSelected = false
            }
        })

        tv_add_bill.setOnClickListener {
            clickAddBill()
        }
        tv_add_bill2.setOnClickListener {
            clickAddBill()
        }
        tv_add_bill3.setOnClickListener {
            clickAddBill()
        }
        tv_repayment.setOnClickListener {
            clickRepay()
        }
        tv_repayment2.setOnClickListener {
            clickRepay()
        }

        // The title appears once the account name scrolls out of view. The bottom buttons show
        // once the visible add button has scrolled past, and never for a frozen account.
        appbar_layout.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { _, verticalOffset ->

            val offset = abs(verticalOffset)

            val hideAdd = if (tv_add_bill2.visibility == View.VISIBLE) {
                offset < tv_add_bill2.bottom
            } else {
                offset < tv_add_bill.bottom
            }

            tv_title.invisible(offset < tv_capital_name.bottom)

            group_bottom_button.gone(hideAdd || capital.isFreeze())

            // tv_repayment2 follows the bottom buttons only in the credit layout, where
            // tv_add_bill2 is gone.
            if (tv_add_bill2.visibility == View.GONE) {
                tv_repayment2.gone(hideAdd)
            }

        })
    }

    /**
     * A frozen account goes to the VIP intro instead of adding; an account with no books only gets
     * a toast.
     */
    private fun clickAddBill() {
        if (capital.isFreeze()) {
            VIPIntroSingleActivity.start(this, 12)
            return
        }
        if (capital.getBookList().isNullOrEmpty()) {
            toast { "请在“设置”中添加账本后使用" }
        } else {
            UMUtils.onEvent("account_add")

            BillEditActivity2.start(this, null, capital.localId)
        }
    }

    private fun clickRepay() {
        if (capital.isFreeze()) {
            VIPIntroSingleActivity.start(this, 12)
            return
        }
        // With books present, only credit accounts open a repayment; other types do nothing here.
        if (capital.getBookList().isNotEmpty()) {

            if (capital.type == 2) {
                // 依次取当期欠款、当期未出账、账户欠款作为初始还款金额
                val initAmount = when {
                    // The elvis binds tighter than <, so a missing or non-Double tag counts as 0.
                    // Tags -500 then -200 give 500. Zero tags with balance -800 give 800.
                    // Otherwise 0.
                    tv_current_month_remind_amount.getTag(tv_current_month_remind_amount.id) as? Double
                        ?: 0.0 < 0.0 -> {
                        abs(tv_current_month_remind_amount.getTag(tv_current_month_remind_amount.id) as? Double
                            ?: 0.0)
                    }
                    tv_current_month_no_bill_amount.getTag(tv_current_month_no_bill_amount.id) as? Double
                        ?: 0.0 < 0.0 -> {
                        abs(tv_current_month_no_bill_amount.getTag(tv_current_month_no_bill_amount.id) as? Double
                            ?: 0.0)
                    }
                    capital.theoryAmount < 0.0 -> {
                        abs(capital.theoryAmount)
                    }
                    else -> {
                        0.0
                    }
                }


                UMUtils.onEvent("account_repayment")
                TLog.e("logcat", "initAmount：${initAmount}")
                BillEditActivity2.start(
                    this,
                    null,
                    capital.localId,
                    fromTotal,
                    BillEditActivity2.TYPE_NEW_REPAY,
                    initAmount
                )
            }
        } else {
            toast { "请在“设置”中添加账本后使用" }
        }
    }

    // The off-main-thread steps of processRawData and reloadLineChart.
    private fun processRawDataWork() = ProcessRawDataAction(this)()

    /**
     * Runs the year-limit action for the given year with this activity.
     */
    private fun yearLimitWork(year: Int) = ReloadLineChartYearLimit(year, this)()

    /**
     * curTime comes from the start of reloadLineChart, so limits and chart data share one moment.
     */
    private fun chartDataWork(curTime: String) = ReloadLineChartTable(this, curTime)()

    /**
     * Empties the shared companion data, so a later instance does not start with this account's
     * records.
     */
    override fun onDestroy() {
        super.onDestroy()
        CapitalDetailActivity.rawData = arrayListOf()
        groupMonthRawData = mutableMapOf()
    }

    /**
     * Must run before the first reload, because the marker and the x formatter set here are used
     * by every redraw.
     */
    fun initLineChart() {
        // 1、自定义marker view
        // 2、图表点的中心点显示在边缘之外
        line_chart.setExtraOffsets(15F, 50F, 15F, 0F)

        line_chart.axisRight.isEnabled = false

        // 隐藏图例
        line_chart.legend.isEnabled = false
        line_chart.description.isEnabled = false

        line_chart.marker = marker

        line_chart.setScaleEnabled(false)
        line_chart.setNoDataText("")

        // The 600 ms animation runs on this setup call, not on each data reload.
        line_chart.animateXY(600, 600)
        // 3、x轴
        line_chart.xAxis.axisLineColor = R.color.transparent.color()
        line_chart.xAxis.textSize = 11F
        line_chart.xAxis.textColor = SkinManager.textLevel8()
        line_chart.xAxis.position = XAxis.XAxisPosition.BOTTOM
        line_chart.xAxis.setDrawGridLines(false)
        // Maps each x index to the first date of its span, formatted as a month; indices outside
        // curYearMonthSpanList get an empty label.
        line_chart.xAxis.valueFormatter = object : LargeValueFormatter() {
            override fun getFormattedValue(value: Float): String {
                return value.toInt().run {
                    if (this >= 0 && this < curYearMonthSpanList.size) {
                        TimeUtils.format(curYearMonthSpanList[this][0], TimeUtils.getMMFormat())
                    } else {
                        ""
                    }
                }
            }
        }

        // 4、y轴左
        val leftAxis = line_chart.axisLeft
        // 水平参考线数
        leftAxis.setLabelCount(4, true)
        // Grid lines are forced to four evenly spaced levels, with no labels.
        leftAxis.setDrawLabels(false)
        leftAxis.setDrawZeroLine(true);
        // 分割线
        leftAxis.gridLineWidth = 0.33F
        leftAxis.gridColor = SkinManager.bgBase()
        // 零线
        leftAxis.zeroLineColor = R.color.blue_C4D2FF.color()
        leftAxis.zeroLineWidth = 1F
    }
}
