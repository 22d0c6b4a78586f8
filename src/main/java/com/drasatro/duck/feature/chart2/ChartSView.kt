/*
 * Shows a savings-style statistics page: a RecyclerView whose adapter carries a header with a line
 * chart and count, transfer and refund summaries, a footer that fills the screen when there is no
 * data, and a static footer. The constructor builds these views, sets up the chart, starts a load
 * and then attaches the click handlers. loadData filters bills for the period chosen by dateIndex
 * on a background dispatcher and hands them to registerCalculation, whose callbacks fill the
 * summaries, the chart and the table. The marker is shared state: each chart load stores the day
 * list and a value offset in it, and both axis formatters and the marker click read them back.
 * loadSkin re-tints the page, reapplies the chart setup and reloads everything.
 */
package com.drasatro.duck.feature.chart2

import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.RecyclerView

import com.drasatro.duck.R
import com.drasatro.duck.base.BaseActivity2
import com.drasatro.duck.data.model.Skinable
import com.drasatro.duck.feature.bill.BillList2Activity
import com.drasatro.duck.feature.skin.SkinManager
import com.drasatro.duck.manager.StaticDataManager
import com.drasatro.duck.util.DuckUtils
import com.drasatro.duck.util.TLog
import com.drasatro.duck.util.TimeUtils
import com.drasatro.duck.util.UI
import com.drasatro.duck.util.UMUtils
import com.drasatro.duck.util.calendar
import com.drasatro.duck.util.color
import com.drasatro.duck.util.daySpan
import com.drasatro.duck.util.dp
import com.drasatro.duck.util.drawable
import com.drasatro.duck.util.gone
import com.drasatro.duck.util.invisible
import com.drasatro.duck.util.screenHeight
import com.drasatro.duck.util.screenWidth
import com.drasatro.duck.util.string
import com.drasatro.duck.util.tint
import com.drasatro.duck.util.ext.ChartConfig
import com.drasatro.duck.util.ext.alpha
import com.drasatro.duck.util.ext.getFilterChartBills
import com.drasatro.duck.util.ext.getFilterOther
import com.drasatro.duck.util.ext.registerCalculation
import com.drasatro.duck.widget.LineChartMarker
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.LargeValueFormatter
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.listener.OnChartValueSelectedListener

import java.math.BigDecimal
import java.math.RoundingMode
import java.util.Calendar

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * dateIndex picks the period throughout: 0 is treated as a month, 2 as a custom range with no
 * chart or table, and any other value as a year.
 */
class ChartSView(var dateIndex: Int, val context_: BaseActivity2) : FrameLayout(context_), Skinable {
    /**
     * Rows are read as pairs whose first element holds a start and end time, which the row click
     * turns into a bill-list date span.
     */
    lateinit var adapter: SurplusRVAdapter

    lateinit var dataManager: StaticDataManager
    lateinit var header: View

    /** ---------------------------------------  header start---------------------------------------------*/
    lateinit var tvCountValue: TextView
    lateinit var lineChart: LineChart
    lateinit var llCount: LinearLayout
    lateinit var llTransfer: LinearLayout
    lateinit var tvTransferValue: TextView
    lateinit var llRefund: LinearLayout
    lateinit var tvRefundValue: TextView
    lateinit var llEmptyTable: LinearLayout
    lateinit var tvTableTitle: TextView
    lateinit var groupContent: Group
    /** ---------------------------------------  header end---------------------------------------------*/
    lateinit var footerEmptyHeightView: View
    lateinit var footerEmpty: View

