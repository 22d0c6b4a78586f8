/*
 * A predicate that passes a bill tag only when its isDelete equals 0.
 */
package com.drasatro.duck.manager

import com.drasatro.duck.data.model.BillTag

// 过滤已删除的账单标签
object BillTagNotDeleted : (BillTag) -> Boolean {
    override fun invoke(it: BillTag): Boolean {
        return it.isDelete == 0
    }
}
