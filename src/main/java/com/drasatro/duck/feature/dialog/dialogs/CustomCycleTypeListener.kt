/*
 * Switches the custom dialog's layout when the type wheel changes: the "周" entry requests state 0
 * and any other entry requests state 1, through the binder's shared index holder.
 */
package com.drasatro.duck.feature.dialog.dialogs

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import kotlin.jvm.internal.Ref

internal class CustomCycleTypeListener(
    private val index: Ref.IntRef,
    private val root: ConstraintLayout,
    private val set2: ConstraintSet,
    private val set1: ConstraintSet,
) : Function1<String, Unit> {
    override fun invoke(it: String) =
        CustomCycleDialogBinder.switchIndex(index, root, set2, set1, if (it == "周") 0 else 1)
}
