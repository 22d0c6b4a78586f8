/*
 * Sorts amount records by their i value in descending order by swapping the arguments to
 * compareValues.
 */
package com.drasatro.duck.helper

import com.drasatro.duck.data.model.Budget2

class AmountRecordDescendingComparator : Comparator<Budget2.AmountRecord> {
    override fun compare(first: Budget2.AmountRecord, second: Budget2.AmountRecord): Int {
        return compareValues(second.i, first.i)
    }
}
