/*
 * The remark cancel click logs create_note_cancel, runs the caller's callback and then dismisses
 * the dialog, in that order.
 */
package com.drasatro.duck.feature.dialog.dialogs

import android.view.View

import com.drasatro.duck.dialog.TDialog
import com.drasatro.duck.util.UMUtils

class RemarkCancelClick(
    private val cancelListener: () -> Unit,
    private val dialog: TDialog
) : (View) -> Unit {
    override fun invoke(it: View) {
        UMUtils.onEvent("create_note_cancel")
        cancelListener()
        dialog.dismiss()
    }
}
