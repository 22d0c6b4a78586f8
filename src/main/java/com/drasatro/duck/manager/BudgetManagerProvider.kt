/*
 * Function object that returns BudgetDataManager.getInstance() each time it is invoked.
 */
package com.drasatro.duck.manager

import com.drasatro.duck.feature.budget2.BudgetDataManager

object BudgetManagerProvider : () -> BudgetDataManager {
    override fun invoke(): BudgetDataManager {
        return BudgetDataManager.getInstance()
    }

}
