/*
 * Sorts amount records by their i value in ascending order, using compareValues on first then
 * second.
 */
package com.drasatro.duck.helper

import com.drasatro.duck.data.model.Budget2

class AmountRecordAscendingComparator : Comparator<Budget2.AmountRecord> {
    override fun compare(first: Budget2.AmountRecord, second: Budget2.AmountRecord): Int {
        return compareValues(first.i, second.i)
    }
}
