package com.drasatro.duck.feature.budget2.category

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.drasatro.duck.data.model.Category

/**
 * One category-group budget in one cycle: its categories, the budget (carry-over included), the
 * carry-over from the last cycle and what its bills spent. Item type 3 in the budget share list.
 */
class BudgetGroupBean(
    var name: String = "",
    var categories: MutableList<Category> = mutableListOf(),
    var budgetAmount: Double = 0.0,
    var carryOverAmount: Double = 0.0,
    var expenseAmount: Double = 0.0,
    var billCount: Int = 0,
    override val itemType: Int = 3
) : MultiItemEntity
