/*
 * Pairs an hour wheel (0 to 23) with a minute wheel (0 to 59) to pick a time of day backed by a
 * Calendar. The init block builds both string lists, styles the wheels, attaches the listeners and
 * selects the current time. resetDate moves both wheels to the time of another Calendar. Each
 * wheel change writes its own field into calendar and then reports hour and minute together, so
 * the listener always gets the combined time.
 */
package com.drasatro.duck.widget.wheelview

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import com.drasatro.duck.R
import com.drasatro.duck.feature.skin.SkinManager
import com.drasatro.duck.util.TLog
import com.drasatro.duck.util.lpad
import java.util.Calendar

class TimePickerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    val TAG = "TimePickerView"

    private var wheelHour: WheelView<String>
    private var wheelMinute: WheelView<String>

    var selectedListener: ((TimePickerView, hour: Int, minute: Int) -> Unit)? = null

    var calendar: Calendar
    /**
     * hour and minute change only in init and resetDate, not when the user scrolls.
     * getSelectedTime reads the wheels instead of these fields.
     */
    var hour: Int = 0
    var minute: Int = 0
    /**
     * Both lists start at 0, so each value sits at its own position: hour 14 is at position 14.
     * selectedPositionByDate relies on this.
     */
    val hourList = mutableListOf<String>()
    val minuteList = mutableListOf<String>()

    init {
        LayoutInflater.from(context).inflate(R.layout.widget_time_picker, this)
        wheelHour = findViewById(R.id.wheel_hour)
        wheelMinute = findViewById(R.id.wheel_minute)
        calendar = Calendar.getInstance()
        hour = calendar.get(Calendar.HOUR_OF_DAY)
        minute = calendar.get(Calendar.MINUTE)
        for (i in 0..23) {
            hourList.add(i.lpad())
        }

        for (i in 0..59) {
            minuteList.add(i.lpad())
        }

        initWheelView(wheelHour, hourList)
        initWheelView(wheelMinute, minuteList)
        initListener()
        selectedPositionByDate()
    }

    private fun initListener() {
        // Parsing item with toInt requires every string produced by lpad to be a plain number.
        wheelHour.setOnItemSelectedListener { picker, item, position ->
            calendar.set(Calendar.HOUR_OF_DAY, item.toInt())
            selectedItem()
        }

        wheelMinute.setOnItemSelectedListener { picker, item, position ->
            calendar.set(Calendar.MINUTE, item.toInt())
            selectedItem()
        }
    }

    fun selectedItem() {
        selectedListener?.invoke(
            this, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE)
        )
    }

    fun resetDate(calendar: Calendar) {
        // Keeps the caller's Calendar object itself, so later scrolls call set on that same
        // object.
        this.calendar = calendar
        hour = calendar.get(Calendar.HOUR_OF_DAY)
        minute = calendar.get(Calendar.MINUTE)
        selectedPositionByDate()
    }

    private fun selectedPositionByDate() {
        TLog.e(TAG, "${hour} ${minute}")
        wheelHour.setSelectedItemPosition(hour, false)
        wheelMinute.setSelectedItemPosition(minute, false)
    }

    fun getSelectedTime(): Pair<Int, Int> {
        // Reads the strings at both wheels' current positions and parses them back to numbers,
        // returning a Pair of hour and minute.
        val hour = hourList[wheelHour.currentPosition]
        val minute = minuteList[wheelMinute.currentPosition]
        return Pair(hour.toInt(), minute.toInt())
    }

    fun setVisibleItems(size: Int) {
        // Replaces the three visible items set in initWheelView, for both wheels at once.
        wheelHour.setVisibleItems(size)
        wheelMinute.setVisibleItems(size)
    }

    fun setOnSelectedListener(listener: (TimePickerView, Int, Int) -> Unit) {
        this.selectedListener = listener
    }

    /**
     * Generic, so one routine styles both string wheels. Cyclic is always on, so scrolling past
     * the last item wraps around to the first.
     */
    private fun <T> initWheelView(
        wheelView: WheelView<T>, data: MutableList<T>? = null
    ) {
        //显示模式
        wheelView.setDividerType(1)
        //设置文字大小
        wheelView.setTextSize(20f, true)
        //获取默认选中的数据
        wheelView.selectedItemData
        //是否有弧度
        wheelView.setCurved(false)
        //是否循环滚动
        wheelView.isCyclic = true
        //行距
        wheelView.setLineSpacing(20f, true)
        //可见item的个数
        wheelView.setVisibleItems(3)
        //字体
        wheelView.setTypeface(Typeface.DEFAULT, true)

        wheelView.setSelectedItemTextColor(SkinManager.textLevel1())
        wheelView.setNormalItemTextColor(SkinManager.textLevel8())

        data?.let {
            wheelView.setData(data)
        }
    }
}
