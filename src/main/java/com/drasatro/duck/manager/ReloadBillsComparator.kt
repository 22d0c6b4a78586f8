/*
 * Sorts pairs by their Int second, largest first: the swapped arguments mean seconds 2 and 5 put 5
 * ahead.
 */
package com.drasatro.duck.manager

import kotlin.Pair
import kotlin.comparisons.compareValues

// 按 second 降序排序
class ReloadBillsComparator : Comparator<Pair<*, Int>> {
    override fun compare(o: Pair<*, Int>, o1: Pair<*, Int>): Int {
        return compareValues(o1.second, o.second)
    }
}
