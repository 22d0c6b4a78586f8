/*
 * Shows one chart page whose date period kind comes from index: 0 is a month, 1 is a year, and any
 * other value is a custom range that starts as all time. Three child charts share one container,
 * and tab clicks switch which one is visible. The current date span lives in the StaticDataManager
 * singleton. Dialogs and arrow clicks write a new span there and then call reloadDate, which
 * redraws the date labels and tells every child to process its data again. The lazy fragments
 * array reads index the first time it is used, so index must be set before that.
 */
package com.drasatro.duck.feature.chart

import android.graphics.Typeface
import android.os.Bundle
import com.drasatro.duck.R
import com.drasatro.duck.base.BaseFragment
import com.drasatro.duck.base.mvp.BaseContract
import com.drasatro.duck.event.Event
import com.drasatro.duck.feature.dialog.dialogs.Time2Dialog
import com.drasatro.duck.feature.skin.SkinManager
import com.drasatro.duck.manager.StaticDataManager
import com.drasatro.duck.util.DuckUtils
import com.drasatro.duck.util.TimeUtils
import com.drasatro.duck.util.UMUtils
import com.drasatro.duck.util.calendar
import com.drasatro.duck.util.color
import com.drasatro.duck.util.dayCount
import com.drasatro.duck.util.dayMax
import com.drasatro.duck.util.dayMin
import com.drasatro.duck.util.gone
import com.drasatro.duck.util.ext.hasFlags
import com.drasatro.duck.util.invisible
import com.drasatro.duck.util.ext.setOnFastClickListener
import com.drasatro.duck.util.tint
import kotlinx.android.synthetic.main.fragment_statistics_vp.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.Calendar

class ChartVPFragment : BaseFragment<BaseContract.Presenter>() {

