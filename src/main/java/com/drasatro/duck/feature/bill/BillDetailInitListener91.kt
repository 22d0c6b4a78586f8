/*
 * Deletes the activity's bill when invoked: in a coroutine launched on the activity, it deletes
 * the bill and dispatches a bill-and-capital change, then records "bill_delete" via UMUtils,
 * starts sync and closes the screen.
 */
package com.drasatro.duck.feature.bill

import com.drasatro.duck.event.Event
import com.drasatro.duck.helper.db.BillDBHelper2
import com.drasatro.duck.manager.StaticDataManager
import com.drasatro.duck.manager.SyncManager2
import com.drasatro.duck.util.UMUtils
import com.drasatro.duck.util.ext.addFlags
import com.drasatro.duck.util.ext.withDefault
import kotlinx.coroutines.launch

internal class BillDetailInitListener91(private val activity: BillDetailActivity) : () -> Unit {
    override fun invoke() {
        activity.launch {
            withDefault {
                BillDBHelper2.delete(activity.bill)
                StaticDataManager.getInstance().dispatchData(addFlags(0, Event.FLAG_DISPATCH_BILL, Event.FLAG_DISPATCH_CAPITAL))
            }
            UMUtils.onEvent("bill_delete")
            //同步账单删除
            SyncManager2.start(true)
            // Runs only after the delete block returns; the zero transitions remove the closing
            // animation.
            activity.finish()
            activity.overridePendingTransition(0, 0)
        }
    }
}
