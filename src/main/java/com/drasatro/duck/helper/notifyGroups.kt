/*
 * Passes the group list unchanged to an optional listener; each entry holds a group with a
 * Double-and-Int pair, a Double pair and its categories.
 */
package com.drasatro.duck.helper

import com.drasatro.duck.data.model.Budget2
import com.drasatro.duck.data.model.Category

internal suspend fun notifyGroups(
    groupsListener: ((List<Triple<Pair<Budget2.Group, Pair<Double, Int>>, Pair<Double, Double>, List<Category>>>) -> Unit)?,
    it: List<Triple<Pair<Budget2.Group, Pair<Double, Int>>, Pair<Double, Double>, List<Category>>>,
) {
    groupsListener?.invoke(it)
}