    /**
     * Created before initLineChart so the chart can take it, and filled with days and an offset on
     * every chart load for the axis formatters to read.
     */
    lateinit var marker: LineChartMarker
    init {
        adapter = SurplusRVAdapter()
        dataManager = StaticDataManager.getInstance()
        // Attaches the layout that holds R.id.recycler_view directly to this FrameLayout, so the
        // findViewById below can reach it.
        LayoutInflater.from(context_).inflate(R.layout.fragment_recyclerview, this, true)
        //header initialization
        run {
            header =
                LayoutInflater.from(context_).inflate(R.layout.item_header_statistics_surplus, null, false)
            tvCountValue = header.findViewById(R.id.tv_count_value)
            lineChart = header.findViewById(R.id.line_chart)
            llCount = header.findViewById(R.id.ll_count)
            llTransfer = header.findViewById(R.id.ll_transfer)
            tvTransferValue = header.findViewById(R.id.tv_transfer_value)
            llRefund = header.findViewById(R.id.ll_refund)
            tvRefundValue = header.findViewById(R.id.tv_refund_value)
            llEmptyTable = header.findViewById(R.id.ll_table_empty)
            tvTableTitle = header.findViewById(R.id.tv_title2)
            groupContent = header.findViewById(R.id.group_content)

            adapter.addHeaderView(header)
        }
        //footer initialization
        run {
            footerEmpty =
                LayoutInflater.from(context_).inflate(R.layout.item_empty_statistics, null, false)
            footerEmptyHeightView = footerEmpty.findViewById<LinearLayout>(R.id.ll_container)
            // Sizes the empty state to the space left below the header; e.g. on a 2340 px tall,
            // 1080 px wide screen with no navigation bar, an 80 px status bar and 91 dp = 273 px,
            // 2340 - (0 + 475.0 + 80 + 273) gives 1512 px.
            footerEmptyHeightView.layoutParams.height =
                (screenHeight - (UI.getNavigationBarHeight(footerEmpty.context) + screenWidth * 0.43980557f + UI.getStatusHeight(
                    footerEmpty.context
                ) + 91.dp)).toInt()
            adapter.addFooterView(footerEmpty)

            val view =
                LayoutInflater.from(context_).inflate(R.layout.item_footer_statistics, null, false)
            adapter.addFooterView(view)
        }
        // setType must run here, before initLineChart hands the marker to the chart.
        marker = LineChartMarker(context_).apply {
            setType(dateIndex)
        }
        findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
        // Chart setup comes before loadData because the load callbacks write data into the
        // configured chart.
        initLineChart()
        loadData()
        initListener()
    }

    fun loadData() {
        context_.launch {
            // Month view gets the monthly-report title; every other index, including the custom
            // range, gets the yearly one.
            tvTableTitle.text =
                if (dateIndex == 0) "月报表" else "年报表"

            val dateSpan = dataManager.getDateSpan(dateIndex)
            val startDay = dataManager.startDay
            // The empty-table notice and the content group are switched on opposite tests of
            // dateIndex == 2, so the custom range shows the notice instead of the chart and table.
            gone(llEmptyTable, dateIndex != 2)
            invisible(groupContent, dateIndex == 2)

            // Bill filtering and calculation run off the main thread; only the results reach the
            // views through the callbacks.
            withContext(Dispatchers.Default) {
                val (excludeFilter, isCalAssets, isCalInOut) = getFilterOther()
                val (isMarkPayment, isHasExclude) = excludeFilter
                // The same dateSpan and the constant 2 go into both the config and
                // getFilterChartBills, so the chart and table are computed over the same bill set.
                val config = ChartConfig(
                    dateIndex,
                    2,
                    startDay,
                    dateSpan,
                    isMarkPayment,
                    isHasExclude,
                    isCalAssets,
                    isCalInOut
                )
                val bills = getFilterChartBills(dateSpan, 2)

                TLog.e("logcat", "ChartSView-bills-size:${bills.size}")
                // The chart and table entries are null pairs when dateIndex is 2, so no chart or
                // table data is produced for a custom range; each pair is a config supplier and a
                // result consumer.
                bills.registerCalculation(
                    getTransferAmount = { transAmount ->
                        TLog.e("logcat", "getTransferAmount:${transAmount}")
                        gone(llTransfer, transAmount == 0.0)
                        tvTransferValue.text = string(transAmount)
                    },
                    getRefundAmount = { refundAmount ->
                        tvCountValue.text = "${bills.size}笔"
                        gone(footerEmpty, bills.isNotEmpty())
                        gone(header, bills.isEmpty())
                        gone(llRefund, refundAmount == 0.0)
                        tvRefundValue.text = string(refundAmount)
                    },
                    getSurplusLineChartData = if (dateIndex != 2) ({ config } to {
                        // Days and offset are stored before the data is set, because drawing the
                        // chart calls the formatters, which read both from the marker.
                        marker.setAllDays(it.days)
                        marker.setOffsetAmount(it.offsetAmount)
                        loadLineChartData(it.list, it.max, it.min)
                    }) else null,
                    getSurplusTableData = if (dateIndex != 2) ({ config } to {
                        // Replaces all table rows with the new result rather than appending.
                        adapter.setNewInstance(it)
                    }) else null
                )
            }
        }
    }

