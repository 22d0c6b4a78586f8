/*
 * Click handler for option 2. It matches the option 0 and option 1 handlers except for the fixed
 * index 2, and it passes its four constructor values straight to
 * ModelDialogBinder.invokeChoiceModel.
 */
package com.drasatro.duck.feature.dialog.dialogs

import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.drasatro.duck.dialog.TDialogViewHolder
import kotlin.jvm.internal.Ref

internal class ChooseModel2Handler(private val model: Ref.IntRef,
                                   private val holder: TDialogViewHolder,
                                   private val root: ConstraintLayout,
                                   private val ivChoice: ImageView) : (View) -> Unit {

    /**
     * Selects option 2 through ModelDialogBinder.invokeChoiceModel, sharing the IntRef that
     * ModelDialogDismissHandler later reports.
     */
    override fun invoke(it: View) = ModelDialogBinder.invokeChoiceModel(model, holder, root, ivChoice, 2)
}
