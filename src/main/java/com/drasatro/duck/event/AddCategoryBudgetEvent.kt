package com.drasatro.duck.event

import com.drasatro.duck.data.model.Budget2

/**
 * 用于新增分类预算
 */
class AddCategoryBudgetEvent(val group: Budget2.Group, val position: Int?=null)