    /**
     * The last selected x value, kept across reloads so the same point is highlighted again after
     * a skin change or refresh.
     */
    private var highLightX = 0f
    private var autoSelectHighLight = false
    private fun initListener() {
        lineChart.setOnClickListener {
            UMUtils.onEvent("chart_trend", UMUtils.getStatisticsTypeName(dateIndex))
        }
        // Selecting a point remembers its x, and clearing the selection turns off automatic
        // re-highlighting on the next load.
        lineChart.setOnChartValueSelectedListener(object : OnChartValueSelectedListener {
            override fun onValueSelected(e: Entry, h: Highlight?) {
                highLightSelected = true
                highLightX = e.x
                marker.refreshContent(e, h)
            }

            override fun onNothingSelected() {
                highLightSelected = false
            }
        })
        llCount.setOnClickListener {
            UMUtils.onEvent("chart_data", "总笔数")
            val dateSpan = dataManager.getDateSpan(dateIndex)
            // Month view titles the list from the span's start month, adding 1 because
            // Calendar.MONTH counts from 0, so index 2 becomes 3月; year view uses only the year.
            val title = when (dateIndex) {
                2 -> "自定义"
                else -> {
                    val d = dataManager.getDateSpan(dateIndex)
                    if (dateIndex == 0) {
                        val calendar = calendar(d[0])
                        "${calendar[Calendar.YEAR]}年${calendar[Calendar.MONTH] + 1}月"
                    } else {
                        val calendar = calendar(d[0])
                        "${calendar[Calendar.YEAR]}年"
                    }
                }
            }
            BillList2Activity.start(
                context = context_,
                type = 4,
                dateSpan = dateSpan,
                attr = 3,
                title = title
            )
        }
        llTransfer.setOnClickListener {
            UMUtils.onEvent("chart_data", "转账")
            val dateSpan = dataManager.getDateSpan(dateIndex)
            BillList2Activity.start(
                context = context_,
                type = 11,
                dateSpan = dateSpan,
                title = "转账",
                attr = 3
            )
        }
        llRefund.setOnClickListener {
            UMUtils.onEvent("chart_data", "已退款")
            val dateSpan = dataManager.getDateSpan(dateIndex)
            BillList2Activity.start(
                context = context_,
                type = 10,
                dateSpan = dateSpan,
                title = "已退款",
                attr = 3
            )
        }
        // For the month view the tapped point is widened to that day's bounds with a day-level
        // title; otherwise it becomes a month range built with the user's startDay and a
        // month-level title.
        marker.setOnMarker2ClickListener {
            val (timeSpan,title) = if (dateIndex == 0) {
                daySpan(it).let { (startTime, endTime) ->
                    arrayOf(startTime, endTime) to TimeUtils.format(startTime, TimeUtils.getCHYearMonthDayFormat())
                }
            } else {
                DuckUtils.getMonthLimit(it, dataManager.startDay).let { limit ->
                    limit to TimeUtils.format(limit[0], TimeUtils.getCHYearMonthFormat())
                }
            }
            UMUtils.onEvent("chart_trend_detail",UMUtils.getStatisticsTypeName(dateIndex))
            BillList2Activity.start(
                context = context_,
                type = 1,
                dateSpan = timeSpan,
                attr = 3,
                title = title
            )
        }
        // The row's stored start and end become the span, and the title is day-level for the month
        // view and month-level otherwise.
        adapter.setOnItemClickListener { _, _, position ->
            val item = adapter.getItem(position)
            val dateSpan = arrayOf(item.first.first, item.first.second)
            BillList2Activity.start(
                context = context_,
                type = 1,
                dateSpan = dateSpan,
                attr = 3,
                title = if (dateIndex == 0) TimeUtils.format(
                    dateSpan[0],
                    TimeUtils.getCHYearMonthDayFormat()
                ) else TimeUtils.format(dateSpan[0], TimeUtils.getCHYearMonthFormat())
            )
        }
    }

    /**
     * Starts true so the first load highlights the point at x 0, the first entry.
     */
    private var highLightSelected = true

    fun loadLineChartData(entries: List<Entry>, max: Float, min: Float) {
        // When every value is zero the top is forced to 1 so the axis still has a non-zero range
        // of 0 to 1.
        lineChart.axisLeft.axisMaximum = if (min == 0f && max == 0f) 1f else max
        lineChart.axisLeft.axisMinimum = min
        // One x label slot per entry; which of them get text is decided by the x-axis formatter.
        lineChart.xAxis.setLabelCount(entries.size, false)
        LineDataSet(entries, "").apply {
            color = SkinManager.colorThemeLight()
            lineWidth = 1.5f
            highlightLineWidth = 1.5f
            setDrawHorizontalHighlightIndicator(false)
            highLightColor = color(R.color.blue_6186FF)
            circleHoleRadius = 1.5f
            circleRadius = 3f
            setCircleColor(SkinManager.colorThemeLight())
            mode = LineDataSet.Mode.LINEAR
            setCircleHoleColor(SkinManager.white())
            // The fill is a white shape tinted with the light theme colour at 20% alpha.
            val fillColor = drawable(R.drawable.shape_white)?.let { drawable ->
                drawable.tint(alpha(SkinManager.colorThemeLight(), 0.2f))
            }
            fillDrawable = fillColor
            setDrawFilled(true)
        }.let {
            lineChart.data = LineData(it).apply { setDrawValues(false) }
        }
        if (highLightSelected) {
            // Clamps the remembered x to the last index when the new data is shorter, e.g. x 30
            // from a 31-day month becomes 27 for a 28-day month.
            if (highLightX > entries.size - 1) {
                highLightX = (entries.size - 1).toFloat()
            }
            autoSelectHighLight = true
            // The highlight uses the entry's own y at that index so the indicator lands on the
            // plotted point.
            lineChart.highlightValue(highLightX, entries[highLightX.toInt()].y, 0)
        }
        lineChart.invalidate()
    }

