/*
 * Combines three integer wheels for year, month and day into a date picker backed by one shared
 * Calendar. The init block inflates the layout and takes year, month and day from the current
 * date. It fills the year list from 1970 to 2070 and the month list from 1 to 12, configures the
 * wheels, builds the day list and positions the wheels. Each wheel's selection listener updates
 * the calendar, clamps the day to the month length, rebuilds the day list through updateDay and
 * notifies both callback styles through selectedItem. resetDate swaps in a new calendar and
 * repositions the wheels, while getSelectedDate reads the wheel positions instead of the calendar.
 */
package com.drasatro.duck.widget.wheelview

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import com.drasatro.duck.R
import com.drasatro.duck.feature.skin.SkinManager
import java.util.Calendar
import java.util.Date

/**
 * Desc: 年月日选择器 滚动控件
 *
 */
class DatePickerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {
    val TAG = "DatePickerView"

    private var wheelYear: com.drasatro.duck.widget.wheelview.WheelView<Int>
    private var wheelMonth: com.drasatro.duck.widget.wheelview.WheelView<Int>
    private var wheelDay: com.drasatro.duck.widget.wheelview.WheelView<Int>

    //定义年起止范围
    val yearList: MutableList<Int> = ArrayList()
    /**
     * Holds 1..12, so a month wheel position equals the zero-based Calendar month.
     */
    val monthList: MutableList<Int> = ArrayList()
    /**
     * Rebuilt by updateDay to hold 1 up to the length of the calendar's current month.
     */
    val dayList: MutableList<Int> = ArrayList()
    /**
     * Wheel listeners mutate this object in place.
     */
    var calendar: Calendar
    var year = 0
    /**
     * Zero-based like Calendar.MONTH, so it is used directly as the month wheel position.
     */
    var month = 0
    var day = 0

    var dateSelectedListener: OnDateSelectedListener? = null
    /**
     * Receives a one-based month, unlike dateSelectedListener, which gets the zero-based Calendar
     * month.
     */
    var selectedListener: (view: DatePickerView, year: Int, month: Int, day: Int, date: Date) -> Unit =
    { _, _, _, _, _ -> }

    interface OnDateSelectedListener {
        fun onDateSelected(
            view: DatePickerView,
            year: Int,
            month: Int,
            day: Int,
            date: Date
        )
    }

    init {
        LayoutInflater.from(context).inflate(R.layout.widget_date_picker, this)
        wheelYear = findViewById(R.id.wheel_year)
        wheelMonth = findViewById(R.id.wheel_month)
        wheelDay = findViewById(R.id.wheel_day)

        calendar = Calendar.getInstance()
        year = calendar.get(Calendar.YEAR)
        month = calendar.get(Calendar.MONTH)  //Calendar对象默认月份从0开始算
        day = calendar.get(Calendar.DAY_OF_MONTH)

        for (i in START_YEAR..END_YEAR) {
            yearList.add(i)
        }
        for (i in 1..12) {
            monthList.add(i)
        }

        // The year wheel does not wrap, while the month and day wheels default to cyclic.
        initWheelView(wheelYear, yearList, false)
        initWheelView(wheelMonth, monthList)
        // Sets the day list on the day wheel before it is configured, so initWheelView(wheelDay)
        // passes no data of its own.
        updateDay()
        initWheelView(wheelDay)
        initListener()
        selectedPositionByDate()
    }

    /**
     * Rebuilds the day list for the new month, then moves the wheels.
     */
    fun resetDate(calendar: Calendar) {
        // Keeps the caller's Calendar, so later wheel selections change that same object.
        this.calendar = calendar
        year = calendar.get(Calendar.YEAR)
        month = calendar.get(Calendar.MONTH)  //Calendar对象默认月份从0开始算
        day = calendar.get(Calendar.DAY_OF_MONTH)

        // The day list must match the new month before the day wheel is positioned, though
        // updateDay skips the rebuild while the day wheel is scrolling.
        updateDay()
        selectedPositionByDate()
    }

    /**
     * 初始化WheelView
     *
     * @param wheelView
     * @param isCyclic
     */
    private fun initWheelView(
        wheelView: com.drasatro.duck.widget.wheelview.WheelView<Int>,
        data: List<Int>? = null,
        isCyclic: Boolean = true
    ) {
        wheelView.apply {
            setDividerType(1)
            setTextSize(20f, true)
            selectedItemData
            setCurved(false)//滚轮曲线控制
            setCyclic(isCyclic)
            setLineSpacing(20f, true)
            setVisibleItems(3)
            setTypeface(Typeface.DEFAULT, true)
            setSelectedItemTextColor(SkinManager.textLevel1())
            setNormalItemTextColor(SkinManager.textLevel8())
            // With null data the wheel keeps the list it already has, as for the day wheel.
            data?.let { setData(it) }
        }
        //设置WheelView选中项边框线，选项间隔，item文字，选项间的背景
    }

    /**
     * 根据选定的日期更新滚轮位置
     */
    private fun selectedPositionByDate() {
        // Positions are offsets into the lists: year 2000, month index 5 and day 10 give positions
        // 30, 5 and 9.
        wheelYear.setSelectedItemPosition(year - START_YEAR, false)
        wheelMonth.setSelectedItemPosition(month, false)
        wheelDay.setSelectedItemPosition(day - 1, false)
    }


