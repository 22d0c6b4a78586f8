package com.drasatro.duck.feature.dialog.dialogs

import com.drasatro.duck.dialog.TBackground

/**
 * Sets the dim amount to zero so the window behind stays undimmed.
 */
internal object RecoverDialogBackground : (TBackground) -> Unit {
    override fun invoke(p1: TBackground) {
        p1.setDimAmount(0f)
    }
}
