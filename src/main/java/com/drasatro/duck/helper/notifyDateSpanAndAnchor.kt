/*
 * Pushes a date span and an anchor to two optional listeners, skipping each one that is null.
 */
package com.drasatro.duck.helper

import com.drasatro.duck.data.model.Budget2

internal suspend fun notifyDateSpanAndAnchor(
    dateSpanListener: ((Array<String>) -> Unit)?,
    dateSpan: Array<String>,
    anchorListener: ((Triple<String, String, Int?>) -> Unit)?,
    pairDate: Pair<String, String>,
    cycle: Budget2.Cycle?,
) {
    dateSpanListener?.invoke(dateSpan)
    // The anchor Triple holds both dates of the pair and the cycle's t, or null when there is no
    // cycle.
    anchorListener?.invoke(Triple(pairDate.first, pairDate.second, cycle?.t))
}
