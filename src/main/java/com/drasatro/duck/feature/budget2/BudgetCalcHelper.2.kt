package com.drasatro.duck.feature.budget2

import com.drasatro.duck.data.model.BudgetBean

/**
 * Visible from period si onward, and hidden once index reaches di. A di of 0 or below never hides
 * the group.
 */
fun BudgetBean.Group.show(index: Int): Boolean {
    return di !in 1..index
            && si <= index
}

fun BudgetBean.cycleType(): Int {
    return c.t
}
