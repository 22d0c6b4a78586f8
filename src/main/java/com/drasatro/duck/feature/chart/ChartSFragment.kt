/*
 * Shows one statistics view as a list whose header holds a total-count panel and a line chart, and
 * whose footers are a filler view and a closing view. The date type comes in through the fragment
 * arguments; loadData reads it, attaches the adapter and calls processRawData, which events also
 * call again. The chart's highlight state lives in fields that the selection listener writes and
 * loadLineChartData reads, so the picked point stays in place across reloads. Taps on list rows,
 * the chart marker and the count panel all open BillList2Activity for a time span.
 */
package com.drasatro.duck.feature.chart

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.drasatro.duck.R
import com.drasatro.duck.base.BaseFragment
import com.drasatro.duck.base.mvp.BaseContract
import com.drasatro.duck.event.Event
import com.drasatro.duck.feature.bill.BillList2Activity
import com.drasatro.duck.feature.chart2.SurplusRVAdapter
import com.drasatro.duck.manager.StaticDataManager
import com.drasatro.duck.util.DuckUtils
import com.drasatro.duck.util.TLog
import com.drasatro.duck.util.TimeUtils
import com.drasatro.duck.util.UI
import com.drasatro.duck.util.UMUtils
import com.drasatro.duck.util.color
import com.drasatro.duck.util.daySpan
import com.drasatro.duck.util.drawable
import com.drasatro.duck.util.getDp
import com.drasatro.duck.util.screenHeight
import com.drasatro.duck.util.screenWidth
import com.drasatro.duck.util.ext.hasFlags
import com.drasatro.duck.widget.LineChartMarker
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.LargeValueFormatter
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ChartSFragment : BaseFragment<BaseContract.Presenter>(), CoroutineScope by MainScope() {

	companion object {
		/**
		 * Passes the date type through arguments so loadData can read it once the view exists; 0
		 * selects the per-day formats below.
		 */
		fun newInstance(dateIndex: Int): ChartSFragment {
			val fragment = ChartSFragment()
			val args = Bundle()
			args.putInt("date_index", dateIndex)
			fragment.arguments = args
			return fragment
		}
	}

	lateinit var header: View
	lateinit var lineChart: LineChart
	lateinit var tvCountValue: TextView
	lateinit var viewCount: View
	lateinit var footerEmptyHeightView: View
	lateinit var footerEmpty: View

	val adapter: SurplusRVAdapter by lazy {
		SurplusRVAdapter()
	}

	val marker: LineChartMarker by lazy {
		LineChartMarker(_mActivity)
	}

	val dataManager = StaticDataManager.getInstance()

	var dateIndex = 0 // 日期类型，默认日统计

	/**
	 * Starts true, so the first chart load highlights the point at highLightX, which is 0.
	 */
	private var highLightSelected = true

	private var autoSelectHighLight = false

	private var highLightX = 0f

	override fun initView() {
		header = LayoutInflater.from(_mActivity).inflate(R.layout.item_header_statistics_surplus, null, false)
		tvCountValue = header.findViewById(R.id.tv_count_value)
		lineChart = header.findViewById(R.id.line_chart)
		viewCount = header.findViewById(R.id.panel_1)

		adapter.addHeaderView(header)

		val view = LayoutInflater.from(_mActivity).inflate(R.layout.item_empty_statistics, null, false)
		footerEmptyHeightView = view.findViewById(R.id.ll_container)
		// The filler height is the screen height minus the nav bar, a width-based header share,
		// the status bar and 91dp. For example, with height 2000, nav 100, width 1000 (giving
		// 439.8), status 60 and 91dp as 273, it is 2000 − 872.8 = 1127.2, truncated to 1127.
		footerEmptyHeightView.layoutParams.height = (screenHeight - (UI.getNavigationBarHeight(view.context) + screenWidth * 0.43980557f + UI.getStatusHeight(view.context) + 91.getDp())).toInt()
		footerEmpty = view
		adapter.addFooterView(footerEmpty)

		adapter.addFooterView(LayoutInflater.from(_mActivity).inflate(R.layout.item_footer_statistics, null, false))

		// view!! throws unless the fragment view already exists when initView runs.
		val recyclerView = this@ChartSFragment.view!!.findViewById<RecyclerView>(R.id.recycler_view)
		recyclerView.setBackgroundColor(color(R.color.background))

		initLineChart()
	}

	override fun getLayoutRes(): Int {
		return R.layout.fragment_recyclerview
	}

	override fun isRegisterEventBus(): Boolean {
		return true
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	fun onEvent(event: Event) {
		when (event.type) {
			Event.TYPE_REFRESH_STATISTICS -> processRawData()
			Event.TYPE_DISPATCH_MAIN_DATA -> {
				// It reloads only when hasFlags accepts the book, bill and category flags.
				if (event.flags.hasFlags(Event.FLAG_DISPATCH_BOOK, Event.FLAG_DISPATCH_BILL, Event.FLAG_DISPATCH_CATEGORY)) {
					processRawData()
				}
			}
		}
	}

	override fun loadData() {
		// With no arguments, dateIndex stays 0 and the marker type is left unset.
		arguments?.let {
			dateIndex = it.getInt("date_index")

			marker.setType(dateIndex)
		}

		// The adapter is attached before processRawData so that any data it produces has a list to
		// show in.
		view!!.findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter

		processRawData()
	}

	fun processRawData() {
	}

	override fun initListener() {
		lineChart.setOnClickListener {
			UMUtils.onEvent("chart_trend", UMUtils.getStatisticsTypeName(dateIndex))
		}
		lineChart.setOnChartValueSelectedListener(object : OnChartValueSelectedListener {
			override fun onValueSelected(e: Entry, h: Highlight?) {
				highLightSelected = true
				// The selected x is stored so the next loadLineChartData can highlight the same
				// point again.
				highLightX = e.x
				marker.refreshContent(e, h)
			}

			override fun onNothingSelected() {
				highLightSelected = false
			}

		})

		adapter.setOnItemClickListener { _, _, position ->
			val data = adapter.getItem(position)
			// The row's first pair holds the span start and end; only the start is used to build
			// the title.
			val span = arrayOf(data.first.first, data.first.second)
			// Index 0 gets a year-month-day title; every other index gets year-month.
			val title = if (dateIndex == 0) {
				TimeUtils.format(span[0], TimeUtils.getCHYearMonthDayFormat())
			} else {
				TimeUtils.format(span[0], TimeUtils.getCHYearMonthFormat())
			}
			BillList2Activity.start(_mActivity, 1, span, title = title)
		}

		marker.setOnMarker2ClickListener {
			// In day mode the marker's time is widened to its day span; otherwise
			// DuckUtils.getMonthLimit builds a month span from it and getStartDay().
			val pair = if (dateIndex == 0) {
				val monthSpan = it.daySpan()
				Pair(arrayOf(monthSpan.first, monthSpan.second), TimeUtils.format(monthSpan.first, TimeUtils.getCHYearMonthDayFormat()))
			} else {
				val span = DuckUtils.getMonthLimit(it, getStartDay())
				Pair(span, TimeUtils.format(span[0], TimeUtils.getCHYearMonthFormat()))
			}

			val (span, title) = pair

			UMUtils.onEvent("chart_trend_detail", UMUtils.getStatisticsTypeName(dateIndex))
			BillList2Activity.start(_mActivity, 1, span, title = title)
		}

		viewCount.setOnClickListener {
			UMUtils.onEvent("chart_data", "总笔数")
			// The title is taken from the parent fragment's page title view, falling back to an
			// empty string when any link in the chain is null.
			BillList2Activity.start(_mActivity, 4, dataManager.getDateSpan(dateIndex), title = (this@ChartSFragment.parentFragment?.view?.findViewById<TextView>(R.id.tv_page_title)?.text?.toString()
				?: ""))
		}
	}

	/**
	 * max and min set the left axis range, and one x label is requested per entry without forcing
	 * the count.
	 */
	private fun loadLineChartData(dataList: List<Entry>, max: Float, min: Float) {
		lineChart.axisLeft.axisMaximum = max
		lineChart.axisLeft.axisMinimum = min
		lineChart.xAxis.setLabelCount(dataList.size, false)
		val set = LineDataSet(dataList, "")
		set.color = color(R.color.yellow_FFD54F)
		set.lineWidth = 1.5f // 设置线宽
		set.highlightLineWidth = 1.5f
		set.setDrawHorizontalHighlightIndicator(false)
		set.highLightColor = color(R.color.blue_6186FF)
		set.circleHoleRadius = 1.5f
		set.circleRadius = 3f
		set.setCircleColor(color(R.color.yellow_FFD54F))
		set.mode = LineDataSet.Mode.LINEAR
		set.fillDrawable = drawable(R.drawable.shape_line_chart_fill)
		set.setDrawFilled(true)
		val lineData = LineData(set)
		lineData.setDrawValues(false)
		lineChart.data = lineData
		// highLightX is clamped to the last index. For example, 30 with 12 entries becomes 11, and
		// that point is highlighted using entry 11's y value. This assumes each entry's x equals
		// its list index.
		if (highLightSelected && dataList.isNotEmpty()) {
			if (highLightX > dataList.size - 1) {
				highLightX = (dataList.size - 1).toFloat()
			}
			autoSelectHighLight = true
			// Highlights data set 0, since LineData holds only this one set.
			lineChart.highlightValue(highLightX, dataList[highLightX.toInt()].y, 0)
		}
		lineChart.invalidate()
	}

	private fun initLineChart() {
		lineChart.setExtraOffsets(5f, 52f, 15f, 5f)
		lineChart.axisRight.isEnabled = false // 不显示右边Y轴
		lineChart.legend.isEnabled = false // 不显示图例
		lineChart.description.isEnabled = false // 不显示描述
		lineChart.setScaleEnabled(false) // 禁止双指缩放操作
		// An empty no-data text keeps the chart blank until data arrives.
		lineChart.setNoDataText("")
		lineChart.marker = marker
		//xAxis
		val xAxis = lineChart.xAxis
		xAxis.setAxisLineColor(color(R.color.transparent))
		xAxis.textSize = 11f
		xAxis.textColor = color(R.color.gray_CCCCCC)
		xAxis.position = XAxis.XAxisPosition.BOTTOM
		xAxis.setDrawGridLines(false)
		xAxis.valueFormatter = object : LargeValueFormatter() {
			override fun getFormattedValue(value: Float): String {
				val i = value.toInt()

				// An index with no matching day in marker.allDays gets no label.
				if (marker.allDays == null || i > marker.allDays.size - 1) {
					return ""
				}

				if (dateIndex == 0) {
					// Day mode labels every fifth index and the last one. With 31 days, it labels
					// 0, 5, 10, 15, 20, 25 and 30.
					return if (i % 5 == 0 || i == marker.allDays.size - 1) {
						TimeUtils.format(marker.allDays[i], TimeUtils.getddFormat())
					} else {
						""
					}
				} else {
					// Other modes label only indices 0, 2, 5, 8 and 11, so allDays needs 12
					// entries for all of them to show.
					return if (i == 0 || i == 2 || i == 5 || i == 8 || i == 11) {
						TimeUtils.format(marker.allDays[i], TimeUtils.getMMFormat())
					} else {
						""
					}
				}
			}
		}
		//Y轴管理 - 左侧
		val yAxis = lineChart.axisLeft
		yAxis.axisMinimum = 0f //最小值
		yAxis.setLabelCount(4, true)
		yAxis.textSize = 11f
		yAxis.textColor = color(R.color.gray_CCCCCC)
		yAxis.setDrawZeroLine(true) // 绘制0线
		yAxis.gridLineWidth = 0.33f
		yAxis.gridColor = color(R.color.background)
		yAxis.zeroLineColor = color(R.color.blue_C4D2FF)
		yAxis.zeroLineWidth = 1f
		yAxis.valueFormatter = object : LargeValueFormatter() {
			override fun getFormattedValue(value: Float): String {
				TLog.e("logcat", "value:${value} -- offsetAmount:${marker.offsetAmount}")
				// The plotted value has marker.offsetAmount added, so it is subtracted back before
				// formatting.
				val newValue = value - marker.offsetAmount
				// toInt truncates toward zero. For example, 1999 gives "1k", −2,500,000 gives
				// "-2m", and 999.5 gives "999".
				return if (newValue >= -999 && newValue <= 999) {
					"${newValue.toInt()}"
				} else if (newValue >= -999999 && newValue <= 999999) {
					"${(newValue / 1000).toInt()}k"
				} else {
					"${(newValue / 1000000).toInt()}m"
				}
			}
		}
	}
}
