/*
 * Shows one wheel of month numbers 1 to 12 and keeps it in step with a Calendar. The init block
 * fills the list, styles the wheel, hooks up the listener and then selects the current month.
 * resetDate moves the wheel to the month of another Calendar. Wheel items are 1-based, while
 * calendar and month use Calendar's 0-based MONTH, so each crossing between them shifts the value
 * by one.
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

class MonthPickerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    val TAG = "MonthPickerView"

    private var wheelMonth: WheelView<Int>

    private var selectedListener: (month: Int) -> Unit = {}

    var calendar: Calendar
    var month: Int = 0
    /**
     * Holds 1 to 12, so position i shows i + 1. That lets a 0-based month be used directly as a
     * wheel position: March is MONTH 2, at position 2, showing item 3.
     */
    val monthList = mutableListOf<Int>()

    init {
        LayoutInflater.from(context).inflate(R.layout.widget_month_picker, this)
        wheelMonth = findViewById(R.id.wheel_month)
        calendar = Calendar.getInstance()
        month = calendar.get(Calendar.MONTH)
        for (i in 1 until 13) {
            monthList.add((i))
        }

        initWheelView(wheelMonth, monthList)
        initListener()
        selectedPositionByDate()
    }

    private fun initWheelView(
        wheelView: WheelView<Int>, data: MutableList<Int>? = null, isCyclic: Boolean = true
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
        wheelView.isCyclic = isCyclic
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

    fun resetDate(calendar: Calendar) {
        // Keeps the caller's Calendar object itself, so later wheel selections call set on that
        // same object.
        this.calendar = calendar
        month = calendar.get(Calendar.MONTH)
        selectedPositionByDate()
    }

    private fun selectedPositionByDate() {
        wheelMonth.setSelectedItemPosition(month, false)
    }

    private fun initListener() {
        // Turns the 1-based item back into a 0-based month before writing it to calendar, month
        // and the listener. For example, item 12 becomes 11, which is December in Calendar.
        wheelMonth.setOnItemSelectedListener { picker, item, position ->
            calendar.set(Calendar.MONTH, item - 1)
            month = item - 1
            selectedListener.invoke(item - 1)
        }
    }

    fun setOnSelectedListener(listener: (month: Int) -> Unit) {
        this.selectedListener = listener
    }

    fun getSelectedDate(): Int {
        // Returns the 1-based item at the wheel's current position, unlike the 0-based value
        // passed to the listener.
        return monthList[wheelMonth.currentPosition]
    }
}
