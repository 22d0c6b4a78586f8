/*
 * Builds a tappable summary bar from item_header_future that shows the positive income, expense
 * and transfer totals and opens FutureBillsActivity when tapped. The view starts hidden, so a
 * caller must reveal it. reloadAmount decides which amounts appear and sets their text,
 * reloadIEColor recolors the two anchor labels from PCUtils, and loadSkin hands three inner views
 * to the hosting activity.
 */
package com.drasatro.duck.feature.future

import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.drasatro.duck.R
import com.drasatro.duck.base.BaseActivity2
import com.drasatro.duck.util.PCUtils
import com.drasatro.duck.util.TLog
import com.drasatro.duck.util.UMUtils
import com.drasatro.duck.util.context
import com.drasatro.duck.util.gone
import com.drasatro.duck.util.string

class FutureHeader @JvmOverloads constructor(val context_: BaseActivity2,
                   attrs: AttributeSet? = null,
                   defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr) {

    companion object {
        const val TAG = "FutureHeader"
    }

    init {
        // Attaches the layout to this view, so the findViewById lookups here and in the other
        // methods resolve against it.
        LayoutInflater.from(context_).inflate(R.layout.item_header_future, this, true)
        gone(true)
        reloadIEColor()
        findViewById<View>(R.id.panel).setOnClickListener {
            // Sends an analytics event with the VIP value before the list screen opens.
            UMUtils.onEvent("homepage_future", UMUtils.getIsVIPValue())
            FutureBillsActivity.start(context_)
        }
    }

    fun reloadIEColor() {
        findViewById<TextView>(R.id.tv_expense_anchor).setTextColor(PCUtils.getEColor())
        findViewById<TextView>(R.id.tv_income_anchor).setTextColor(PCUtils.getIColor())
    }

    fun reloadAmount(income:Double, expense:Double, transfer:Double) {
        // An amount of zero or less hides both its label and its anchor. The transfer checks below
        // read the visibility set here, so these four lines must run first. For example, income
        // 100, expense 0 and transfer 50 hide expense and show income. Transfer also shows,
        // because income is the only amount visible.
        findViewById<View>(R.id.tv_expense_anchor).gone(expense <= 0)
        findViewById<View>(R.id.tv_expense).gone(expense <= 0)
        findViewById<View>(R.id.tv_income_anchor).gone(income <= 0)
        findViewById<View>(R.id.tv_income).gone(income <= 0)
        // Transfer is hidden when it is empty or when both expense and income are already shown
        findViewById<View>(R.id.tv_transfer_anchor).gone(transfer <= 0 ||
                (findViewById<View>(R.id.tv_expense).visibility == View.VISIBLE &&
                        findViewById<View>(R.id.tv_income).visibility == View.VISIBLE))
        findViewById<View>(R.id.tv_transfer).gone(transfer <= 0 ||
                (findViewById<View>(R.id.tv_expense).visibility == View.VISIBLE &&
                        findViewById<View>(R.id.tv_income).visibility == View.VISIBLE))
        // Text is written even into hidden views, so they already hold the latest value when later
        // shown.
        findViewById<TextView>(R.id.tv_expense).text = expense.string()
        findViewById<TextView>(R.id.tv_income).text = income.string()
        findViewById<TextView>(R.id.tv_transfer).text = transfer.string()
    }

    fun loadSkin() {
        TLog.e(TAG, "loadSkin")
        context_.loadSkin(findViewById(R.id.panel))
        context_.loadSkin(findViewById(R.id.view_bar))
        context_.loadSkin(findViewById(R.id.tv_title))
    }
}
