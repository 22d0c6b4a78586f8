/*
 * Dialog callback that calls root.gone(false), the counterpart of the gone(true) call made before
 * the custom cycle dialog opens.
 */
package com.drasatro.duck.feature.dialog.dialogs

import androidx.constraintlayout.widget.ConstraintLayout
import com.drasatro.duck.util.gone

internal class HideRootAction(private val root: ConstraintLayout) : () -> Unit {
    override fun invoke() {
        root.gone(false)
    }
}