    private fun initListener() {
        // 改变月数时重新设置日期的最大值，以免出现2月份设置31日的情况导致的bug
        wheelYear.setOnItemSelectedListener { _, item, _ ->
            val oldDay: Int = calendar[Calendar.DAY_OF_MONTH]
            // Moving to day 1 first stops the year change from rolling the date into the next
            // month, as day 29 of February would in a non-leap year.
            calendar[Calendar.DAY_OF_MONTH] = 1
            calendar[Calendar.YEAR] = item
            val maxDateOfMonth: Int = calendar.getActualMaximum(Calendar.DAY_OF_MONTH)
            // Clamps the old day, so day 31 in a 30-day month becomes 30.
            if (oldDay > maxDateOfMonth) {
                calendar[Calendar.DAY_OF_MONTH] = maxDateOfMonth
            } else {
                calendar.set(Calendar.DAY_OF_MONTH, oldDay)
            }
            updateDay()
            selectedItem()
        }
        wheelMonth.setOnItemSelectedListener { _, item, position ->
            val oldDay: Int = calendar[Calendar.DAY_OF_MONTH]
            calendar[Calendar.DAY_OF_MONTH] = 1
            // The wheel position serves as the zero-based Calendar month, because monthList starts
            // at 1.
            calendar[Calendar.MONTH] = position
            val maxDateOfMonth: Int = calendar.getActualMaximum(Calendar.DAY_OF_MONTH)
            if (oldDay > maxDateOfMonth) {
                calendar[Calendar.DAY_OF_MONTH] = maxDateOfMonth
            } else {
                calendar.set(Calendar.DAY_OF_MONTH, oldDay)
            }
            updateDay()
            selectedItem()
        }
        wheelDay.setOnItemSelectedListener { _, item, _ ->
            updateDay()
            // The item is the day number itself, written straight into the calendar.
            calendar[Calendar.DATE] = item
            selectedItem()
        }
    }

    /**
     * 更新日期listener
     */
    private fun selectedItem() {
        // Both callbacks fire on every wheel selection, the interface first, and they differ only
        // in the month base.
        dateSelectedListener?.onDateSelected(
            this,
            calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH),
            calendar.get(Calendar.DATE),
            calendar.time
        )
        selectedListener.invoke(
            this,
            calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH) + 1,
            calendar.get(Calendar.DATE),
            calendar.time
        )
    }

    /**
     * 更新天数
     */
    fun updateDay() {

        // Leaves the list unchanged while the day wheel is still moving, so it is not swapped in
        // the middle of a fling.
        if (!wheelDay.scroller.isFinished) {
            return
        }
        // A leap-year February yields 29 items, and April yields 30.
        val maxDateOfMonth: Int = calendar.getActualMaximum(Calendar.DAY_OF_MONTH)
        dayList.clear()
        for (i in 1..maxDateOfMonth) {
            dayList.add(i)
        }
        wheelDay.setData(dayList)

        // Reselects the previously selected day number in the rebuilt list when it still fits the
        // month.
        checkCurrentSelected(wheelDay.selectedItemData)
    }

    /**
     * 设置当前天数
     */
    private fun checkCurrentSelected(data: Int) {
        setSelectedDay(data)
    }

    /**
     * useAnimation 是否开启动画，滚动到选择天数
     * 动态设置日期时，如果由大的日期更换成小的日期，滚动到指定位置，
     */
    private fun setSelectedDay(day: Int, useAnimation: Boolean = false, duration: Int = 0) {
        // Days outside 1 to the month length are ignored, leaving the wheel where setData put it.
        if (day in 1..calendar.getActualMaximum(Calendar.DAY_OF_MONTH)) {
            updateSelectedDay(day, useAnimation, duration)
        }
    }

    private fun updateSelectedDay(day: Int, useAnimation: Boolean, duration: Int) {
        // Day n sits at index n − 1, because dayList starts at 1.
        wheelDay.setSelectedItemPosition(day - 1, useAnimation, duration)
    }

    /**
     * 设置listener
     *
     * @param listener the DateSelectedListener
     */
    fun setOnDateSelectedListener(listener: OnDateSelectedListener) {
        this.dateSelectedListener = listener
    }

    fun setOnSelectedListener(listener: (view: DatePickerView, year: Int, month: Int, day: Int, date: Date) -> Unit) {
        this.selectedListener = listener
    }


    //获取选中的年月日
    fun getSelectedDate(): Triple<Int, Int, Int> {
        // Reads the wheel positions rather than the shared calendar.
        val selectedYear = yearList[wheelYear.currentPosition]
        val selectedMonth = monthList[wheelMonth.currentPosition]
        val selectedDay = dayList[wheelDay.currentPosition]
        // Uses a fresh Calendar, leaving the shared one untouched, and sets DATE to 1 before
        // reading the month's maximum so that MONTH cannot roll over.
        val calendar = Calendar.getInstance()
        calendar.set(Calendar.YEAR, selectedYear)
        calendar.set(Calendar.MONTH, selectedMonth - 1) // -1因为Calendar月份从0开始
        calendar.set(Calendar.DATE, 1)
        val maxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH)
        // Clamps a stale day, so 31 read while February is shown becomes 28 or 29.
        val finalDay = if (selectedDay > maxDay) {
            maxDay
        } else {
            selectedDay
        }

        // The month here is one-based, for example 3 for March.
        return Triple(selectedYear, selectedMonth, finalDay)
    }


    companion object {
        /**
         * Every year position is year − START_YEAR, so changing this shifts all year positions.
         */
        private const val START_YEAR = 1970
        private const val END_YEAR = 2070
    }
}
