/*
 * Shows the statistics chart page for one period mode (month, year or custom range), with three
 * stacked views: expense, income and surplus. newInstance stores the mode in the arguments, and
 * initView reads it back to build the views. Dates live in the shared StaticDataManager. The date
 * picker and the left and right arrows write a new span there and then call reloadDate, which
 * redraws the labels and asks every view to load. Expense and income totals come back through
 * tabValueListener, are kept in the tab labels' tags, and feed the surplus label.
 */
package com.drasatro.duck.feature.chart2

import android.graphics.Typeface
import android.os.Bundle

import com.drasatro.duck.R
import com.drasatro.duck.base.BaseActivity2
import com.drasatro.duck.base.BaseFragment
import com.drasatro.duck.base.mvp.BaseContract
import com.drasatro.duck.event.Event
import com.drasatro.duck.feature.dialog.dialogs.Time2Dialog
import com.drasatro.duck.feature.skin.SkinManager
import com.drasatro.duck.manager.StaticDataManager
import com.drasatro.duck.util.calendar
import com.drasatro.duck.util.dayCount
import com.drasatro.duck.util.dayMax
import com.drasatro.duck.util.dayMin
import com.drasatro.duck.util.gone
import com.drasatro.duck.util.invisible
import com.drasatro.duck.util.sub
import com.drasatro.duck.util.string
import com.drasatro.duck.util.tint
import com.drasatro.duck.util.DuckUtils
import com.drasatro.duck.util.TimeUtils
import com.drasatro.duck.util.UMUtils
import com.drasatro.duck.util.ext.hasFlags
import com.drasatro.duck.util.ext.setOnFastClickListener

import kotlinx.android.synthetic.main.fragment_statistics_vp.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import java.util.Calendar

class  ChartVPFragment2 : BaseFragment<BaseContract.Presenter>() {

