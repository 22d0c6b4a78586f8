/*
 * Saves the edited bill and an optional child bill in a fixed order. It first finds an existing
 * child, then writes or deletes the child, then writes the main bill, and finally pushes medal
 * progress for new bills. The child's amount and attribute come from tView and childAttr. Its
 * date, book and parent id are copied from the main bill. For some transfer types the child amount
 * is subtracted from the main amount, so the child must be handled before the main bill is saved.
 * SaveBillAction2 repeats these steps for BillEditActivity3, but it does not reassign the book id
 * or unlock the calendar medal.
 */
package com.drasatro.duck.feature.bill.edit

import com.drasatro.duck.common.Common
import com.drasatro.duck.data.enums.MedalType
import com.drasatro.duck.data.model.Bill
import com.drasatro.duck.feature.hym.HymMedalHelper
import com.drasatro.duck.helper.BillDBHelper
import com.drasatro.duck.helper.db.BillDBHelper2
import com.drasatro.duck.util.DuckCalcHelper
import com.drasatro.duck.util.sub

internal class SaveBillAction(private val activity: BillEditActivity2) : () -> Unit {
    override fun invoke() {
        var childBillInOldBook: Bill? = null
        // Only an existing bill can already have a child. Its first child is reused, so saving
        // updates that child instead of adding a second one.
        if (!activity.isNew) {
            if (activity.bill.childList?.isNotEmpty() == true) {
                childBillInOldBook = activity.bill.childList!![0]
            }
        }
        // This is set before the child is built because the child copies accountBookId from the
        // main bill.
        activity.bill.accountBookId = activity.book.localId
        //2、保存子账单
        if (activity.tView.childBillAmount > 0.0) {
            // A reused child keeps its localId; only a new Bill is given a fresh uuid.
            var childBill = childBillInOldBook ?: Bill()
            if (childBillInOldBook == null) {
                childBill.localId = Common.uuid()
            }

            // When childAttr is 1 the child is charged to the transfer's source account; any other
            // value charges the destination account.
            childBill.capitalAccountId =
                if (activity.childAttr == 1) activity.bill.transferFrom else activity.bill.transferTo
            childBill.attribute = activity.childAttr
            childBill.amount = activity.tView.childBillAmount
            childBill.createDate = activity.bill.createDate
            childBill.accountBookId = activity.bill.accountBookId
            childBill.localParentId = activity.bill.localId
            //转账类型：优惠1、3，利息2、4，其余为手续费
            var transferType = DuckCalcHelper.getTransferType(
                activity.bill.transferFrom,
                activity.bill.transferTo,
                activity.childAttr
            )
            //自动扣除子账单金额
            if (transferType == 0 || transferType == 2 || transferType == 4) {
                // Types 0, 2 and 4 subtract the child from the main amount. For example, a main
                // amount of 100 with a child of 5 is saved as 95. Types 1 and 3 leave the main
                // amount unchanged.
                activity.bill.amount = sub(activity.bill.amount, childBill.amount)
            }

            // Any transferType other than 1 to 4 falls through to the fee label.
            var remarks = when (transferType) {
                1, 3 -> {
                    "优惠"
                }
                2, 4 -> {
                    "利息"
                }
                else -> {
                    "手续费"
                }
            }
            BillDBHelper2.save(childBill, remarks)
        } else if (activity.tView.childBillAmount == 0.0 && activity.bill.attribute == 3 && childBillInOldBook != null) {
            BillDBHelper.delete(childBillInOldBook)
        }
        //3、保存主账单
        BillDBHelper2.save(activity.bill)
        if (activity.isNew) {
            if (activity.fromCalendar) {
                HymMedalHelper.unLock(MedalType.ADD_CALENDAR_BILL)
            }
            // Both pushes run for every new bill, whether or not it was opened from the calendar.
            HymMedalHelper.pushBillDays(activity)
            HymMedalHelper.pushActivityAddBill(activity)
        }
    }
}

class SaveBillAction2(
    private val activity: BillEditActivity3
) : () -> Unit {
    override fun invoke() {
        var childBill: Bill? = null
        if (!activity.isNew) {
            val childList = activity.bill.childList
            // isNullOrEmpty treats a null child list the same as an empty one.
            if (!childList.isNullOrEmpty()) {
                childBill = childList[0]
            }
        }
        if (activity.tView.childBillAmount > 0) {
            if (childBill == null) {
                childBill = Bill()
                childBill.localId = Common.uuid()
            }
            childBill.capitalAccountId = when (activity.childAttr) {
                1 -> activity.bill.transferFrom
                else -> activity.bill.transferTo
            }
            childBill.attribute = activity.childAttr
            childBill.amount = activity.tView.childBillAmount
            childBill.createDate = activity.bill.createDate
            // The book id is not reassigned here, so the child takes whatever accountBookId the
            // main bill already has.
            childBill.accountBookId = activity.bill.accountBookId
            childBill.localParentId = activity.bill.localId
            val accountType = DuckCalcHelper.getTransferType(
                activity.bill.transferFrom,
                activity.bill.transferTo,
                activity.childAttr
            )
            if (0 == accountType || 2 == accountType || 4 == accountType) {
                // Gives the same result through the sub extension, for example 100 minus 5 gives
                // 95.
                activity.bill.amount = activity.bill.getAmount().sub(childBill!!.getAmount())
            }
            // Each branch saves the child with the same label that SaveBillAction picks for that
            // type.
            when (accountType) {
                1 -> BillDBHelper2.save(childBill, "优惠")
                2 -> BillDBHelper2.save(childBill, "利息")
                4 -> BillDBHelper2.save(childBill, "利息")
                3 -> BillDBHelper2.save(childBill, "优惠")
                else -> BillDBHelper2.save(childBill, "手续费")
            }
        } else if (activity.tView.childBillAmount == 0.0
            && activity.bill.attribute == 3
            && null != childBill
        ) {
            BillDBHelper.delete(childBill)
        }
        BillDBHelper2.save(activity.bill)
        // This variant has no calendar-medal unlock.
        if (activity.isNew) {
            HymMedalHelper.pushBillDays(activity)
            HymMedalHelper.pushActivityAddBill(activity)
        }
    }
}
