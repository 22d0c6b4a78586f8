/*
 * Validates the chosen date range when confirm is clicked. On failure it shows a toast and
 * returns; otherwise it passes the array to the listener and closes the dialog.
 */
package com.drasatro.duck.feature.dialog.dialogs

import android.content.Context
import android.view.View
import com.drasatro.duck.dialog.TDialog
import com.drasatro.duck.util.ToastUtils

internal class ConfirmDateClick(
    private val customLimit: Array<String>,
    private val context: Context,
    private val listener: (Array<String>) -> Unit,
    private val dialog: TDialog
) : (View) -> Unit {

    override fun invoke(it: View) {
        if (customLimit[0].isEmpty()) {
            ToastUtils.showToast(context, "请选择开始时间")
            return
        }
        // An empty end is allowed. The fixed-width digit strings compare as text in the same order
        // as the times they encode.
        if (customLimit[1].isNotEmpty() && customLimit[0] > customLimit[1]) {
            ToastUtils.showToast(context, "结束日期需要大于等于起始日期")
            return
        }
        listener(customLimit)
        dialog.dismiss()
    }
}
