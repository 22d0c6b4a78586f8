/*
 * Records a custom cycle from the editor: the shared code ref becomes 6, and the cycle is saved as
 * JSON in the shared string ref so the next edit can reload it. The view then shows the cycle's
 * text form.
 */
package com.drasatro.duck.feature.dialog.dialogs

import com.drasatro.duck.data.model.Cycle
import com.drasatro.duck.util.TLog
import com.drasatro.duck.widget.RepeatTypeView
import com.google.gson.Gson
import kotlin.jvm.internal.Ref

internal class CycleSelectedHandler(
    private val cycle: Ref.IntRef,
    private val cycleJson: Ref.ObjectRef<String>,
    private val repeatTypeView: RepeatTypeView
) : (Cycle) -> Unit {
    override fun invoke(item: Cycle) {
        cycle.element = 6
        cycleJson.element = Gson().toJson(item)
        repeatTypeView.setCustomText(item.toString())
        TLog.e("logcat", "cycle_json:" + cycleJson.element)
    }
}
