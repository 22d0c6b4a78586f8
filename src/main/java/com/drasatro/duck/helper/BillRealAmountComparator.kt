/*
 * Orders bills by ascending real amount, comparing their realAmount values with compareValues.
 */
package com.drasatro.duck.helper

import com.drasatro.duck.data.model.Bill
import com.drasatro.duck.util.ext.realAmount

class BillRealAmountComparator<T> : Comparator<Bill> {
    override fun compare(first: Bill, second: Bill): Int =
        compareValues(first.realAmount, second.realAmount)
}
