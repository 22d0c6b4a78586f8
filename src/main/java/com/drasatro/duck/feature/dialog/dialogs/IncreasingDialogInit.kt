/*
 * Sets up a dialog where a ruler and a text field edit one amount. The ruler is configured with 1
 * and WishCalcHelper.MAX_AMOUNT, and scrolls by the user are copied into the field. An
 * IncreasingAmountWatcher handles typed text, and closing the dialog runs IncreasingConfirmAction
 * with the listener.
 */
package com.drasatro.duck.feature.dialog.dialogs

import android.widget.EditText
import com.drasatro.duck.R
import com.drasatro.duck.dialog.TDialog
import com.drasatro.duck.dialog.TDialogViewHolder
import com.drasatro.duck.feature.wish.WishCalcHelper
import com.drasatro.duck.util.TLog
import com.drasatro.duck.util.ext.setText
import com.drasatro.duck.widget.RuleView

internal class IncreasingDialogInit(private val listener: (Double) -> Unit) : (TDialogViewHolder, TDialog) -> Unit {
    override fun invoke(holder: TDialogViewHolder, dialog: TDialog) {
        //布局中的控件
        val ruleView = holder.getView<RuleView>(R.id.rule_view)
        val etInput = holder.getView<EditText>(R.id.et_input)

        // The same float maximum is also given to the watcher below, so the ruler and the
        // typed-text handling share one bound.
        val maxValue = WishCalcHelper.MAX_AMOUNT.toFloat()
        ruleView.setValue(1F, maxValue, 1F, 1F, 10)
        ruleView.setOnValueChangedListener { isFromUser, value ->
            TLog.e("logcat", "setOnValueChangedListener:" + (ruleView.getTag(ruleView.id) == true) + " -- " + ruleView.scroller.currX + " - " + ruleView.scroller.finalX)
            //把刻度值同步到输入框
            if (isFromUser && value > 0) {
                // Only changes from the user with a positive value are copied into the field; the
                // cursor then moves to the end.
                etInput.setText(true, value.toInt().toString())
                etInput.setSelection(etInput.text.length)
            }
        }
        etInput.addTextChangedListener(IncreasingAmountWatcher(etInput, maxValue, ruleView))
        holder.setShowKeyboardView(etInput)
        // This is installed as the dismiss listener rather than as a button handler, so the
        // confirm action is tied to the dialog closing.
        dialog.dismissListener = IncreasingConfirmAction(etInput, listener)
    }
}
