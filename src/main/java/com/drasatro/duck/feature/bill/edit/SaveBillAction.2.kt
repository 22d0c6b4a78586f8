package com.drasatro.duck.feature.bill.edit

import com.drasatro.duck.common.Common
import com.drasatro.duck.data.model.Bill
import com.drasatro.duck.feature.hym.HymMedalHelper
import com.drasatro.duck.helper.BillDBHelper
import com.drasatro.duck.helper.db.BillDBHelper2
import com.drasatro.duck.util.DuckCalcHelper
import com.drasatro.duck.util.sub

/**
 * Saves the bill together with its one optional child bill, then records medal progress for new
 * bills.
 */
class SaveBillAction(
    private val activity: BillEditActivity3
) : () -> Unit {
    override fun invoke() {
        var lb: Bill? = null
        if (!activity.isNew()) {
            // An existing bill reuses its first child, so a repeat save updates that record
            // instead of adding a second one.
            val clear = activity.bill.childList
            if (!clear.isNullOrEmpty()) {
                lb = clear[0]
            }
        }
        // A negative child amount matches neither branch, so the child record is left as it is.
        if (activity.tView.getChildBillAmount() > 0) {
            if (lb == null) {
                lb = Bill()
                lb.localId = Common.uuid()
            }
            // Attribute 1 books the child against the transfer source; every other value books it
            // against the destination.
            lb.capitalAccountId = when (activity.childAttr) {
                1 -> activity.bill.transferFrom
                else -> activity.bill.transferTo
            }
            lb.attribute = activity.childAttr
            lb.amount = activity.tView.getChildBillAmount()
            lb.createDate = activity.bill.createDate
            lb.accountBookId = activity.bill.accountBookId
            // Links the child to its parent through the parent's localId.
            lb.localParentId = activity.bill.localId
            val accountType = DuckCalcHelper.getTransferType(
                activity.bill.transferFrom,
                activity.bill.transferTo,
                activity.childAttr
            )
            // For types 0, 2 and 4 the child amount is taken out of the parent: a parent of 100
            // with a child of 5 is saved as 95.
            if (0 == accountType || 2 == accountType || 4 == accountType) {
                activity.bill.amount = activity.bill.getAmount().sub(lb!!.getAmount())
            }
            // The type chooses the label the child is saved with; any type other than 1 to 4 gets
            // the fallback label.
            when (accountType) {
                1 -> BillDBHelper2.save(lb, "优惠")
                2 -> BillDBHelper2.save(lb, "利息")
                4 -> BillDBHelper2.save(lb, "利息")
                3 -> BillDBHelper2.save(lb, "优惠")
                else -> BillDBHelper2.save(lb, "手续费")
            }
        } else if (activity.tView.getChildBillAmount() == 0.0
            && activity.bill.attribute == 3
            && null != lb
        ) {
            // A zero child amount on a transfer (attribute 3) removes the child that was saved
            // before.
            BillDBHelper.delete(lb)
        }
        // The child is written first, so the parent is saved with the amount already reduced
        // above.
        BillDBHelper2.save(activity.bill)
        // Runs only for a new bill, after it is saved, so edits never count again.
        if (activity.isNew()) {
            HymMedalHelper.pushBillDays(activity)
            HymMedalHelper.pushActivityAddBill(activity)
        }
    }
}
