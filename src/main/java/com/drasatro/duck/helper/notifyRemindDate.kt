/*
 * Hands the remind-date Triple unchanged to the listener, if one is set.
 */
package com.drasatro.duck.helper

internal suspend fun notifyRemindDate(
    remindDateListener: ((Triple<Int, Int, String>) -> Unit)?,
    it: Triple<Int, Int, String>,
) {
    remindDateListener?.invoke(it)
}