    companion object {
        /**
         * The mode travels in the arguments Bundle, so it is still there when the fragment is
         * recreated; initView reads it back and falls back to 0 if it is missing.
         */
        fun newInstance(index: Int): ChartVPFragment2 {
            val args = Bundle()
            args.putInt("index", index)
            val fragment = ChartVPFragment2()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Shared singleton that holds the chosen spans for each mode; getDateSpan(index) returns a
     * start and end string, read here as [0] and [1].
     */
    val dataManager: StaticDataManager = StaticDataManager.getInstance()

    /**
     * eView is built with type 0 and iView with type 1. These lateinit views exist only after
     * initView, so onEvent, loadSkin and the listeners must not run before it.
     */
    lateinit var eView: ChartIEView
    lateinit var iView: ChartIEView
    lateinit var tView: ChartSView

    //0 月图表 1 年图表 2 自定义图表
    var index = 0

    override fun getLayoutRes(): Int = R.layout.fragment_statistics_vp

    override fun isRegisterEventBus(): Boolean = true

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: Event) {
        // Several event types cause a reload; any other type is ignored.
        when (event.type) {
            Event.TYPE_DISPATCH_MAIN_DATA -> {
                when {
                    // The book flag is checked first, so an event carrying both it and the bill flag
                    // only reloads dates; reloadDate still reloads all three views.
                    event.flags.hasFlags(Event.FLAG_DISPATCH_BOOK) -> {
                        reloadDate()
                    }
                    event.flags.hasFlags(Event.FLAG_DISPATCH_BILL) -> {
                        eView.loadData()
                        iView.loadData()
                        tView.loadData()
                    }
                }
            }

            Event.TYPE_REFRESH_STATISTICS -> {
                eView.loadData()
                iView.loadData()
                tView.loadData()
            }

            // Resets pieType to 0 on the expense and income views and reloads only those two; the
            // surplus view is left as it is.
            604 -> {
                eView.pieType = 0
                iView.pieType = 0
                eView.loadData()
                iView.loadData()
            }
        }
    }

    override fun initView() {
        // Must run before the views are built, because each view takes the mode in its
        // constructor.
        index = arguments?.getInt("index") ?: 0

        val activity = _mActivity as BaseActivity2
        eView = ChartIEView(index, 0, activity)
        iView = ChartIEView(index, 1, activity)
        tView = ChartSView(index, activity)

        // init tab
        iView.gone(true)
        tView.gone(true)
        fl_container.addView(eView)
        fl_container.addView(iView)
        fl_container.addView(tView)
    }

    override fun loadData() {
        // On first load, isInit is true, so only the date labels are filled and the three views
        // are not asked to load from here.
        reloadDate(true)
    }

    /**
     * The selected tab (0 expense, 1 income, 2 surplus), kept so loadSkin can restyle the same
     * tab.
     */
    var currentIndex = 0

    override fun loadSkin() {
        super.loadSkin()
        tv_date.setTextColor(SkinManager.textLevel3())
        // Index 2 of compoundDrawables is the end (right) drawable. It may be null, so it is
        // tinted only when present.
        val rightDrawable = tv_date.compoundDrawables[2]
        rightDrawable?.let { it.tint(SkinManager.textLevel3()) }

        iv_left_unselected.setImageResource(
            if (SkinManager.isNightMode()) R.mipmap.ic_chart_tab_side_unselected_night
            else R.mipmap.ic_chart_tab_side_unselected
        )
        iv_middle_unselected.setImageResource(
            if (SkinManager.isNightMode()) R.mipmap.ic_chart_tab_middle_unselected_night
            else R.mipmap.ic_chart_tab_middle_unselected
        )
        iv_right_unselected.setImageResource(
            if (SkinManager.isNightMode()) R.mipmap.ic_chart_tab_right_unselected_night
            else R.mipmap.ic_chart_tab_right_unselected
        )

        // The surplus view is reloaded rather than re-skinned, while the other two views get
        // loadSkin.
        tView.loadData()
        eView.loadSkin()
        iView.loadSkin()
        // Passing false reapplies the tab colours and fonts for the new skin without sending an
        // analytics event.
        clickTab(currentIndex, false)

        val activity = _mActivity as BaseActivity2
        activity.loadChildSkin(root)
    }

    /**
     * In custom mode, true means no range has been chosen, so the label reads as all time and both
     * arrows are disabled. The date dialog and the arrows set it to false.
     */
    var isShowAll = true

    fun reloadDate(isInit: Boolean = false) {
        // The method touches the synthetic views and can be reached from an event, so it returns
        // early while the fragment is not attached.
        if (!isAdded) return
        val dateSpan = dataManager.getDateSpan(index)
        when (index) {
            0 -> {
                val calendar = dateSpan[0].calendar()
                // Only the month comes from the start date; the span line then shows both ends.
                // Both are needed because a period may begin on a custom start day.
                tv_date.text = "${calendar.get(Calendar.YEAR)}年${calendar.get(Calendar.MONTH) + 1}月"
                tv_date_span.text =
                    "${TimeUtils.format(dateSpan[0], TimeUtils.getSlashMonthDayFormat())}-${TimeUtils.format(
                        dateSpan[1], TimeUtils.getSlashMonthDayFormat()
                    )}"
            }
            1 -> {
                val calendar = dateSpan[0].calendar()
                tv_date.text = "${calendar.get(Calendar.YEAR)}年"
                tv_date_span.text =
                    "${TimeUtils.format(dateSpan[0], TimeUtils.getSlashYearMonthDayFormat())}-${TimeUtils.format(
                        dateSpan[1], TimeUtils.getSlashYearMonthDayFormat()
                    )}"
            }
            2 -> {
                // Custom mode has no separate span line, so the whole range goes into tv_date.
                tv_date_span.gone(true)
                if (isShowAll) {
                    tv_date.text = "全部时间"

                    iv_left.isEnabled = false
                    iv_right.isEnabled = false

                    // Disabled arrows are tinted with a lighter text level so they look inactive;
                    // the else branch restores the normal colour.
                    iv_left.drawable.tint(SkinManager.textLevel8())
                    iv_right.drawable.tint(SkinManager.textLevel8())
                } else {
                    iv_left.isEnabled = true
                    iv_right.isEnabled = true

                    iv_left.drawable.tint(SkinManager.textLevel3())
                    iv_right.drawable.tint(SkinManager.textLevel3())

                    tv_date.text = "${TimeUtils.format(
                        dateSpan[0], TimeUtils.getCHYearMonthDayFormat()
                    )}-${TimeUtils.format(dateSpan[1], TimeUtils.getCHYearMonthDayFormat())}"
                }
            }
        }

        // Callers other than loadData pass false, so a changed span always reloads all three
        // views.
        if (!isInit) {
            eView.loadData()
            iView.loadData()
            tView.loadData()
        }
    }


    private fun clickTab(tabIndex: Int, um: Boolean = true) {
        // Each tab's selected and unselected images share one visibility, driven by whether that
        // tab is the chosen one.
        iv_left_selected.invisible(tabIndex != 0)
        iv_left_unselected.invisible(tabIndex != 0)

        iv_middle_selected.invisible(tabIndex != 1)
        iv_middle_unselected.invisible(tabIndex != 1)

        iv_right_selected.invisible(tabIndex != 2)
        iv_right_unselected.invisible(tabIndex != 2)

        fun getTextColor(selected: Boolean): Int {
            return if (selected) {
                SkinManager.colorThemeLight()
            } else {
                SkinManager.textLevel6()
            }
        }

        fun getTypeface(selected: Boolean): Typeface {
            return if (selected) {
                Typeface.DEFAULT_BOLD
            } else {
                Typeface.DEFAULT
            }
        }

        tv_expense.setTextColor(getTextColor(tabIndex == 0))
        tv_income.setTextColor(getTextColor(tabIndex == 1))
        tv_surplus.setTextColor(getTextColor(tabIndex == 2))

        tv_expense.typeface = getTypeface(tabIndex == 0)
        tv_income.typeface = getTypeface(tabIndex == 1)
        tv_surplus.typeface = getTypeface(tabIndex == 2)

        // Only the view for the chosen tab stays visible. The others are hidden, and they are not
        // reloaded.
        eView.gone(tabIndex != 0)
        iView.gone(tabIndex != 1)
        tView.gone(tabIndex != 2)

        currentIndex = tabIndex

        // Analytics are sent only for user taps; loadSkin turns them off.
        if (um) {
            UMUtils.onEvent(
                "chart_module_type",
                when (tabIndex) {
                    0 -> "支出"
                    1 -> "收入"
                    else -> "结余"
                }
            )
        }
    }

    /**
     * 重新计算结余
     */
    fun reloadSurplusValue() {
        // The totals are stored as Double tags by the tab listeners. A tag that is missing or of
        // another type counts as 0.0, so the surplus can be shown before both totals have arrived.
        val e = tv_expense.tag as? Double ?: 0.0
        val i = tv_income.tag as? Double ?: 0.0
        // Combines the income and expense totals through sub and shows the result under the
        // surplus heading.
        tv_surplus.text = "结余\n${string(sub(i, e))}"
    }

    override fun initListener() {
        // The tag is set before reloadSurplusValue so the surplus uses the new total and not the
        // previous one.
        eView.tabValueListener = {
            tv_expense.tag = it
            reloadSurplusValue()
            tv_expense.text = "支出\n${string(it)}"
        }

        iView.tabValueListener = {
            tv_income.tag = it
            reloadSurplusValue()
            tv_income.text = "收入\n${string(it)}"
        }

        view_date_span.setOnClickListener {
            UMUtils.onEvent(
                "chart_date",
                UMUtils.getStatisticsTypeName(index)
            )
            val dateSpan = dataManager.getDateSpan(index)
            when (index) {
                0 -> {
                    // getStartDay() is passed so the picker works out its month from the user's
                    // chosen start day. The callback's third value becomes the stored month span.
                    Time2Dialog.showYearMonthDialog(
                        _mActivity, dateSpan[0],
                        getStartDay()
                    ) { _, _, it ->
                        dataManager.chartDateSpanMonth = it
                        reloadDate()
                    }
                }
                1 -> {
                    Time2Dialog.showYearDialog(_mActivity, dateSpan[0].calendar().get(Calendar.YEAR), getStartDay()) { _, it ->
                        dataManager.chartDateSpanYear = it
                        reloadDate()
                    }
                }
                else -> {
                    // When the label shows all time, the dialog is given a pair of empty strings
                    // instead of the stored span, so it opens without the old range. Picking a
                    // range ends the all-time state.
                    val finDateSpan = if (tv_date.text == "全部时间") {
                        arrayOf("", "")
                    } else {
                        dateSpan
                    }
                    Time2Dialog.showCustomDateDialog(
                        _mActivity, finDateSpan,
                        listener = { _, result ->
                            dataManager.chartDateSpanCustom = result
                            isShowAll = false

                            reloadDate()
                        })
                }
            }
        }

        tv_expense.setOnClickListener { clickTab(0) }
        tv_income.setOnClickListener { clickTab(1) }
        tv_surplus.setOnClickListener { clickTab(2) }

        iv_left.setOnFastClickListener {
            UMUtils.onEvent(
                "chart_date_turn",
                UMUtils.getStatisticsTypeName(index)
            )
            val dateSpan = dataManager.getDateSpan(index)
            val startDay = dataManager.startDay
            when (index) {
                0 -> {
                    // Steps one day back from the current start and takes the month period
                    // containing that day. With startDay applied, this lands on the previous
                    // period even when periods do not start on the 1st.
                    val monthLimit = dateSpan[0].calendar().run {
                        add(Calendar.DATE, -1)
                        DuckUtils.getMonthLimit(TimeUtils.getStorageFormat().format(time), startDay)
                    }
                    dataManager.chartDateSpanMonth = monthLimit
                }
                1 -> {
                    // Only the start year is moved; getYearLimit then rebuilds the whole year span
                    // for that year and startDay.
                    val year = dateSpan[0].calendar().run {
                        add(Calendar.YEAR, -1)
                        get(Calendar.YEAR)
                    }
                    dataManager.chartDateSpanYear = DuckUtils.getYearLimit(year, startDay)
                }
                2 -> {
                    // The shift keeps the range length and moves it to end just before the current
                    // start. For example, if dayCount gives 2 for the 1st to the 3rd, the start
                    // moves back 3 days to the 29th of the previous month, then forward 2 days for
                    // an end of the 31st.
                    val day = dateSpan[0].dayCount(dateSpan[1])

                    val startDate = dateSpan[0].calendar()

                    if (day == 0) {
                        // 开始时间与结束时间相同
                        startDate.add(Calendar.DATE, -1)
                        val first = TimeUtils.getStorageFormat().format(startDate.time)

                        // A single-day range moves by exactly one day. dayMin and dayMax widen the
                        // one date to cover the whole day.
                        dataManager.chartDateSpanCustom = (
                            arrayOf(
                                first.dayMin(),
                                first.dayMax()
                            )
                        )
                    } else {
                        startDate.add(Calendar.DATE, -(day + 1))
                        val start = TimeUtils.getStorageFormat().format(startDate.time)

                        startDate.add(Calendar.DATE, day)
                        val end = TimeUtils.getStorageFormat().format(startDate.time)

                        dataManager.chartDateSpanCustom = (
                            arrayOf(
                                start.dayMin(),
                                end.dayMax()
                            )
                        )
                    }

                    // Moving the range leaves the all-time state, so reloadDate enables the arrows
                    // and shows the range.
                    isShowAll = false
                }
            }
            reloadDate()
        }

        iv_right.setOnFastClickListener {
            UMUtils.onEvent(
                "chart_date_turn",
                UMUtils.getStatisticsTypeName(index)
            )
            val dateSpan = dataManager.getDateSpan(index)
            val startDay = dataManager.startDay
            when (index) {
                0 -> {
                    // Mirrors the left arrow but starts from the end date. One day past the end
                    // falls in the next period.
                    val monthLimit = dateSpan[1].calendar().run {
                        add(Calendar.DATE, 1)
                        DuckUtils.getMonthLimit(TimeUtils.getStorageFormat().format(time), startDay)
                    }
                    dataManager.chartDateSpanMonth = monthLimit
                }
                1 -> {
                    val year = dateSpan[0].calendar().run {
                        add(Calendar.YEAR, 1)
                        get(Calendar.YEAR)
                    }
                    dataManager.chartDateSpanYear = DuckUtils.getYearLimit(year, startDay)
                }
                2 -> {
                    // Starts the new range the day after the current end. With the 1st to the 3rd
                    // and a count of 2, the start moves forward 3 days to the 4th and the end
                    // forward 2 more days to the 6th.
                    val day = dateSpan[0].dayCount(dateSpan[1])

                    val startDate = dateSpan[0].calendar()

                    if (day == 0) {
                        // 开始时间与结束时间相同
                        startDate.add(Calendar.DATE, 1)
                        val first = TimeUtils.getStorageFormat().format(startDate.time)

                        dataManager.chartDateSpanCustom = (
                            arrayOf(
                                first.dayMin(),
                                first.dayMax()
                            )
                        )
                    } else {
                        startDate.add(Calendar.DATE, day + 1)
                        val start = TimeUtils.getStorageFormat().format(startDate.time)

                        startDate.add(Calendar.DATE, day)
                        val end = TimeUtils.getStorageFormat().format(startDate.time)

                        dataManager.chartDateSpanCustom = (
                            arrayOf(
                                start.dayMin(),
                                end.dayMax()
                            )
                        )
                    }

                    isShowAll = false
                }
            }
            reloadDate()
        }
    }
}
