/*
 * Sets the dialog background's dim amount to a fixed 0.4 when invoked.
 */
package com.drasatro.duck.feature.dialog.dialogs

import com.drasatro.duck.dialog.TBackground

internal object DimAmountSetup : (TBackground) -> Unit {

    override fun invoke(bg: TBackground) {
        bg.setDimAmount(0.4f)
    }
}