    companion object {
        /**
         * Puts the period kind into the arguments under "index"; loadData reads it back from
         * there.
         */
        fun newInstance(index: Int): ChartVPFragment {
            val args = Bundle()
            args.putInt("index", index)
            val fragment = ChartVPFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Position of the child now shown; it starts at 0 to match the child that onActivityCreated
     * makes visible first.
     */
    var currentIndex = 0

    var index = 0

    /**
     * Array positions match the tabs: 0 expense, 1 income, 2 surplus. The second ChartIEFragment
     * argument picks between the first two, and index is captured when the array is first built.
     */
    val fragments by lazy {
        arrayOf<BaseFragment<*>>(ChartIEFragment.newInstance(index, 0), ChartIEFragment.newInstance(index, 1), ChartSFragment.newInstance(index))
    }

    val dataManager = StaticDataManager.getInstance()

    /**
     * Used only when index is 2, where true means all time. The shown code only ever sets it to
     * false, when a custom span is picked or stepped.
     */
    var isShowAll = true

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Adds all three children to the container and shows position 0, so currentIndex starts
        // out matching what is visible.
        loadMultipleRootFragment(R.id.fl_statistics_content, 0, fragments[0], fragments[1], fragments[2])
    }

    override fun getLayoutRes(): Int {
        return R.layout.fragment_statistics_vp
    }

    override fun loadData() {
        // Falls back to period kind 0 without arguments. It passes isInit true, so only the labels
        // are drawn and the children are not asked to process yet.
        index = arguments?.getInt("index") ?: 0
        reloadDate(true)
    }

    override fun isRegisterEventBus(): Boolean {
        return true
    }

    override fun initListener() {
        view_date_span.setOnClickListener {
            UMUtils.onEvent("chart_date", UMUtils.getStatisticsTypeName(index))
            val dateSpan = dataManager.getDateSpan(index)
            when (index) {
                0 -> {
                    // The dialog opens on the start of the stored span, and the callback stores
                    // the chosen month span before redrawing.
                    Time2Dialog.showYearMonthDialog(_mActivity, dateSpan[0], startDay) { _, _, span ->
                        dataManager.chartDateSpanMonth = span
                        reloadDate()
                    }
                }
                1 -> {
                    Time2Dialog.showYearDialog(_mActivity, calendar(dateSpan[0]).get(Calendar.YEAR)
                            , startDay) { _, span ->
                        dataManager.chartDateSpanYear = span
                        reloadDate()
                    }
                }
                else -> {
                    // In all-time mode the dialog gets an empty pair instead of the stored span,
                    // and any choice then leaves all-time mode.
                    Time2Dialog.showCustomDateDialog(_mActivity,
                            if (tv_date.text == "全部时间") arrayOf("", "") else dateSpan
                    ) { _, dateSpan1 ->
                        dataManager.chartDateSpanCustom = dateSpan1
                        isShowAll = false
                        reloadDate()
                    }
                }
            }
        }
        tv_expense.setOnClickListener {
            clickTab(0)
        }
        tv_income.setOnClickListener {
            clickTab(1)
        }
        tv_surplus.setOnClickListener {
            clickTab(2)
        }
        // Stepping back goes one period before the current span for every period kind, and each
        // new span is built by the same helpers the dialogs' spans feed into.
        iv_left.setOnFastClickListener {
            UMUtils.onEvent("chart_date_turn", UMUtils.getStatisticsTypeName(index))
            val dateSpan = dataManager.getDateSpan(index)
            val startDay = dataManager.startDay
            when (index) {
                0 -> {
                    // One day before the span start falls inside the previous month period, and
                    // getMonthLimit returns that whole period with startDay applied.
                    val calendar = calendar(dateSpan[0])
                    calendar.add(Calendar.DATE, -1)
                    dataManager.chartDateSpanMonth = DuckUtils.getMonthLimit(
                            TimeUtils.getStorageFormat().format(calendar.time), startDay)
                }
                1 -> {
                    val calendar = calendar(dateSpan[0])
                    calendar.add(Calendar.YEAR, -1)
                    dataManager.chartDateSpanYear = DuckUtils.getYearLimit(calendar.get(Calendar.YEAR), startDay)
                }
                2 -> {
                    val dayCount = dayCount(dateSpan[0], dateSpan[1])
                    val calendar = calendar(dateSpan[0])
                    if (dayCount == 0) {
                        calendar.add(Calendar.DATE, -1)
                        val date = TimeUtils.getStorageFormat().format(calendar.time)
                        dataManager.chartDateSpanCustom = arrayOf(dayMin(date), dayMax(date))
                    } else {
                        // If dayCount gives 6 for a span starting on day 10, date1 is day 3 and
                        // date2 is day 9. The new span is the same length and ends right before
                        // the old one. The dayCount 0 branch gives the same result as this formula
                        // would.
                        calendar.add(Calendar.DATE, -(dayCount + 1))
                        val date1 = TimeUtils.getStorageFormat().format(calendar.time)
                        calendar.add(Calendar.DATE, dayCount)
                        val date2 = TimeUtils.getStorageFormat().format(calendar.time)
                        dataManager.chartDateSpanCustom = arrayOf(dayMin(date1), dayMax(date2))
                    }
                    // Stepping always leaves all-time mode. In all-time mode reloadDate disables
                    // both arrows, so this only runs from an explicit span.
                    isShowAll = false
                }
            }
            reloadDate()
        }
        iv_right.setOnFastClickListener {
            UMUtils.onEvent("chart_date_turn", UMUtils.getStatisticsTypeName(index))
            val dataManager = StaticDataManager.getInstance()
            val dateSpan = dataManager.getDateSpan(index)
            val startDay = dataManager.startDay
            when (index) {
                0 -> {
                    // Uses the span end plus one day, so the date lands in the next month period.
                    val calendar = calendar(dateSpan[1])
                    calendar.add(Calendar.DATE, 1)
                    dataManager.chartDateSpanMonth = DuckUtils.getMonthLimit(TimeUtils.getStorageFormat().format(calendar.time), startDay)
                }
                1 -> {
                    // Year stepping takes the start year plus one and rebuilds the span with
                    // getYearLimit.
                    val calendar = calendar(dateSpan[0])
                    calendar.add(Calendar.YEAR, 1)
                    dataManager.chartDateSpanYear = DuckUtils.getYearLimit(calendar.get(Calendar.YEAR), startDay)
                }
                2 -> {
                    val dayCount = dayCount(dateSpan[0], dateSpan[1])
                    val calendar = calendar(dateSpan[0])
                    if (dayCount == 0) {
                        calendar.add(Calendar.DATE, 1)
                        val date = TimeUtils.getStorageFormat().format(calendar.time)
                        dataManager.chartDateSpanCustom = arrayOf(dayMin(date), dayMax(date))
                    } else {
                        // With dayCount 6 and a start on day 10, date1 is day 17 and date2 is day
                        // 23, the same-length span right after the old one.
                        calendar.add(Calendar.DATE, dayCount + 1)
                        val date1 = TimeUtils.getStorageFormat().format(calendar.time)
                        calendar.add(Calendar.DATE, dayCount)
                        val date2 = TimeUtils.getStorageFormat().format(calendar.time)
                        dataManager.chartDateSpanCustom = arrayOf(dayMin(date1), dayMax(date2))
                    }
                    isShowAll = false
                }
            }
            reloadDate()
        }
    }

    /**
     * Runs on the main thread; the class receives events because isRegisterEventBus returns true.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: Event) {
        // Reload the date span when a change event carries the matching flag
        if (event.type == Event.TYPE_DISPATCH_MAIN_DATA && event.flags.hasFlags(Event.FLAG_DISPATCH_BOOK)) {
            reloadDate()
        }
    }

    /**
     * Updates the tab indicators, text colour and boldness for the chosen position, then swaps
     * which child is visible.
     */
    private fun clickTab(position: Int) {
        iv_left_selected.invisible(position != 0)
        iv_left_unselected.invisible(position != 0)
        iv_middle_selected.invisible(position != 1)
        iv_middle_unselected.invisible(position != 1)
        iv_right_selected.invisible(position != 2)
        iv_right_unselected.invisible(position != 2)
        tv_expense.setTextColor(textColorOf(position == 0))
        tv_income.setTextColor(textColorOf(position == 1))
        // When index is 2, surplus styling is left to reloadDate, which greys the tab in all-time
        // mode.
        if (index != 2) {
            tv_surplus.setTextColor(textColorOf(position == 2))
            tv_surplus.typeface = typefaceOf(position == 2)
        }
        tv_expense.typeface = typefaceOf(position == 0)
        tv_income.typeface = typefaceOf(position == 1)
        // Hides the previous child through currentIndex before it is overwritten on the next line,
        // so this call must stay first.
        showHideFragment(fragments[position], fragments[currentIndex])
        currentIndex = position

        // Sends the analytics label for the tab: expense, income or surplus.
        UMUtils.onEvent("chart_module_type", when (position) {
            0 -> "支出"
            1 -> "收入"
            else -> "结余"
        })
    }

    /**
     * Yellow for the selected tab, gray otherwise.
     */
    private fun textColorOf(boolean: Boolean): Int {
        return (if (boolean) R.color.yellow_FFC200 else R.color.gray_999999).color()
    }

    private fun typefaceOf(boolean: Boolean): Typeface {
        return if (boolean) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
    }

    /**
     * Redraws the date labels from the stored span and, unless isInit is set, makes each child
     * reprocess. The isAdded guard stops dialog callbacks and events from touching views once the
     * fragment is detached.
     */
    fun reloadDate(isInit: Boolean = false) {
        if (!isAdded) return
        val dateSpan = dataManager.getDateSpan(index)
        when (index) {
            0 -> {
                val calendar = calendar(dateSpan[0])
                // Calendar.MONTH is zero-based, so a start in March gives 2 + 1 = 3.
                tv_date.text = "${calendar.get(Calendar.YEAR)}年${calendar.get(Calendar.MONTH) + 1}月"
                tv_date_span.text = "${TimeUtils.format(dateSpan[0], TimeUtils.getSlashMonthDayFormat())}-${TimeUtils.format(dateSpan[1], TimeUtils.getSlashMonthDayFormat())}"
            }
            1 -> {
                val calendar = calendar(dateSpan[0])
                tv_date.text = "${calendar.get(Calendar.YEAR)}年"
                tv_date_span.text = "${TimeUtils.format(dateSpan[0], TimeUtils.getSlashYearMonthDayFormat())}-${TimeUtils.format(dateSpan[1], TimeUtils.getSlashYearMonthDayFormat())}"
            }
            2 -> {
                // The custom mode hides the second line because tv_date already shows the full
                // range.
                tv_date_span.gone(true)
                if (isShowAll) {
                    tv_date.text = "全部时间"
                    // In all-time mode the surplus tab and both arrows are disabled and tinted
                    // with the explain colour.
                    tv_surplus.isEnabled = false
                    tv_surplus.setTextColor(SkinManager.buttonExplain())
                    iv_left.isEnabled = false
                    iv_right.isEnabled = false
                    iv_left.drawable.tint(SkinManager.buttonExplain())
                    iv_right.drawable.tint(SkinManager.buttonExplain())
                } else {
                    iv_left.isEnabled = true
                    iv_right.isEnabled = true
                    iv_left.drawable.tint(SkinManager.textLevel3())
                    iv_right.drawable.tint(SkinManager.textLevel3())
                    tv_date.text = TimeUtils.format(dateSpan[0], TimeUtils.getCHYearMonthDayFormat()) + "-" + TimeUtils.format(dateSpan[1], TimeUtils.getCHYearMonthDayFormat())
                }
            }
        }
        // Only ChartIEFragment and ChartSFragment children are told to reprocess; any other type
        // in the array is skipped.
        if (!isInit) {
            fragments.forEach {
                when (it) {
                    is ChartIEFragment -> {
                        it.processRawData()
                    }
                    is ChartSFragment -> {
                        it.processRawData()
                    }
                }
            }
        }
    }

}
