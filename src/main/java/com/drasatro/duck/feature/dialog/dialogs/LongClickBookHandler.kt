/*
 * Long-press handler that only enters edit mode; a long press while already editing changes
 * nothing.
 */
package com.drasatro.duck.feature.dialog.dialogs

import android.view.View
import com.drasatro.duck.util.TLog
import kotlin.jvm.internal.Ref

class LongClickBookHandler(
    private val isEditModel: Ref.BooleanRef,
    private val switchModel: () -> Unit
) : (View) -> Boolean {

    override infix fun invoke(view: View): Boolean {
        TLog.e(Book2Dialog.TAG, "longClickBook:${isEditModel.element}")
        if (!isEditModel.element) {
            switchModel()
        }
        // True in both modes, reporting the long press as handled.
        return true
    }
}