    /**
     * Runs from both the constructor and loadSkin, so the theme-dependent text and grid colours
     * are re-read each time.
     */
    private fun initLineChart() {
        lineChart.apply {
            setExtraOffsets(5f, 52f, 15f, 5f)
            axisRight.isEnabled = false
            legend.isEnabled = false
            description.isEnabled = false
            setScaleEnabled(false)
            setNoDataText("")
            setMarker(this@ChartSView.marker)
            xAxis.apply {
                axisLineColor = color(R.color.transparent)
                textSize = 11f
                textColor = SkinManager.textLevel8()
                position = XAxis.XAxisPosition.BOTTOM
                setDrawGridLines(false)
                valueFormatter = object : LargeValueFormatter() {
                    override fun getFormattedValue(value: Float): String {
                        val index = value.toInt()
                        val days = this@ChartSView.marker.getAllDays()
                        // Blank labels until the marker has days, and for any index past the
                        // stored list.
                        if (days == null || index > days.size - 1) {
                            return ""
                        }
                        return if (dateIndex == 0) {
                            // label every fifth day and the last day
                            if (index % 5 == 0 || index == days.size - 1) {
                                TimeUtils.format(days[index], TimeUtils.getddFormat())
                            } else ""
                        }else {
                            // label only a fixed set of months
                            if (index == 0 || index == 2 || index == 5 || index == 8 || index == 11) {
                                TimeUtils.format(days[index], TimeUtils.getMMFormat())
                            } else ""
                        }
                    }
                }
            }
            axisLeft.apply {
                axisMinimum = 0f
                setLabelCount(4, true)
                textSize = 11f
                textColor = SkinManager.textLevel8()
                setDrawZeroLine(true)
                gridLineWidth = 0.33f
                gridColor = SkinManager.bgBase()
                zeroLineColor = color(R.color.blue_C4D2FF)
                zeroLineWidth = 1f
                valueFormatter = object : LargeValueFormatter() {
                    override fun getFormattedValue(v: Float): String {
                        TLog.e("logcat", "value:${v} -- offsetAmount:${this@ChartSView.marker.getOffsetAmount()}")
                        // The plotted values carry an offset stored in the marker, so it is
                        // subtracted here to show the real amount.
                        val d = v - this@ChartSView.marker.getOffsetAmount()
                        // plain value up to 999, thousands as "k", above that millions as "m"
                        return if (d in -999.0..999.0) {
                            BigDecimal(d).setScale(1, RoundingMode.HALF_UP).toString().replace(".0", "")
                        } else if (d in -999999.0..999999.0) {
                            "${BigDecimal(d / 1000.0).setScale(1, RoundingMode.HALF_UP)}k".replace(".0", "")
                        } else {
                            "${(d / 1000000).toInt()}m"
                        }
                    }
                }
            }
        }
    }

    /**
     * The anchor lookups are null-safe since the header lives inside the RecyclerView; each
     * background is tinted with the dark theme colour at 10% alpha.
     */
    override fun loadSkin(color: Int) {
        findViewById<TextView>(R.id.tv_count_anchor)?.background?.tint(
            alpha(
                SkinManager.colorThemeDark(),
                0.1f
            )
        )
        findViewById<TextView>(R.id.tv_transfer_anchor)?.background?.tint(
            alpha(
                SkinManager.colorThemeDark(),
                0.1f
            )
        )
        findViewById<TextView>(R.id.tv_refund_anchor)?.background?.tint(
            alpha(
                SkinManager.colorThemeDark(),
                0.1f
            )
        )
        context_.loadChildSkin(footerEmpty)
        // Setup and data are both redone so the chart line, fill and axis colours pick up the new
        // skin, and the adapter rebinds rows for the same reason.
        initLineChart()
        loadData()
        adapter.notifyDataSetChanged()
    }
}
