/*
 * Shows one year of month-by-month capital trends, as a table and as a three-line chart of total
 * assets, arrears and net. loadData fetches the real-time amount records for a set of accounts
 * into rawData on a background dispatcher. processRawData then splits the chosen year into month
 * spans and sums each account's amount at the end of each span. It feeds both the adapter and the
 * chart datasets from that sum. processRawData runs under a mutex, so passes started by the year
 * arrows run one after another. The selected state of the three tab text views decides which
 * datasets stay drawn.
 */
package com.drasatro.duck.feature.capital

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.drasatro.duck.R
import com.drasatro.duck.base.BaseActivity2
import com.drasatro.duck.data.model.CapitalChartTableBean
import com.drasatro.duck.data.model.RTAmountWrapper
import com.drasatro.duck.feature.skin.SkinManager
import com.drasatro.duck.manager.StaticDataManager
import com.drasatro.duck.util.DuckCalcHelper
import com.drasatro.duck.util.DuckDateHelper
import com.drasatro.duck.util.TimeUtils
import com.drasatro.duck.util.add
import com.drasatro.duck.util.color
import com.drasatro.duck.util.curTime
import com.drasatro.duck.util.drawable
import com.drasatro.duck.util.formatTime
import com.drasatro.duck.util.gone
import com.drasatro.duck.util.string
import com.drasatro.duck.util.sub
import com.drasatro.duck.util.tint
import com.drasatro.duck.util.utc
import com.drasatro.duck.util.ext.filterNotHide
import com.drasatro.duck.util.ext.getCapitalList
import com.drasatro.duck.util.ext.withDefault
import com.drasatro.duck.widget.AccountTrendMarker
import com.drasatro.duck.widget.MyLineChart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.LargeValueFormatter
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.listener.OnChartValueSelectedListener

