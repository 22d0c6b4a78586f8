/*
 * When invoked, hands the date span to one optional listener, then the date pair and cycle value
 * to another.
 */
package com.drasatro.duck.helper

import com.drasatro.duck.data.model.Budget2

/**
 * 日期跨度与周期锚点
 */
internal class DateSpanAndAnchorNotifier(
    private val dateSpanListener: ((Array<String>) -> Unit)?,
    private val dateSpan: Array<String>,
    private val anchorListener: ((Triple<String, String, Int?>) -> Unit)?,
    private val pairDate: Pair<String, String>,
    private val cycle: Budget2.Cycle?
) : () -> Unit {
    override fun invoke() {
        dateSpanListener?.invoke(dateSpan)
        // A null cycle gives null as the third element.
        anchorListener?.invoke(Triple(pairDate.first, pairDate.second, cycle?.t))
    }
}
