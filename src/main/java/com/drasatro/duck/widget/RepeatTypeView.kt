/*
 * Shows six repeat options from layout_cycle_type, five fixed rows plus a custom row, and keeps
 * one of them marked. Every selection, whether a tap, setCycle, setRemind or the constructor, goes
 * through onItemClick, which clears all rows, marks the chosen one and then notifies
 * itemClickListener with the option index. setCycle and setRemind turn a stored cycle code into
 * that index and, for the custom code, fill the custom row from parsed JSON. setStartDate rewrites
 * three row labels from a date without changing the selection.
 */
package com.drasatro.duck.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.drasatro.duck.R
import com.drasatro.duck.data.model.Cycle
import com.drasatro.duck.data.model.CycleBill
import com.drasatro.duck.data.model.Remind
import com.drasatro.duck.feature.skin.SkinManager
import com.drasatro.duck.util.DateUtil
import com.drasatro.duck.util.calendar
import com.drasatro.duck.util.gone
import com.drasatro.duck.util.invisible
import com.drasatro.duck.util.tint
import com.google.gson.Gson
import java.util.Calendar

class RepeatTypeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Receives the option index 0 to 5 after each selection; it is still null while the init block
     * selects the first row, so that initial selection notifies no one.
     */
    var itemClickListener: ((position: Int) -> Unit)? = null


    init {
        LayoutInflater.from(context).inflate(R.layout.layout_cycle_type, this, true)
        initListener()
        onItemClick(0)


    }

    private fun initListener() {
        findViewById<TextView>(R.id.tv_1).setOnClickListener {
            onItemClick(0)
        }
        findViewById<TextView>(R.id.tv_2).setOnClickListener {
            onItemClick(1)
        }

        findViewById<TextView>(R.id.tv_3).setOnClickListener {
            onItemClick(2)
        }
        findViewById<TextView>(R.id.tv_4).setOnClickListener {
            onItemClick(3)
        }
        findViewById<TextView>(R.id.tv_5).setOnClickListener {
            onItemClick(4)
        }

        // The whole custom area, not just its text, is the tap target for index 5.
        findViewById<View>(R.id.view_custom).setOnClickListener {
            onItemClick(5)
        }

    }


    /**
     * Does not select the custom row itself, so callers select it separately.
     */
    fun setCustomText(text: String) {
        findViewById<TextView>(R.id.tv_custom).text = text
        findViewById<ImageView>(R.id.iv_custom).gone(false)
    }

    // Maps the stored cycle code to the index of its option
    fun setCycle(cycleBill: CycleBill) {

        // Codes and indexes differ in order: code 5 selects index 2 while codes 3 and 4 select
        // indexes 3 and 4, so a bill with cycle 5 marks the third row. A code not listed leaves
        // the current selection and does not call the listener.
        when (cycleBill.cycle) {
            1 -> {
                onItemClick(0)
            }
            2 -> {
                onItemClick(1)
            }
            5 -> {
                onItemClick(2)
            }
            3 -> {
                onItemClick(3)
            }
            4 -> {
                onItemClick(4)
            }
            6 -> {

                // The custom row is selected before the null check, so if Gson yields null for a
                // null or empty cycleJson the row is marked but keeps its previous text.
                val cycle = Gson().fromJson(cycleBill.cycleJson, Cycle::class.java)
                onItemClick(5)
                cycle ?: return
                cycle.toString().let {
                    setCustomText(it)
                }
            }
        }
    }

    // Maps the stored cycle code to the index of its option
    fun setRemind(remind: Remind) {

        // Same mapping as setCycle, read from the remind's cycle and cycleJson; keep the two in
        // step when codes change.
        when (remind.cycle) {
            1 -> {
                onItemClick(0)
            }
            2 -> {
                onItemClick(1)
            }
            5 -> {
                onItemClick(2)
            }
            3 -> {
                onItemClick(3)
            }
            4 -> {
                onItemClick(4)
            }
            6 -> {

                val cycle = Gson().fromJson(remind.cycleJson, Cycle::class.java)
                onItemClick(5)
                cycle ?: return
                cycle.toString().let {
                    setCustomText(it)
                }
            }
        }
    }

    fun onItemClick(index: Int) {
        // The custom icon is reset to textLevel1 on every call and gets the theme color below only
        // when the custom row is picked.
        findViewById<ImageView>(R.id.iv_custom).drawable.apply {
            tint(SkinManager.textLevel1())
        }
        val pair = when (index) {
            0 -> {
                findViewById<TextView>(R.id.tv_1) to findViewById<ImageView>(R.id.iv_check_1)
            }

            1 -> {
                findViewById<TextView>(R.id.tv_2) to findViewById<ImageView>(R.id.iv_check_2)
            }
            2 -> {
                findViewById<TextView>(R.id.tv_3) to findViewById<ImageView>(R.id.iv_check_3)
            }
            3 -> {
                findViewById<TextView>(R.id.tv_4) to findViewById<ImageView>(R.id.iv_check_4)
            }
            4 -> {
                findViewById<TextView>(R.id.tv_5) to findViewById<ImageView>(R.id.iv_check_5)
            }
            else -> {
                // Any index outside 0 to 4, negatives included, lands here and selects the custom
                // row.
                findViewById<ImageView>(R.id.iv_custom).drawable.apply {
                    tint(SkinManager.colorThemeLight())
                }
                findViewById<TextView>(R.id.tv_custom) to findViewById<ImageView>(R.id.iv_check_custom)
            }
        }

        val textView = pair.first
        val imageView = pair.second

        // All six rows are cleared before the chosen one is set, so afterward only one row is
        // selected and one check mark visible.
        findViewById<TextView>(R.id.tv_1).isSelected = false
        findViewById<TextView>(R.id.tv_2).isSelected = false
        findViewById<TextView>(R.id.tv_3).isSelected = false
        findViewById<TextView>(R.id.tv_4).isSelected = false
        findViewById<TextView>(R.id.tv_5).isSelected = false
        findViewById<TextView>(R.id.tv_custom).isSelected = false

        findViewById<ImageView>(R.id.iv_check_1).invisible(true)
        findViewById<ImageView>(R.id.iv_check_2).invisible(true)
        findViewById<ImageView>(R.id.iv_check_3).invisible(true)
        findViewById<ImageView>(R.id.iv_check_4).invisible(true)
        findViewById<ImageView>(R.id.iv_check_5).invisible(true)
        findViewById<ImageView>(R.id.iv_check_custom).invisible(true)
        imageView.invisible(false)

        textView.isSelected = true

        // Fires for setCycle and setRemind as well as for taps.
        itemClickListener?.invoke(index)
    }

    fun setStartDate(date: String) {
        val calendar = date.calendar()
        findViewById<TextView>(R.id.tv_2).text = "每${DateUtil.getWeek2(calendar)}"

        findViewById<TextView>(R.id.tv_4).text = "每月${calendar.get(Calendar.DAY_OF_MONTH)}日"
        // Calendar.MONTH is zero-based, so a start date of March 15 gives month 2 + 1 = 3 and day
        // 15.
        findViewById<TextView>(R.id.tv_5).text = "每年${calendar.get(Calendar.MONTH) + 1}月${calendar.get(Calendar.DAY_OF_MONTH)}日"

    }
}
