package com.drasatro.duck.util.closures

import com.drasatro.duck.data.model.Bill

/**
 * Sums the refund amounts of all parent bills.
 */
internal class RefundAmountSum(private val parentBillReverseAmount: HashMap<Bill, Double>) :
    () -> Double {
    override fun invoke(): Double {
        // An empty map sums to 0.0.
        return parentBillReverseAmount.values.sum()
    }

}
