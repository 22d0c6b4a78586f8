/*
 * Sorts open records by their i value in ascending order, using compareValues on the two records.
 */
package com.drasatro.duck.helper

import com.drasatro.duck.data.model.Budget2

class OpenRecordAscendingComparator : Comparator<Budget2.OpenRecord> {
    override fun compare(first: Budget2.OpenRecord, second: Budget2.OpenRecord): Int {
        return compareValues(first.i, second.i)
    }
}
