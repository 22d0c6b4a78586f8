/*
 * Compares items as doubles; any item that is not a Number throws on the cast.
 */
package com.drasatro.duck.feature.calendar

internal class SortedByDoubleComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int = compareValues((a as Number).toDouble(), (b as Number).toDouble())
}
