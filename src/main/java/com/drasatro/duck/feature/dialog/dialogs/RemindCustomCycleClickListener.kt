/*
 * Opens the weekday cycle picker for a reminder's custom option. It parses the stored cycle JSON
 * with Gson and falls back to a new Cycle when parsing yields null, for example on empty JSON. The
 * picked result goes to RemindCustomCycleResultListener.
 */
package com.drasatro.duck.feature.dialog.dialogs

import android.content.Context
import android.view.View
import com.drasatro.duck.data.model.Cycle
import com.drasatro.duck.data.model.Remind
import com.drasatro.duck.dialog.TDialog
import com.google.gson.Gson

internal class RemindCustomCycleClickListener(
    private val context: Context,
    private val remind: Remind,
    private val listener: () -> Unit,
    private val dialog: TDialog,
) : Function1<View, Unit> {
    override fun invoke(it: View) {
        val cycle = Gson().fromJson(remind.cycleJson, Cycle::class.java)
        CycleBillDialog.showRemindWeeksDialog(context, cycle ?: Cycle(), RemindCustomCycleResultListener(remind,
            listener,
            dialog))
    }
}
