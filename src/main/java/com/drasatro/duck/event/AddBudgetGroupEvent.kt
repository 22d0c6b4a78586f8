package com.drasatro.duck.event

import com.drasatro.duck.data.model.BudgetBean

/**
 * 用于新增预算
 */
class AddBudgetGroupEvent(val group: BudgetBean.Group, val position: Int? = null)
