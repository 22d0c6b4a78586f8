/*
 * Opens the bill editor filled in with the punch part's amount and dateTime. Before that it logs a
 * statistics event: type 0 counts as a success, and every other type counts as a visit.
 */
package com.drasatro.duck.feature.dialog.dialogs

import android.content.Context
import android.view.View
import com.drasatro.duck.data.model.WishPartBean
import com.drasatro.duck.feature.bill.edit.BillEditActivity2
import com.drasatro.duck.util.UMUtils

class PunchDialogRecordClick(private val partBean: WishPartBean, private val context: Context) :
    (View) -> Unit {
    override fun invoke(it: View) {
        if (partBean.type == 0) {
            UMUtils.onEvent("plan_clock_success", "记一笔")
        } else {
            UMUtils.onEvent("plan_clock_visit", "记一笔")
        }
        BillEditActivity2.start(context, null, null,  false,10, partBean.amount, partBean.dateTime,
            null)
    }

}
