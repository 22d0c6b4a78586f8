/*
 * Sets the dialog background's dim amount to zero, so content behind stays undimmed.
 */
package com.drasatro.duck.feature.dialog.dialogs

import com.drasatro.duck.dialog.TBackground

internal object RemindWeeksDialogStyle : Function1<TBackground, Unit> {
    override fun invoke(background: TBackground) {
        background.setDimAmount(0f)
    }
}