import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class CapitalChartActivity : BaseActivity2() {

    companion object {
        @JvmStatic
        fun start(context: Context, fromTotal: Boolean = false) {
            val intent = Intent(context, CapitalChartActivity::class.java)
            intent.putExtra("from_total", fromTotal)
            context.startActivity(intent)
        }
    }

    /**
     * Read lazily from the launching intent. When true, loadData uses every non-hidden capital
     * with isInAll == 1 and a start day of 1. When false, it uses the current book's capitals and
     * the configured start day.
     */
    val fromTotal by lazy { intent.getBooleanExtra("from_total", false) }

    class Adapter :
        BaseQuickAdapter<CapitalChartTableBean, BaseViewHolder>(R.layout.item_surplus_capital) {

        /**
         * Arrears are stored as a positive amount, so net assets is shown as total minus arrears.
         * For example, total 500 and arrears 200 show 300.
         */
        override fun convert(holder: BaseViewHolder, item: CapitalChartTableBean) {
            val textLevel1 = SkinManager.textLevel1()
            holder.getView<ImageView>(R.id.iv_arrow).drawable.tint(SkinManager.buttonEnter())
            holder.setText(R.id.tv_month, "${item.date.formatTime(TimeUtils.getMMFormat())}月")
                .setText(R.id.tv_net_assets, (item.totalAssets sub item.arrears).string())
                .setText(R.id.tv_arrears, item.arrears.string())
                .setVisible(R.id.line, true)
                .setText(R.id.tv_total_assets, item.totalAssets.string())
                .setTextColor(R.id.tv_month, textLevel1)
                .setTextColor(R.id.tv_arrears, textLevel1)
                .setTextColor(R.id.tv_net_assets, textLevel1)
                .setTextColor(R.id.tv_total_assets, textLevel1)
        }

    }

    private var adapter = Adapter()

    /**
     * Set in initData to thisYear * 12 + thisMonth.
     */
    var yearMonthCount = 0
    // 今年
    var thisYear = 0
    // 当前年
    var curYear = 0
    // 这个月
    var thisMonth = 0
    // 这天
    var thisDay = 0

    // 当前年的月份数据
    var curYearMonthList = arrayOf<String>()
    // 当前年的月份区间
    var curYearMonthSpanList = arrayOf<Array<String>>()

    // 原始数据：记录
    var rawData = hashMapOf<String, List<RTAmountWrapper<*>>>()

    /**
     * The shared data source for the start day, the capitals and the current book.
     */
    val dataManager = StaticDataManager.getInstance()

    private lateinit var marker: AccountTrendMarker
    /**
     * Written on the background dispatcher in loadData before processRawData first runs. It is 1
     * when fromTotal, otherwise the configured month start day.
     */
    var startDay = 1

    /**
     * Reassigned on every processRawData pass by the local add, chosen by dataset index 1, 2 or 3.
     * They are lateinit, so the tab click handlers check isInitialized before the first pass
     * finishes.
     */
    lateinit var tLineDataSet: LineDataSet
    lateinit var aLineDataSet: LineDataSet
    lateinit var nLineDataSet: LineDataSet

    override fun getLayoutId(): Int {
        return R.layout.activity_capital_statistics
    }

    /**
     * All three tab views start selected, so the first pass keeps all three series in the chart.
     */
    override fun initView() {

        findViewById<ImageView>(R.id.iv_hint).drawable.tint(SkinManager.buttonExplain())
        findViewById<ImageView>(R.id.iv_arrow_left).drawable.tint(SkinManager.buttonExplain())
        findViewById<ImageView>(R.id.iv_arrow_right).drawable.tint(SkinManager.buttonExplain())

        findViewById<TextView>(R.id.tv_net_assets).isSelected = true
        findViewById<TextView>(R.id.tv_arrears).isSelected = true
        findViewById<TextView>(R.id.tv_total_assets).isSelected = true

        initLineChart()
    }

    /**
     * curYear starts at thisYear. The arrows then move curYear, while thisYear stays the upper
     * bound shown.
     */
    override fun initData() {
        thisYear = DuckDateHelper.getLineChartThisYear(fromTotal, dataManager.startDay)
        thisMonth = DuckDateHelper.curMonth
        thisDay = DuckDateHelper.curDay
        yearMonthCount = thisYear * 12 + thisMonth
        curYear = thisYear
    }

    /**
     * processRawData is chained through invokeOnCompletion, so it runs once the loading job ends,
     * whether it finished normally or not.
     */
    override fun loadData() {
        if (!fromTotal) {
            findViewById<TextView>(R.id.tv_hint).text = "按月起始日，往月统计月末日，当月则按今日统计"
        }
        findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter

        launch(Dispatchers.Default) {
            startDay = if (fromTotal) 1 else dataManager.startDay
            // The account id list decides whose records are summed. The list order does not
            // matter, because each month's values are sums.
            val accountIdList: MutableList<String> = when {
                fromTotal -> {
                    dataManager.capitals.filterNotHide().filter { it.isInAll == 1 }.map { it.localId }.toMutableList()
                }
                else -> {
                    val book = dataManager.book
                    if (book != null) {
                        book.getCapitalList().map { it.localId }.toMutableList()
                    } else {
                        // With no book the list is empty, so rawData gets no new entries and every
                        // month sums to zero.
                        mutableListOf()
                    }
                }
            }
            // Records are keyed by account id, and a repeated id overwrites the earlier entry.
            accountIdList.forEach { accountId ->
                rawData[accountId] = DuckCalcHelper.getRealTimeRecords(accountId)
            }

        }.invokeOnCompletion {
            processRawData()
        }
    }

    private val processMutex = Mutex()

    /**
     * Rebuilds the table, the chart data and the marker days for curYear from rawData without
     * reloading records. This is why the year arrows only call this method.
     */
    private fun processRawData() {
        launch {
            processMutex.withLock {
            val now = curTime()

            // The right arrow is hidden while viewing thisYear, so the view never moves past it.
            findViewById<ImageView>(R.id.iv_arrow_right).gone(curYear == thisYear)

            // 设置时间范围
            val year = curYear
            findViewById<TextView>(R.id.tv_year).text = "${year}年"
            // Holds the year's first and last dates for the chosen start day, shown as a
            // slash-formatted range.
            val dateSpan = withDefault {
                DuckDateHelper.getYearLimit(year, startDay)
            }
            findViewById<TextView>(R.id.tv_date_span).text = "${dateSpan[0].formatTime(TimeUtils.getSlashYearMonthDayFormat())}-${dateSpan[1].formatTime(TimeUtils.getSlashYearMonthDayFormat())}"
            
            // 余额序列
            val netPoints = arrayListOf<Float>()
            val arrearsPoints = arrayListOf<Float>()
            val totalPoints = arrayListOf<Float>()

            val tableData = withDefault {
                // 设置数据
                curYearMonthList = DuckDateHelper.getYearAllMonth(year, startDay)
                curYearMonthSpanList = DuckDateHelper.getYearAllMonthLimit(year, startDay)
                val mutableList = mutableListOf<CapitalChartTableBean>()
                // 本月、本年的时候，取到现在为止，不可能看到以后的走势
                curYearMonthSpanList = curYearMonthSpanList.filter {
                    // Compares the first eight characters of each span start with those of curTime
                    // as strings. It keeps spans whose start prefix is not later than now's.
                    it[0].substring(0, 8) <= now.substring(0, 8)
                }.toTypedArray()
                // 只有一个月的数据时，补上上一年的12月
                if (curYearMonthSpanList.size == 1) {
                    // For example, if only January of the year is left, the list becomes [December
                    // of year - 1, January], so the chart has two points.
                    val lastYearLastMonthSpan = DuckDateHelper.getMonthLimit(year - 1, 12, startDay)
                    curYearMonthSpanList = arrayListOf<Array<String>>().apply {
                        add(lastYearLastMonthSpan)
                        add(curYearMonthSpanList[0])
                    }.toTypedArray()
                }

                // 提供给marker刷新数据使用
                val result = mutableListOf<String>()
                // Each span's position here becomes its x index in the chart, its entry in result
                // for the marker, and its label in the x-axis formatter.
                curYearMonthSpanList.forEach {
                    // 某月的第一天为标记数据
                    result.add(it[0])

                    // 计算限定区间内、所有账户的总资产和欠款
                    var totalAssets = 0.0
                    var arrears = 0.0
                    // For every account, the amount at the span end (it[1] converted with utc) is
                    // added to totalAssets when positive. Otherwise its absolute value is added to
                    // arrears. For example, accounts at 300, -120 and 0 give total 300, arrears
                    // 120 and net 180.
                    rawData.entries.forEach { entry ->
                        DuckCalcHelper.getTimeNodeRealTimeAmount(
                            it[1].utc(),
                            entry.value
                        )
                            .run {
                                if (this > 0) {
                                    totalAssets = totalAssets add this
                                } else {
                                    arrears = arrears add abs(this)
                                }
                            }
                    }

                    netPoints.add((totalAssets sub arrears).toFloat())
                    totalPoints.add(totalAssets.toFloat())
                    arrearsPoints.add(arrears.toFloat())

                    val data = CapitalChartTableBean()
                    data.totalAssets = totalAssets
                    data.arrears = arrears
                    data.date = it[0]
                    data.dateSpan = it
                    mutableList.add(data)
                }
                // The marker gets the span starts in the same order as the x indexes.
                marker.setAllDays(result.toTypedArray())
                mutableList
            }

            // 列表排序：最近 -> 更早
            adapter.setNewInstance(tableData.reversed().toMutableList())

            // 折线图数据：旧->新
            val lineData = LineData()

            // Sentinels that the local add pulls toward the real extremes of all three series
            // combined.
            var maxY = -1E9f
            var minY = 1E9f
            // Builds one dataset with x = point index and stores datasetIndex as the entry data.
            // It then records the dataset in the matching field and appends it to lineData.
            fun add(datasetIndex: Int, numbers: List<Float>, lineColor: Int, fillColor: Int) {
                val lineEntries = ArrayList<Entry>()
                numbers.forEachIndexed { index, v ->
                    maxY = max(maxY, v)
                    minY = min(minY, v)
                    lineEntries.add(Entry(index.toFloat(), v, datasetIndex))
                }
                val lineDataSet = LineDataSet(lineEntries, "")
                lineDataSet.color = lineColor
                lineDataSet.lineWidth = 1.33f
                lineDataSet.highlightLineWidth = 1.33f
                lineDataSet.setDrawHorizontalHighlightIndicator(false)
                lineDataSet.highLightColor = color(R.color.black_666666)
                lineDataSet.setHighLightCircleColor(lineDataSet.color)
                lineDataSet.setDrawCircles(false)
                lineDataSet.mode = LineDataSet.Mode.LINEAR
                lineDataSet.fillDrawable = drawable(R.drawable.shape_white)
                    ?.also { it.tint(fillColor) }
                lineDataSet.setDrawFilled(true)

                // Index 1 is total assets, 2 is arrears, and any other index is net. This matches
                // the three calls below.
                when (datasetIndex) {
                    1 -> {
                        tLineDataSet = lineDataSet
                    }
                    2 -> {
                        aLineDataSet = lineDataSet
                    }
                    else -> {
                        nLineDataSet = lineDataSet
                    }
                }

                lineData.addDataSet(lineDataSet)
            }

            // 总资产
            add(1, totalPoints, color(R.color.yellow_FFCA00), color(R.color.yellow_29FFCA00))
            // 欠款
            add(2, arrearsPoints, color(R.color.red_FF8266), color(R.color.red_29FF8266))
            // 余额
            add(3, netPoints, color(R.color.blue_6186FF), color(R.color.blue_296186FF))
            // The minimum is never above 0, so the zero line stays in range. If every value is 0
            // or more, the maximum is at least 1 so the axis has a span. For example, all zeros
            // give 0 to 1, while a low of -50 with a high of -10 gives -50 to 0.
            findViewById<MyLineChart>(R.id.line_chart).axisLeft.axisMinimum = min(minY, 0f)
            if (findViewById<MyLineChart>(R.id.line_chart).axisLeft.axisMinimum == 0f) {
                findViewById<MyLineChart>(R.id.line_chart).axisLeft.axisMaximum = max(maxY, 1f)
            } else {
                findViewById<MyLineChart>(R.id.line_chart).axisLeft.axisMaximum = max(maxY, 0f)
            }
            // One x label per month point, not forced to even spacing.
            findViewById<MyLineChart>(R.id.line_chart).xAxis.setLabelCount(arrearsPoints.size, false)
            // The chart now holds all three new datasets, so the lines below remove any whose tab
            // is deselected.
            findViewById<MyLineChart>(R.id.line_chart).data = lineData

            if (!findViewById<TextView>(R.id.tv_total_assets).isSelected) {
                findViewById<MyLineChart>(R.id.line_chart).lineData.removeDataSet(tLineDataSet)
            }

            if (!findViewById<TextView>(R.id.tv_net_assets).isSelected) {
                findViewById<MyLineChart>(R.id.line_chart).lineData.removeDataSet(nLineDataSet)
            }

            if (!findViewById<TextView>(R.id.tv_arrears).isSelected) {
                findViewById<MyLineChart>(R.id.line_chart).lineData.removeDataSet(aLineDataSet)
            }

            // Re-applies the highlight and redraws after the data swap.
            lineChartInvalidate()
            }
        }
    }

    /**
     * Turns off value labels on every dataset, then redraws. If a point was selected, it
     * highlights the same x and y again on dataset index 0, so the marker updates.
     */
    fun lineChartInvalidate() {
        (findViewById<MyLineChart>(R.id.line_chart).data as LineData).setDrawValues(false)
        selectedHighLight?.let {
            // 刷新marker
            findViewById<MyLineChart>(R.id.line_chart).highlightValue(it.x, it.y, 0)
        }
        findViewById<MyLineChart>(R.id.line_chart).invalidate()
    }

    /**
     * Set and cleared by the chart selection listener, and read by lineChartInvalidate.
     */
    private var selectedHighLight: Highlight? = null

    override fun initListener() {
        findViewById<MyLineChart>(R.id.line_chart).setOnChartValueSelectedListener(object : OnChartValueSelectedListener{
            override fun onValueSelected(e: Entry, h: Highlight) {
                selectedHighLight = h
                marker.refreshContent(e, h)
            }

            override fun onNothingSelected() {
                selectedHighLight = null
            }
        })

        // Going back has no lower bound here. Each click reprocesses the same rawData for the new
        // year.
        findViewById<ImageView>(R.id.iv_arrow_left).setOnClickListener {
            curYear--
            processRawData()
        }
        findViewById<ImageView>(R.id.iv_arrow_right).setOnClickListener {
            curYear++
            processRawData()
        }

        findViewById<TextView>(R.id.tv_total_assets).setOnClickListener {
            if (::tLineDataSet.isInitialized) clickTab(it, tLineDataSet)
        }

        findViewById<TextView>(R.id.tv_arrears).setOnClickListener {
            if (::aLineDataSet.isInitialized) clickTab(it, aLineDataSet)
        }

        findViewById<TextView>(R.id.tv_net_assets).setOnClickListener {
            if (::nLineDataSet.isInitialized) clickTab(it, nLineDataSet)
        }
    }

    /**
     * Toggles one series in or out of the chart. Deselecting is refused when this tab is selected
     * and only one dataset is left, so the chart never becomes empty. For example, with only net
     * showing, clicking the net tab does nothing.
     */
    private fun clickTab(it: View, dataSet: LineDataSet) {
        if (!(it.isSelected && (findViewById<MyLineChart>(R.id.line_chart).lineData.dataSetCount == 1))) {
            it.isSelected = !it.isSelected
            if (it.isSelected) {
                findViewById<MyLineChart>(R.id.line_chart).lineData.addDataSet(dataSet)
            } else {
                findViewById<MyLineChart>(R.id.line_chart).lineData.removeDataSet(dataSet)
            }
            lineChartInvalidate()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels the activity's coroutine scope, stopping pending loading and processing jobs.
        cancel()
    }

    fun initLineChart() {
        findViewById<MyLineChart>(R.id.line_chart).setExtraOffsets(15f, 35f, 15f, 0f)

        findViewById<MyLineChart>(R.id.line_chart).axisRight.isEnabled = false
        findViewById<MyLineChart>(R.id.line_chart).legend.isEnabled = false
        findViewById<MyLineChart>(R.id.line_chart).description.isEnabled = false

        // processRawData calls marker.setAllDays, so the marker must be created here before any
        // processing pass.
        marker = AccountTrendMarker(this).also {
            it.setLineChart(findViewById<MyLineChart>(R.id.line_chart))
            findViewById<MyLineChart>(R.id.line_chart).marker = it
        }


        // 禁止缩放
        findViewById<MyLineChart>(R.id.line_chart).setScaleEnabled(false)
        findViewById<MyLineChart>(R.id.line_chart).setNoDataText("")
        findViewById<MyLineChart>(R.id.line_chart).animateXY(600, 600)


        // X轴
        findViewById<MyLineChart>(R.id.line_chart).xAxis.apply {
            this.axisLineColor = resources.getColor(R.color.transparent)
            this.textSize = 11f
            this.textColor = SkinManager.textLevel8()
            this.position = XAxis.XAxisPosition.BOTTOM
            this.setDrawGridLines(false)
            // 自定义x轴显示内容
            this.valueFormatter = object : LargeValueFormatter() {
                // Maps an x index to the month of that span's start, and returns an empty string
                // outside the range. It reads curYearMonthSpanList at draw time, so the labels
                // follow the last processed year.
                override fun getFormattedValue(value: Float): String {
                    val index = value.toInt()
                    val spans = curYearMonthSpanList
                    return if (index in spans.indices) {
                        TimeUtils.format(spans[index][0], TimeUtils.getMMFormat())
                    } else {
                        ""
                    }
                }
            }
        }

        // Y轴
        findViewById<MyLineChart>(R.id.line_chart).axisLeft.apply {
            // Four evenly spaced grid lines without labels, plus a highlighted zero line.
            this.setLabelCount(4, true)
            this.setDrawLabels(false)
            this.setDrawZeroLine(true)
            this.gridLineWidth = 0.33f
            this.gridColor = SkinManager.bgBase()
            this.zeroLineColor = color(R.color.blue_C4D2FF)
            this.zeroLineWidth = 1f
        }

    }
}
