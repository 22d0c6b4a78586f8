/*
 * A year-only wheel picker that inflates its layout, loads the years 1970 through 2070 into a
 * non-cyclic wheel and scrolls it to the current year. When the user picks a year, the listener
 * writes it into the shared calendar and year fields, then calls the registered callback.
 * resetDate moves the wheel from a given Calendar without going through that listener path. A
 * wheel position and a year always differ by START_YEAR, so each converts to the other by adding
 * or subtracting it.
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

/**
 * 年份选择--滚轮选择器
 */
class YearPickerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
): ConstraintLayout(context, attrs, defStyleAttr){

    val TAG = "YearPickerView"

    private lateinit var wheelYear: WheelView<Int>

    private var selectedListener:(date: Int)->Unit = {}
    val yearList: MutableList<Int> = mutableListOf()

    var calendar: Calendar = Calendar.getInstance()
    /**
     * Declared before the init block, so it already holds the current year when initView scrolls
     * the wheel to it.
     */
    var year: Int = calendar.get(Calendar.YEAR)

    init {
        LayoutInflater.from(context).inflate(R.layout.widget_year_picker, this, true)

        initView()

    }

    companion object {

        private const val START_YEAR = 1970
        private const val END_YEAR = 2070
    }


    private fun initView() {

        wheelYear = findViewById(R.id.wheel_year)

        //年份
        (START_YEAR..END_YEAR).forEach {
            // The inclusive range gives 101 entries at indices 0 to 100.
            yearList.add(it)
        }

        initWheelView(wheelYear, yearList, isCyclic = false)
        initListener()
        selectedPositionByDate()
    }

    private fun initWheelView(wheelView: WheelView<Int>, data: MutableList<Int>? = null, isCyclic: Boolean = true) {
        wheelView.apply {
            setDividerType(1)
            setTextSize(20f, true)
            getSelectedItemData()
            setCurved(false)
            setCyclic(isCyclic)//是否循环
            setLineSpacing(20f, true)
            setVisibleItems(3)
            setTypeface(Typeface.DEFAULT, true)
            setSelectedItemTextColor(SkinManager.textLevel1())
            setNormalItemTextColor(SkinManager.textLevel8())
            data?.let { setData(it) }
        }
    }

    private fun initListener() {

        wheelYear.setOnItemSelectedListener { _, element, position ->
            year = element
            // After resetDate this changes the caller's Calendar object, because resetDate stores
            // the reference it was given.
            calendar.set(Calendar.YEAR, year)
            selectedListener(year)
        }
    }


    fun resetDate(calendar: Calendar) {
        // Stores the caller's Calendar itself, not a copy.
        this.calendar = calendar
        this.year = calendar.get(Calendar.YEAR)
        selectedPositionByDate()
    }

    private fun selectedPositionByDate() {
        // The index is year minus START_YEAR, so 2024 becomes position 54. A year outside
        // 1970..2070 gives an index outside yearList's 101 entries.
        wheelYear.setSelectedItemPosition(year - START_YEAR, false)
    }

    fun setOnSelectedListener(listener: (date: Int) -> Unit) {
        this.selectedListener = listener
    }

    val selectedDate: Int
        get() {
            // Reads the year from the wheel's current index, not from the year field.
            val year = yearList[wheelYear.getCurrentPosition()]
            return year
        }
}
