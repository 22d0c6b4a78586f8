package com.drasatro.duck.feature.bill

import com.drasatro.duck.data.model.Bill
import com.drasatro.duck.event.Event
import com.drasatro.duck.helper.BillDBHelper
import com.drasatro.duck.manager.StaticDataManager
import com.drasatro.duck.manager.SyncManager2
import com.drasatro.duck.util.UMUtils
import com.drasatro.duck.util.ext.addFlags

/**
 * Deletes one bill from the detail screen: the bill goes with its fee bill and its balances are
 * restored, the data change is dispatched (the detail screen closes on it), and a sync starts.
 */
object BillDeleteHelper {
    fun deleteSingleBill(bill: Bill) {
        BillDBHelper.delete(bill)
        StaticDataManager.getInstance().dispatchData(addFlags(0, Event.FLAG_DISPATCH_BILL, Event.FLAG_DISPATCH_CAPITAL))
        UMUtils.onEvent("bill_delete")
        //同步账单删除
        SyncManager2.start(true)
    }
}
