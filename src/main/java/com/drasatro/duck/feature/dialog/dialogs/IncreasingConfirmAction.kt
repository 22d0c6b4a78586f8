package com.drasatro.duck.feature.dialog.dialogs

import android.widget.EditText
import com.drasatro.duck.feature.wish.WishCalcHelper
import com.drasatro.duck.util.ext.getAmount

/**
 * Used as a plain () -> Unit. It reads etInput's amount, with WishCalcHelper.MIN_AMOUNT given to
 * getAmount, and passes it to listener.
 */
class IncreasingConfirmAction(private val etInput: EditText, private val listener: (Double) -> Unit) : () -> Unit {
    override fun invoke() {
        val amount = etInput.getAmount(WishCalcHelper.MIN_AMOUNT)
        listener.invoke(amount)
    }
}
