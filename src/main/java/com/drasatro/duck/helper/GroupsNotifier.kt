/*
 * Passes a group list, fixed at construction, to an optional listener when invoked.
 */
package com.drasatro.duck.helper

import com.drasatro.duck.data.model.Budget2
import com.drasatro.duck.data.model.Category

/**
 * 分组明细
 */
internal class GroupsNotifier(
    private val groupsListener: ((List<Triple<Pair<Budget2.Group, Pair<Double, Int>>, Pair<Double, Double>, List<Category>>>) -> Unit)?,
    private val groups: List<Triple<Pair<Budget2.Group, Pair<Double, Int>>, Pair<Double, Double>, List<Category>>>
) : () -> Unit {
    override fun invoke() {
        // Each entry holds a group with a double-int pair, a double pair and a category list.
        groupsListener?.invoke(groups)
    }
}
