/*
 * Passes a fixed int-int-string triple to an optional listener when invoked, if one is set.
 */
package com.drasatro.duck.helper

/**
 * 提醒日期
 */
internal class RemindDateNotifier(
    private val remindDateListener: ((Triple<Int, Int, String>) -> Unit)?,
    private val remindDate: Triple<Int, Int, String>
) : () -> Unit {
    override fun invoke() {
        remindDateListener?.invoke(remindDate)
    }
}
