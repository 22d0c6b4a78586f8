/*
 * Builds a tappable summary header: init inflates item_header_future into this ConstraintLayout,
 * titles it, hides the view and its income and transfer fields, and makes the panel log an event
 * and open RefundableActivity. The owner then updates it through reloadAmount, reloadIEColor and
 * loadSkin.
 */
package com.drasatro.duck.feature.refundable

import android.util.AttributeSet
import android.view.LayoutInflater

import androidx.constraintlayout.widget.ConstraintLayout

import com.drasatro.duck.R
import com.drasatro.duck.base.BaseActivity2
import com.drasatro.duck.util.PCUtils
import com.drasatro.duck.util.TLog
import com.drasatro.duck.util.UMUtils
import com.drasatro.duck.util.getContext
import com.drasatro.duck.util.gone
import com.drasatro.duck.util.string

import kotlinx.android.synthetic.main.item_header_future.view.*

class RefundableHeader @JvmOverloads constructor(
    val context_: BaseActivity2,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(getContext(), attrs, defStyleAttr) {
    companion object {
        const val TAG = "RefundableHeader"
    }

    init {
        LayoutInflater.from(context_).inflate(R.layout.item_header_future, this, true)
        // Colors are read from PCUtils on every call, so calling this again applies changed
        // colors.
        reloadIEColor()
        // The whole header starts hidden
        gone(true)
        tv_income.gone(true)
        tv_income_anchor.gone(true)
        tv_transfer.gone(true)
        tv_transfer_anchor.gone(true)
        tv_title.text = "待报销"
        panel.setOnClickListener {
            UMUtils.onEvent("homepage_refundbill", "列表")
            RefundableActivity.start(context_)
        }
    }

    fun reloadIEColor() {
        tv_expense_anchor.setTextColor(PCUtils.getEColor())
        tv_income_anchor.setTextColor(PCUtils.getIColor())
    }

    // A value of zero or below hides both expense views, e.g. 0.0 hides them while 12.5 shows
    // them; the text is set either way.
    fun reloadAmount(expense: Double) {
        tv_expense_anchor.gone(expense <= 0)
        tv_expense.gone(expense <= 0)
        tv_expense.text = expense.string()
    }

    fun loadSkin() {
        TLog.e(TAG, "loadSkin")
        context_.loadSkin(panel)
        context_.loadSkin(view_bar)
        context_.loadSkin(tv_title)
    }
}
