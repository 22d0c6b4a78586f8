/*
 * Orders bills by descending real amount; swapping the arguments to compareValues reverses the
 * ascending order.
 */
package com.drasatro.duck.helper

import com.drasatro.duck.data.model.Bill
import com.drasatro.duck.util.ext.realAmount

class BillRealAmountDescendingComparator<T> : Comparator<Bill> {
    override fun compare(first: Bill, second: Bill): Int =
        compareValues(second.realAmount, first.realAmount)
}
