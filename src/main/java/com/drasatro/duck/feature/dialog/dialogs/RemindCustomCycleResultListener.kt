/*
 * Saves a picked custom Cycle on the reminder as cycle value 4, with the Cycle serialized to JSON.
 * It then notifies the caller before closing the outer cycle dialog.
 */
package com.drasatro.duck.feature.dialog.dialogs

import com.drasatro.duck.data.model.Cycle
import com.drasatro.duck.data.model.Remind
import com.drasatro.duck.dialog.TDialog
import com.google.gson.Gson

internal class RemindCustomCycleResultListener(
    private val remind: Remind,
    private val listener: () -> Unit,
    private val dialog: TDialog,
) : Function1<Cycle, Unit> {
    override fun invoke(it: Cycle) {
        remind.cycle = 4
        remind.cycleJson = Gson().toJson(it)
        listener.invoke()
        dialog.dismiss()
    }
}
