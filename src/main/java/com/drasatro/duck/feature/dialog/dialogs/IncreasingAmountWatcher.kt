/*
 * Keeps a RuleView in step with typed amounts: after each edit the parsed amount is capped at
 * maxAmount, lifted to at least 1 and set on ruleView, unless a one-shot tag on the input says to
 * skip.
 */
package com.drasatro.duck.feature.dialog.dialogs

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import com.drasatro.duck.feature.wish.WishCalcHelper
import com.drasatro.duck.util.ext.getAmount
import com.drasatro.duck.widget.RuleView

class IncreasingAmountWatcher(
    private val etInput: EditText,
    private val maxAmount: Float, private val ruleView: RuleView
) : TextWatcher {
    override fun afterTextChanged(s: Editable?) {
        // A true tag under etInput's own id skips exactly one edit; resetting it to false lets the
        // next edit through.
        if (etInput.getTag(etInput.id) == true) {
            etInput.setTag(etInput.id, false)
            return
        }
        var value = etInput.getAmount(WishCalcHelper.MIN_AMOUNT)
        value = if (value > maxAmount) maxAmount.toDouble() else value
        // The text is not rewritten, so 800 with maxAmount 500 stays 800 but moves ruleView to
        // 500, and 0.5 moves it to 1.
        ruleView.setTag(ruleView.id, true)
        ruleView.setCurrentValue(if (value < 1f) 1f else value.toFloat(), false)
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }
}
