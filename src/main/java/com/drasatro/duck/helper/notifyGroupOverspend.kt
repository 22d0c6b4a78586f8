/*
 * Forwards the group overspend pair unchanged to the listener, if one is set.
 */
package com.drasatro.duck.helper

internal suspend fun notifyGroupOverspend(
    groupOverspendListener: ((Pair<Int, Double>) -> Unit)?,
    pairGroupOverspend: Pair<Int, Double>,
) {
    groupOverspendListener?.invoke(pairGroupOverspend)
}
