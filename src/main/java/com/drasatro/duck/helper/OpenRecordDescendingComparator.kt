/*
 * Sorts open records by their i value in descending order, passing second before first to
 * compareValues.
 */
package com.drasatro.duck.helper

import com.drasatro.duck.data.model.Budget2

class OpenRecordDescendingComparator : Comparator<Budget2.OpenRecord> {
    override fun compare(first: Budget2.OpenRecord, second: Budget2.OpenRecord): Int {
        return compareValues(second.i, first.i)
    }
}
