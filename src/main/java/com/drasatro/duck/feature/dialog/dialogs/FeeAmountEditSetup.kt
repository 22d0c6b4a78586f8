/*
 * Fills in a fee-editing dialog once its views exist: it sets the title, hides both keyboard
 * dividers and sends the calculator keyboard's confirmed amount to the caller's listener. Tapping
 * the amount view clicks the keyboard's OK button, so both confirm paths share one okListener.
 * Without a calculator keyboard, neither path does anything.
 */
package com.drasatro.duck.feature.dialog.dialogs

import android.view.View
import android.widget.EditText
import com.drasatro.duck.R
import com.drasatro.duck.dialog.TDialog
import com.drasatro.duck.dialog.TDialogViewHolder
import com.drasatro.duck.feature.skin.SkinManager
import com.drasatro.duck.util.EditTextUtils
import com.drasatro.duck.util.gone

/**费用编辑Dialog*/
internal class FeeAmountEditSetup(private val title: String, private val listener: (Double) -> Unit) :
    (TDialogViewHolder, TDialog) -> Unit {

    override fun invoke(holder: TDialogViewHolder, dialog: TDialog) {
        holder.getView<EditText>(R.id.tv_fee_amount2).setTextColor(SkinManager.getColorEnableThemeDarkAndLevel8())

        val etRemark = holder.getView<EditText>(R.id.et_remark)
        holder.getView<View>(R.id.keyboard_divider).gone(true)
        holder.getView<View>(R.id.keyboard_divider_h).gone(true)

        holder.setText(R.id.tv_title, title)
        EditTextUtils.addEditTextEnableListener(holder.getView(R.id.tv_fee_amount2), etRemark)
        holder.setShowKeyboardView(etRemark)
        // The listener gets the amount before the dialog is dismissed.
        dialog.getCalcKeyboard()?.okListener = { money ->
            listener.invoke(money)
            dialog.dismiss()
        }
        holder.setOnClickListener(R.id.tv_cancel) { dialog.dismiss() }
        holder.setOnClickListener(R.id.tv_fee_amount2) { dialog.getCalcKeyboard()?.tvOk?.performClick() }
    }
}
