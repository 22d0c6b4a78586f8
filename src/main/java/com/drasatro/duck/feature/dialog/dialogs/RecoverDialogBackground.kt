/*
 * Background setup for the recover dialog that sets the dim amount to zero.
 */
package com.drasatro.duck.feature.dialog.dialogs

import com.drasatro.duck.dialog.TBackground

internal object RecoverDialogBackground : (TBackground) -> Unit {
    override fun invoke(background: TBackground) {
        background.setDimAmount(0f)
    }
}
