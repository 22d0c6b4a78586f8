/*
 * Sets up a dialog where the user picks fee (1) or discount (2) and enters an amount on the
 * calculator keyboard. The choice lives in a local var captured by the click lambdas, starts from
 * childAttr and is passed with the amount on confirm.
 */
package com.drasatro.duck.feature.dialog.dialogs

import android.widget.EditText
import com.drasatro.duck.R
import com.drasatro.duck.dialog.TDialog
import com.drasatro.duck.dialog.TDialogViewHolder
import com.drasatro.duck.util.EditTextUtils
import kotlin.math.abs

internal class FeeDiscountSetup(private val childAttr : Int, private val feeTitle : String, private val discountTitle : String, private val listener: (Int, Double) -> Unit) : (TDialogViewHolder, TDialog) -> Unit {

    override fun invoke(holder: TDialogViewHolder, dialog: TDialog) {
        // Mutable and shared, so okListener reads the selection at confirm time, not at setup.
        var attr = childAttr
        // 1 = fee, 2 = discount
        fun reloadSelectStatus(holder: TDialogViewHolder, attr: Int) {
            // Each marker is keyed to its own code; a childAttr other than 1 or 2 passes false to
            // both.
            holder.setGone(R.id.select_discount, attr == 2)
            holder.setGone(R.id.select_fee, attr == 1)
        }
        holder.setText(R.id.tv_fee, feeTitle)
        holder.setText(R.id.tv_discount, discountTitle)

        reloadSelectStatus(holder, attr)

        val remarkView = holder.getView<EditText>(R.id.et_remark)
        EditTextUtils.addEditTextEnableListener(holder.getView(R.id.tv_fee_amount2), remarkView)
        holder.showKeyboardView = remarkView
        holder.setOnClickListener(R.id.tv_fee) {
            attr = 1
            reloadSelectStatus(holder, attr)
        }
        holder.setOnClickListener(R.id.tv_discount) {
            attr = 2
            reloadSelectStatus(holder, attr)
        }
        // Negative amounts become positive: -25.5 arrives as 25.5, while 0 and 10 pass unchanged.
        dialog.getCalcKeyboard()?.okListener = { money ->
            val mValue = if (money < 0) abs(money) else money
            listener.invoke(attr, mValue)
            dialog.dismiss()
        }
        holder.setOnClickListener(R.id.tv_cancel) { dialog.dismiss() }
        // Goes through the same OK path, so it also reports the current attr.
        holder.setOnClickListener(R.id.tv_fee_amount2) { dialog.getCalcKeyboard()?.tvOk?.performClick() }
    }
}
