/*
 * Turns a chosen repeat option index into a cycle code stored in the shared Ref.IntRef, which the
 * caller also holds and reads afterwards. Index 5 instead opens the custom cycle editor, passing
 * it the saved cycle and the same refs through HideRootAction and CycleSelectedHandler.
 */
package com.drasatro.duck.feature.dialog.dialogs

import android.content.Context
import androidx.constraintlayout.widget.ConstraintLayout
import com.drasatro.duck.data.model.Cycle
import com.drasatro.duck.util.gone
import com.drasatro.duck.widget.RepeatTypeView
import com.google.gson.Gson
import kotlin.jvm.internal.Ref

internal class CycleOptionHandler(
    private val cycle: Ref.IntRef,
    private val root: ConstraintLayout,
    private val context: Context,
    private val cycleJson: Ref.ObjectRef<String>,
    private val repeatTypeView: RepeatTypeView
) : (Int) -> Unit {
    override fun invoke(index: Int) {
        // Maps the selected option to its cycle type; option 5 opens the custom cycle editor.
        when (index) {
            // The codes do not follow index order: index 2 stores 5 and index 3 stores 3. Any
            // index outside 0 to 5 leaves the ref unchanged.
            0 -> cycle.element = 1
            1 -> cycle.element = 2
            2 -> cycle.element = 5
            3 -> cycle.element = 3
            4 -> cycle.element = 4
            5 -> {
                root.gone(true)
                // If the JSON ref holds nothing that parses to a cycle, a default Cycle is shown
                // instead.
                val item = Gson().fromJson(cycleJson.element, Cycle::class.java) ?: Cycle()
                CycleBillDialog.showCustomCycleDialog(
                    context,
                    item,
                    HideRootAction(root),
                    CycleSelectedHandler(cycle, cycleJson, repeatTypeView)
                )
            }
        }
    }
}
