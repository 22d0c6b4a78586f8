/*
 * Closes the punch dialog. A statistics event is logged first, but only when the part's type is 0.
 */
package com.drasatro.duck.feature.dialog.dialogs

import android.view.View
import com.drasatro.duck.data.model.WishPartBean
import com.drasatro.duck.dialog.TDialog
import com.drasatro.duck.util.UMUtils

class PunchDialogCloseClick(private val partBean: WishPartBean, private val dialog: TDialog) :
    (View) -> Unit {
    override fun invoke(it: View) {
        if (partBean.type == 0) {
            UMUtils.onEvent("plan_clock_success", "关闭")
        }
        // The dialog closes for every type, not just type 0.
        dialog.dismiss()
    }

}
