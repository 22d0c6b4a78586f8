/*
 * Shows one statistics tab of bill data: a line chart, a pie chart of category amounts and a row
 * of count, average, fee, interest and refund figures. All of these sit in a header view above the
 * category ratio list of a RecyclerView. newInstance stores the date mode and index in the
 * arguments, and loadData reads them, sets the labels, attaches the adapter and calls
 * processRawData, which EventBus events also call. initView must run before loadData and
 * initListener because it assigns the lateinit views they use. Taps on the marker, on list rows
 * and on the figures open BillList2Activity with a list type code, a date span and an attr value.
 */
package com.drasatro.duck.feature.chart

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.Group
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView

import com.drasatro.duck.R
import com.drasatro.duck.base.BaseFragment
import com.drasatro.duck.base.mvp.BaseContract
import com.drasatro.duck.event.Event
import com.drasatro.duck.feature.bill.BillList2Activity
import com.drasatro.duck.helper.CategoryDBHelper
import com.drasatro.duck.manager.StaticDataManager
import com.drasatro.duck.util.daySpan
import com.drasatro.duck.util.DuckUtils
import com.drasatro.duck.util.TimeUtils
import com.drasatro.duck.util.UI
import com.drasatro.duck.util.UMUtils
import com.drasatro.duck.util.ext.hasFlags
import com.drasatro.duck.util.ext.isOpenSecondary
import com.drasatro.duck.util.color
import com.drasatro.duck.util.drawable
import com.drasatro.duck.util.dp
import com.drasatro.duck.util.gone
import com.drasatro.duck.util.hex2Color
import com.drasatro.duck.util.invisible
import com.drasatro.duck.util.pxToDp
import com.drasatro.duck.util.screenHeight
import com.drasatro.duck.util.screenWidth
import com.drasatro.duck.util.string
import com.drasatro.duck.util.toast
import com.drasatro.duck.widget.LineChartMarker
import com.drasatro.duck.widget.MyLineChart
import com.drasatro.duck.widget.MyPieChart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.github.mikephil.charting.formatter.LargeValueFormatter
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.listener.OnChartValueSelectedListener

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The MainScope delegation makes the fragment itself a main-thread coroutine scope, which
 * onDestroyView cancels.
 */
class ChartIEFragment : BaseFragment<BaseContract.Presenter>(), CoroutineScope by MainScope() {

    /**
     * A value of 2 is also handled: refreshCountAmount hides every figure row except the count,
     * and loadPieChartData skips the pie.
     */
    var index = 0 // 0 支出、1 收入
    /**
     * 0 makes the x-axis and marker work per day; 2 gives the count list the fixed title "自定义".
     * Other values label the x-axis with months.
     */
    var dateIndex = 0

    /**
     * The header is inflated in initView and added to the adapter, so all the views below are
     * found in it, not in the fragment layout.
     */
    lateinit var header: View

    lateinit var groupLineChart: Group
    lateinit var lineChart: MyLineChart
    lateinit var pieChart: MyPieChart

    lateinit var tvCountAnchor: TextView
    lateinit var llPieSwitch: LinearLayout
    lateinit var tvPieSwitch: TextView

    lateinit var tvCountValue: TextView
    lateinit var tvAveAnchor: TextView
    lateinit var tvAveValue: TextView
    lateinit var tvCategoryName: TextView
    lateinit var tvCategoryAmount: TextView

    lateinit var emptyPie: View

    lateinit var tvFeeAnchor: TextView
    lateinit var tvFeeValue: TextView
    lateinit var tvDiviValue: TextView
    lateinit var tvDiviAnchor: TextView
    lateinit var tvRefundAnchor: TextView
    lateinit var tvRefundValue: TextView

    lateinit var llCount: LinearLayout
    lateinit var llFee: LinearLayout
    lateinit var llAve: LinearLayout
    lateinit var llDivi: LinearLayout
    lateinit var llRefund: LinearLayout

    /**
     * One marker is shared by the line chart, the x-axis formatter (through allDays) and the
     * marker click handler, and loadData sets its type from dateIndex.
     */
    val marker by lazy { LineChartMarker(_mActivity) }
    /**
     * The adapter's pieType is kept equal to this fragment's pieType, and its sumAmount feeds the
     * pie's total text.
     */
    val adapter by lazy { RatioRVAdapter() }

