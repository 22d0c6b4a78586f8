/*
 * Builds the main budget line from a triple, with value1 taken from sub(it.first, it.third). It
 * picks label text by cycleType: 0 is total, 1 is monthly and 2 is yearly, the last two with tv1
 * in the label. It switches to overspent wording when value1 is negative. Labels and value2 only
 * go into the shared holders, while tvValue1 and the second group's visibility are set directly.
 */
package com.drasatro.duck.feature.calendar

import android.view.View
import com.drasatro.duck.R
import com.drasatro.duck.util.color
import com.drasatro.duck.util.string
import com.drasatro.duck.util.sub
import kotlin.jvm.internal.Ref
import kotlin.math.absoluteValue

// 预算和已消费
internal class CalendarFragmentBudgetValue1Callback(
    private val cycleType: Int?,
    private val key1: Ref.ObjectRef<String>,
    private val key2: Ref.ObjectRef<String>,
    private val value2: Ref.ObjectRef<String>,
    private val tv1: Ref.ObjectRef<String>,
    private val calendarFragment: CalendarFragment,
) : (Triple<Double, Double, Double>) -> Unit {
    override fun invoke(it: Triple<Double, Double, Double>) {
        val calendarFragment = calendarFragment
        val value1 = sub(it.first, it.third)

        // key1
        when (cycleType) {
            // Null, or any cycleType other than 0, 1 or 2, matches no branch and keeps the
            // previous labels.
            0 -> {
                key1.element = "总预算剩余"
                key2.element = "已消费"
                value2.element = string(it.third)
            }

            1 -> {
                key1.element = "月" + tv1.element + "预算剩余"
                key2.element = "今日还能消费"
            }

            2 -> {
                key1.element = "年" + tv1.element + "预算剩余"
                key2.element = "本月还能消费"
            }
        }
        calendarFragment.groupKeyValue2.visibility = View.VISIBLE
        // A negative value1 turns the text red and uses the overspent labels. For cycleType 0 it
        // also hides the second key/value pair.
        if (value1 < 0) {
            // 超支时
            when (cycleType) {
                0 -> {
                    key1.element = "总预算超支"
                    calendarFragment.groupKeyValue2.visibility = View.GONE
                }

                1 -> {
                    key1.element = "月" + tv1.element + "预算超支"
                    key2.element = "剩余日均可消费"
                }

                2 -> {
                    key1.element = "年" + tv1.element + "预算超支"
                    key2.element = "剩余月均可消费"
                }
            }
            calendarFragment.tvValue1.setTextColor(color(R.color.red_FF8266))
        } else {
            calendarFragment.tvValue1.setTextColor(color(R.color.black_444444))
        }
        // The value is shown as an absolute value, so -30 and 30 both display through
        // string(30.0). Only the label and the colour carry the sign.
        calendarFragment.tvValue1.text = string(value1.absoluteValue)
    }
}
