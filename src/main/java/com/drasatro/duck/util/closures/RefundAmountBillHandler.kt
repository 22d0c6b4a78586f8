package com.drasatro.duck.util.closures

import com.drasatro.duck.data.model.Bill

/**
 * Adds each bill to the refund amounts per parent bill.
 */
internal class RefundAmountBillHandler(
    private val parentBillReverseAmount: HashMap<Bill, Double>
) : (Bill) -> Unit {
    override fun invoke(bill: Bill) {
        // Updates parentBillReverseAmount in place, keyed by Bill equality.
        BillClosures.calcRefundAmount(parentBillReverseAmount, bill)
    }

}
