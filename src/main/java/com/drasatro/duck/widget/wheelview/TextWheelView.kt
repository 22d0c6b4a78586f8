/*
 * Wraps one non-cyclic wheel of strings and mirrors its items in a local list. Callers supply
 * items through setData and can jump with scrollToPosition. They read the pick either from the
 * listener, which gets the item text, or from getSelectedDate and getSelectedPosition, which read
 * the wheel's current position.
 */
package com.drasatro.duck.widget.wheelview

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import com.drasatro.duck.R
import com.drasatro.duck.feature.skin.SkinManager

class TextWheelView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    val TAG = "TextWheelView"

    private var wheelView: WheelView<String>

    private var selectedListener: (text: String) -> Unit = {}

    val data = mutableListOf<String>()

    init {
        LayoutInflater.from(context).inflate(R.layout.widget_wheel_text, this)
        wheelView = findViewById(R.id.wheel_view)
        // Passing false makes this wheel stop at both ends instead of wrapping, unlike the month
        // and time pickers.
        initWheelView(false)
        initListener()
    }

    private fun initWheelView(
        isCyclic: Boolean = true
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
    }

    fun setData(data: MutableList<String>) {
        // keep the local copy in step so getSelectedDate() can index it
        if (data !== this.data) {
            // The identity check matters: if the caller passed this.data itself, clear would empty
            // the very list that addAll then copies from, leaving no items.
            this.data.clear()
            this.data.addAll(data)
        }
        wheelView.setData(data)
    }

    fun scrollToPosition(pos: Int) {
        wheelView.setSelectedItemPosition(pos, false)
    }

    private fun initListener() {
        wheelView.setOnItemSelectedListener { picker, item, position ->
            selectedListener.invoke(item)
        }
    }

    fun setOnSelectedListener(listener: (text: String) -> Unit) {
        this.selectedListener = listener
    }

    fun getSelectedDate(): String {
        // Indexes the local copy by the wheel position, so setData must already have supplied a
        // non-empty list that covers that position.
        return data[wheelView.currentPosition]
    }

    fun getSelectedPosition(): Int {
        // Returns the raw wheel index, which setData's list order maps back to an item.
        return wheelView.currentPosition
    }
}
