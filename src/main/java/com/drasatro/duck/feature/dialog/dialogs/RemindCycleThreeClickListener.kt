/*
 * Picks fixed cycle 3. The custom cycle JSON is emptied, then the caller is notified before the
 * dialog is dismissed.
 */
package com.drasatro.duck.feature.dialog.dialogs

import android.view.View
import com.drasatro.duck.data.model.Remind
import com.drasatro.duck.dialog.TDialog

internal class RemindCycleThreeClickListener(
    private val remind: Remind,
    private val listener: () -> Unit,
    private val dialog: TDialog,
) : Function1<View, Unit> {
    override fun invoke(it: View) {
        remind.cycle = 3
        remind.cycleJson = ""
        listener.invoke()
        dialog.dismiss()
    }
}