    private var pieType = 0 // 0 大类、1 小类
    /**
     * It starts true, so the first line data load highlights x = 0. It turns false only when the
     * user deselects the line chart.
     */
    private var highLightSelected = true
    /**
     * While true, refreshPieSomeUIByUser leaves the switch and the category name alone, so a user
     * refresh can't hide the selected slice's name.
     */
    private var pieHighLightSelected = false
    /**
     * This is the last selected x. loadLineChartData clamps it to the last entry so a shorter data
     * set still gets a highlight.
     */
    private var highLightX = 0f
    private var autoSelectHighLight = false
    lateinit var footerEmptyHeightView: View
    lateinit var footerEmpty: View
    val dataManager = StaticDataManager.getInstance()

    companion object {
        // loadData reads these argument keys back. A missing key reads as 0, so the default is the
        // first index and dateIndex 0.
        fun newInstance(dateIndex: Int, index: Int): ChartIEFragment {
            val args = Bundle()
            args.putInt("index", index)
            args.putInt("date_index", dateIndex)
            val fragment = ChartIEFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun getLayoutRes(): Int = R.layout.fragment_recyclerview

    override fun isRegisterEventBus(): Boolean = true

    /**
     * Sets the figure rows. A row with a zero amount is hidden, and the average is sum divided by
     * count.
     */
    @SuppressLint("SetTextI18n")
    private fun refreshCountAmount(
        billSize: Int,
        count: Int,
        feeAmount: Double,
        diviAmount: Double,
        refundAmount: Double,
        sumAmount: Double
    ) {
        llAve.gone(index == 2)
        llFee.gone(index == 2 || feeAmount == 0.0)
        llDivi.gone(index == 2 || diviAmount == 0.0)
        // The refund row is shown only when index is 1 and the refund is non-zero.
        llRefund.gone(index == 0 || index == 2 || refundAmount == 0.0)

        tvCountValue.text = billSize.toString()
        // This is Double division, so a count of 0 gives Infinity, or NaN when sumAmount is also
        // 0, instead of throwing.
        tvAveValue.text = (sumAmount / count).string()
        // The tag keeps the division as text, for example "<sum>/30=<average>". The llAve click
        // handler toasts it.
        tvAveValue.tag = "${sumAmount.string()}/${count}=${tvAveValue.text}"
        tvFeeValue.text = feeAmount.string()
        tvDiviValue.text = diviAmount.string()
        tvRefundValue.text = refundAmount.string()
    }

    /**
     * Inflates the header and the footers, sizes the empty footer, then configures both charts.
     * The pie switch is set to match the user state last.
     */
    override fun initView() {
        header =
            LayoutInflater.from(_mActivity)
                .inflate(
                    R.layout.item_header_statistics_ie, null, false
                )
        groupLineChart = header.findViewById(R.id.group_line_chart)
        lineChart = header.findViewById(R.id.line_chart)
        pieChart = header.findViewById(R.id.pie_chart)

        tvCountAnchor = header.findViewById(R.id.tv_count_anchor)
        llPieSwitch = header.findViewById(R.id.ll_pie_switch)
        tvPieSwitch = header.findViewById(R.id.tv_pie_switch)
        tvCountValue = header.findViewById(R.id.tv_count_value)
        tvAveAnchor = header.findViewById(R.id.tv_ave_anchor)
        tvAveValue = header.findViewById(R.id.tv_ave_value)
        tvCategoryName = header.findViewById(R.id.tv_category_name)
        tvCategoryAmount = header.findViewById(R.id.tv_category_amount)
        emptyPie = header.findViewById(R.id.ll_pie_empty)
        tvFeeAnchor = header.findViewById(R.id.tv_fee_anchor)
        tvFeeValue = header.findViewById(R.id.tv_fee_value)
        tvDiviValue = header.findViewById(R.id.tv_divi_value)
        tvDiviAnchor = header.findViewById(R.id.tv_divi_anchor)
        tvRefundAnchor = header.findViewById(R.id.tv_refund_anchor)
        tvRefundValue = header.findViewById(R.id.tv_refund_value)

        llCount = header.findViewById(R.id.ll_count)
        llFee = header.findViewById(R.id.ll_fee)
        llAve = header.findViewById(R.id.ll_ave)
        llDivi = header.findViewById(R.id.ll_divi)
        llRefund = header.findViewById(R.id.ll_refund)

        // The header stays hidden after this.
        header.gone(true)
        // 设置 RV
        adapter.addHeaderView(header)
        val emptyLayout =
            LayoutInflater.from(_mActivity)
                .inflate(
                    R.layout.item_empty_statistics, null, false
                )
        footerEmptyHeightView = emptyLayout.findViewById<LinearLayout>(R.id.ll_container)
        // The empty footer gets the screen height minus the navigation bar, a width-based part,
        // the status bar and 91dp. For example, 2000 − (100 + 1000·0.43980557 + 60 + 273) = 1127.2
        // becomes 1127 px after toInt.
        footerEmptyHeightView.layoutParams.height =
            (screenHeight - (UI.getNavigationBarHeight(emptyLayout.context) + screenWidth * 0.43980557f + UI.getStatusHeight(
                emptyLayout.context
            ) + 91.dp)).toInt()
        footerEmpty = emptyLayout
        adapter.addFooterView(emptyLayout)

        // This footer is added after the empty footer, so it appears below it.
        adapter.addFooterView(
            LayoutInflater.from(_mActivity)
                .inflate(
                    R.layout.item_footer_statistics, null, false
                )
        )
        // requireView means this runs only once the fragment view exists.
        requireView().findViewById<RecyclerView>(R.id.recycler_view)
            .setBackgroundColor(R.color.background.color())
        initPieChart()
        initLineChart()

        refreshPieSomeUIByUser()

    }

    /**
     * isRegisterEventBus returns true, so the base class can register this handler.
     * ThreadMode.MAIN lets it touch views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: Event) {
        when (event.type) {
            Event.TYPE_REFRESH_STATISTICS -> {
                processRawData()

            }

            // If the secondary category option is off while the switch is showing, pieType goes
            // back to 0 first. Otherwise the pie would stay in subcategory mode after the call
            // below hides the switch.
            Event.TYPE_REFRESH_USER -> {
                if (!isOpenSecondary() && llPieSwitch.isVisible) {
                    pieType = 0
                    adapter.pieType = pieType
                    // The switch text names the mode a tap switches to, not the current one.
                    tvPieSwitch.text = "小类"
                    processRawData()
                }

                refreshPieSomeUIByUser()
            }
            Event.TYPE_DISPATCH_MAIN_DATA -> {
                // This event type reloads only when hasFlags accepts the book, bill and category flags.
                val multiEvent = event.flags.hasFlags(Event.FLAG_DISPATCH_BOOK, Event.FLAG_DISPATCH_BILL, Event.FLAG_DISPATCH_CATEGORY)
                if (multiEvent) {
                    processRawData()
                }
            }

            Event.TYPE_DISPATCH_T_DATA -> {
                processRawData()
            }
        }
    }

    /**
     * Uses the views from initView, so it fails with an uninitialized lateinit error if it runs
     * before initView.
     */
    @SuppressLint("SetTextI18n")
    override fun loadData() {
        arguments?.run {
            dateIndex = getInt("date_index")
            index = getInt("index")
            // The marker's type follows dateIndex, so its content and click span match the date
            // mode.
            marker.setType(dateIndex)
        }

        when (index) {
            0 -> {
                tvCountAnchor.text = "支出笔数"
                tvAveAnchor.text = "日均支出"
                tvDiviAnchor.text = "利息支出"
            }
            1 -> {
                tvCountAnchor.text = "收入笔数"
                tvAveAnchor.text = "日均收入"
                tvDiviAnchor.text = "利息收入"
            }
        }

        // The adapter is attached here rather than in initView, after the anchor labels are set
        // for the index.
        requireView().findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
        processRawData()
    }

    /**
     * Shows either the category switch (secondary option on) or the category name (off). Nothing
     * changes while a slice is highlighted.
     */
    private fun refreshPieSomeUIByUser() {
        // 高亮态下不能动这个
        if (pieHighLightSelected) {
            return
        }
        if (isOpenSecondary()) {
            llPieSwitch.gone(false)
            tvCategoryName.gone(true)
        } else {
            llPieSwitch.gone(true)
            tvCategoryName.gone(false)
        }
    }


    override fun initListener() {
        // This only reports an analytics event. Point selection is handled by the value listener
        // below.
        lineChart.setOnClickListener {
            UMUtils.onEvent("chart_trend", UMUtils.getStatisticsTypeName(dateIndex))
        }

        lineChart.setOnChartValueSelectedListener(object : OnChartValueSelectedListener {
            override fun onValueSelected(e: Entry, h: Highlight?) {
                highLightSelected = true
                // The x is saved so that loadLineChartData can select the same point again after
                // new data arrives.
                highLightX = e.x
                marker.refreshContent(e, h)
            }

            override fun onNothingSelected() {
                highLightSelected = false
            }
        })

        // Selecting a slice shows its amount and its category name in the category color.
        // Deselecting restores the total text.
        pieChart.setOnChartValueSelectedListener(object : OnChartValueSelectedListener {
            override fun onValueSelected(e: Entry, h: Highlight) {
                pieHighLightSelected = true
                e as PieEntry
                tvCategoryAmount.text = e.value.toDouble().string()
                // The label holds the category id before the first "#DUCK#". If queryById returns
                // null, only the amount changes.
                CategoryDBHelper.queryById(e.label.split("#DUCK#")[0])?.run {
                    tvCategoryName.text = this.name
                    tvCategoryName.setTextColor(this.colorHex.hex2Color())
                    // With the secondary option on, the name takes the switch's place while the
                    // slice is selected, and onNothingSelected swaps them back.
                    if (isOpenSecondary()) {
                        tvCategoryName.gone(false)
                        llPieSwitch.gone(true)
                    }
                }
            }

            override fun onNothingSelected() {
                pieHighLightSelected = false
                if (isOpenSecondary()) {
                    tvCategoryName.gone(true)
                    llPieSwitch.gone(false)
                }

                // resetCategoryText uses adapter.sumAmount, so it shows the total held by the
                // adapter at this moment.
                resetCategoryText()
            }
        })

        llPieSwitch.setOnClickListener {
            // Toggles between 0 and 1 and keeps the adapter in step before processRawData runs.
            // The analytics event is sent only when switching to 1.
            pieType = if (pieType == 0) 1 else 0
            adapter.pieType = pieType
            tvPieSwitch.text = if (pieType == 0) "小类" else {
                UMUtils.onEvent("chart_class_child")
                "大类"
            }
            processRawData()
        }

        marker.setOnMarker2ClickListener {
            // dateIndex 0 uses the day span of the clicked value with a year-month-day title. Any
            // other mode uses the month limits from getMonthLimit with a year-month title.
            val (monthLimits, tvRightText) =
                if (dateIndex == 0) {
                    // 日点击
                    val (start, end) = it.daySpan()
                    ((arrayOf(start, end)) to TimeUtils.format(start, TimeUtils.getCHYearMonthDayFormat()))
                } else {
                    val monthLimit =
                        DuckUtils.getMonthLimit(it, startDay)
                    ((monthLimit) to TimeUtils.format(monthLimit[0], TimeUtils.getCHYearMonthFormat()))
                }

            UMUtils.onEvent("chart_trend_detail", UMUtils.getStatisticsTypeName(dateIndex))

            // List type 1 with attr 1 for index 0 and 2 otherwise, filtered to the chosen span.
            BillList2Activity.start(
                _mActivity,
                1,
                monthLimits,
                attr = if (index == 0) 1 else 2,
                title = tvRightText
            )
        }

        // Row taps and child taps open the same list: type 2 for main categories, 3 for
        // subcategories, attr index + 1 and the current date span.
        adapter.setOnItemClickListener { _, _, position ->
            UMUtils.onEvent("chart_classify_detail", UMUtils.getStatisticsTypeName(dateIndex))
            val item = adapter.getItem(position)
            BillList2Activity.start(
                _mActivity,
                if (pieType == 0) 2 else 3,
                dataManager.getDateSpan(dateIndex),
                item.category.localId,
                attr = index + 1,
                title = item.category.name
            )
        }

        adapter.itemChildClickListener = {
            UMUtils.onEvent("chart_classify_detail", UMUtils.getStatisticsTypeName(dateIndex))
            BillList2Activity.start(
                _mActivity,
                if (pieType == 0) 2 else 3,
                dataManager.getDateSpan(dateIndex),
                it.category.localId,
                attr = index + 1,
                title = it.category.name
            )
        }

        // Opens list type 4 for the whole span. The title comes from the parent fragment's
        // tv_top_period text, or "" if that view is missing, except in custom mode.
        llCount.setOnClickListener {
            UMUtils.onEvent("chart_data", tvCountAnchor.text.toString())
            BillList2Activity.start(
                _mActivity,
                4,
                dataManager.getDateSpan(dateIndex),
                attr = if (index == 0) 1 else 2,
                title = if (dateIndex == 2) {
                    "自定义"
                } else {
                    parentFragment?.view?.findViewById<TextView>(R.id.tv_top_period)?.text?.toString()
                        ?: ""
                }
            )
        }

        llAve.setOnClickListener {
            UMUtils.onEvent("chart_data", tvAveAnchor.text.toString())
            (tvAveValue.tag as? String)?.run {
                toast { this }
            }
        }

        // Opens list type 5. Unlike the other figure rows, it passes no attr.
        llFee.setOnClickListener {
            UMUtils.onEvent("chart_data", tvFeeAnchor.text.toString())
            BillList2Activity.start(
                _mActivity,
                5,
                dataManager.getDateSpan(dateIndex),
                title = "手续费"
            )
        }

        // Opens list type 6, with the attr and the title chosen by income or expense.
        llDivi.setOnClickListener {
            UMUtils.onEvent("chart_data", tvDiviAnchor.text.toString())
            BillList2Activity.start(
                _mActivity,
                6,
                dataManager.getDateSpan(dateIndex),
                attr = if (index == 0) 1 else 2,
                title = if (index == 0) "利息支出" else "利息收入"
            )
        }
    }


    fun processRawData2() {
    }

    fun processRawData() {

    }

    /**
     * Resets the pie text to the total for the current index. Any index other than 0 gets the
     * income wording.
     */
    private fun resetCategoryText() {
        tvCategoryName.text = if (index == 0) "总支出" else "总收入"
        tvCategoryName.setTextColor(R.color.gray_CCCCCC.color())
        tvCategoryAmount.text = adapter.sumAmount.string()
    }

    /**
     * Sets the y maximum to max, builds a filled linear data set and, when a highlight is kept,
     * selects the clamped highLightX. Entries must not be empty while highLightSelected is true,
     * because the clamp then gives −1.
     */
    private fun loadLineChartData(entries: List<Entry>, max: Float) {
        kotlin.run {

            lineChart.axisLeft.axisMaximum = max
            // One label slot is set per entry, and the x formatter decides which of them get text.
            lineChart.xAxis.setLabelCount(entries.size, false)
            val set = LineDataSet(entries, "").apply {
                this.color = R.color.yellow_FFD54F.color()
                this.lineWidth = 1.5f
                this.highlightLineWidth = 1.5f
                this.setDrawHorizontalHighlightIndicator(false)
                this.highLightColor = R.color.blue_6186FF.color()
                this.circleHoleRadius = 1.5f
                this.circleRadius = 3f
                this.setCircleColor(R.color.yellow_FFD54F.color())
                this.mode = LineDataSet.Mode.LINEAR
                this.fillDrawable = R.drawable.shape_line_chart_fill.drawable()
                this.setDrawFilled(true)
            }

            val data = LineData(set)
            data.setDrawValues(false)
            lineChart.data = data
            if (highLightSelected) {
                // For example, with highLightX 30 and 12 entries it becomes 11, so entries[11] is
                // read instead of going past the end.
                if (highLightX > entries.size - 1f) {
                    highLightX = entries.size - 1f
                }
                autoSelectHighLight = true
                // highLightX is a Float, so toInt truncates it to pick the entry whose y is
                // highlighted in data set 0.
                lineChart.highlightValue(highLightX, entries[highLightX.toInt()].y, 0)
            }
            lineChart.invalidate()
        }
    }

    /**
     * Replaces the pie data with one slice per entry in the colors given. colorList is expected to
     * match pieEntries in order.
     */
    private fun loadPieChartData(colorList: List<Int>, pieEntries: List<PieEntry>) {
        if (index != 2) {
            // The old highlight is cleared before new entries replace the data, so a stale slice
            // index isn't applied to them.
            pieChart.highlightValue(null)
            val pieDataSet = PieDataSet(pieEntries, "")
            pieDataSet.colors = colorList
            pieDataSet.sliceSpace = 1f
            pieDataSet.valueTextColor = R.color.black_444444.color()
            pieDataSet.valueTextSize = 10f
            pieDataSet.isUsingSliceColorAsValueLineColor = true
            pieDataSet.xValuePosition = PieDataSet.ValuePosition.OUTSIDE_SLICE
            pieDataSet.yValuePosition = PieDataSet.ValuePosition.OUTSIDE_SLICE
            pieChart.data = PieData(pieDataSet).apply { setDrawValues(true) }
            // The empty placeholder is hidden when there are entries and shown when the list is
            // empty.
            emptyPie.invisible(pieEntries.isNotEmpty())
            pieChart.invalidate()
        }

    }


    // <editor-fold desc="生命周期">

    override fun onDestroyView() {
        super.onDestroyView()
        // cancel() cancels the MainScope and every coroutine started in it when the view goes
        // away.
        cancel()
    }

    // </editor-fold>
    // <editor-fold desc="初始化控件属性">
    private fun initPieChart() {
        // 隐藏 legend
        pieChart.legend.isEnabled = false
        pieChart.description.isEnabled = false
        pieChart.setDrawCenterText(false)
        pieChart.setTransparentCircleAlpha(1)
        // The offset comes from the screen width minus 36dp, scaled by a constant. For example,
        // with a width of 1080 px and 36dp = 108 px, it is 972·0.06198283 ≈ 60.2 px, converted to
        // dp because setExtraOffsets takes dp.
        val extra = (screenWidth - 36.dp) * 0.06198283f
        pieChart.setExtraOffsets(0f, extra.pxToDp(), 0f, extra.pxToDp())
    }

    private fun initLineChart() {
        with(lineChart) {
            // The top offset is larger than the others.
            setExtraOffsets(5f, 52f, 15f, 5f)
            // 禁用 Y 轴右侧
            axisRight.isEnabled = false
            // 隐藏 legend
            legend.isEnabled = false
            description.isEnabled = false
            // 不进行缩放
            setScaleEnabled(false)
            // An empty no-data text keeps the chart blank until data is set.
            setNoDataText("")
            // 标记视图
            marker = this@ChartIEFragment.marker
            xAxis.apply {
                axisLineColor = R.color.transparent.color()
                textSize = 11f
                textColor = R.color.gray_CCCCCC.color()
                position = XAxis.XAxisPosition.BOTTOM
                setDrawGridLines(false)
                // Labels come from marker.allDays by index. An index past its end, or a null list,
                // gives "".
                valueFormatter = object : LargeValueFormatter() {
                    override fun getFormattedValue(value: Float): String {
                        val currentX = value.toInt()
                        return this@ChartIEFragment.marker.allDays?.run {
                            if (currentX <= size - 1) {
                                if (this@ChartIEFragment.dateIndex == 0) {
                                    // In day mode every fifth index and the last index get a day
                                    // label. For example, with 31 entries that is 0, 5, …, 30.
                                    if (currentX % 5 == 0 || currentX == size - 1) {
                                        TimeUtils.format(this[currentX], TimeUtils.getddFormat())
                                    } else {
                                        ""
                                    }
                                } else {
                                    // Outside day mode only indexes 0, 2, 5, 8 and 11 get a month
                                    // label.
                                    if (currentX == 0 || currentX == 2 || currentX == 5 || currentX == 8 || currentX == 11) {
                                        TimeUtils.format(this[currentX], TimeUtils.getMMFormat())
                                    } else {
                                        ""
                                    }
                                }
                            } else {
                                ""
                            }
                        } ?: ""
                    }
                }
            }

            axisLeft.apply {
                axisMinimum = 0f
                // Exactly four labels, with 0 as the minimum and the maximum set in
                // loadLineChartData.
                setLabelCount(4, true)
                textSize = 11f
                textColor = R.color.gray_CCCCCC.color()
                setDrawZeroLine(true)
                gridLineWidth = 0.33f
                gridColor = R.color.background.color()
                zeroLineColor = R.color.blue_C4D2FF.color()
                zeroLineWidth = 1f
                valueFormatter = object : LargeValueFormatter() {
                    override fun getFormattedValue(value: Float): String {
                        // Values up to ±999 print as integers, up to ±999999 in k, and beyond that
                        // in m, truncated. For example, 1999 gives "1k" and 2500000 gives "2m".
                        return when (value) {
                            in -999f..999f -> value.toInt().toString()
                            in -999999f..999999f -> "${(value / 1000).toInt()}k"
                            else -> "${(value / 1000000).toInt()}m"
                        }
                    }
                }
            }

        }
    }
    // </editor-fold>
}
