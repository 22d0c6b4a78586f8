/*
 * Passes a pair fixed at construction to an optional listener each time it is invoked.
 */
package com.drasatro.duck.helper

/**
 * 分组超支数据
 */
internal class GroupOverspendNotifier(
    private val groupOverspendListener: ((Pair<Int, Double>) -> Unit)?,
    private val pairGroupOverspend: Pair<Int, Double>
) : () -> Unit {
    override fun invoke() {
        groupOverspendListener?.invoke(pairGroupOverspend)
    }
}
