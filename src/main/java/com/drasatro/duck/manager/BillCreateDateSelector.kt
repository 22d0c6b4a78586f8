/*
 * Returns each bill's creation date as the key for selector-based sorting.
 */
package com.drasatro.duck.manager

import com.drasatro.duck.data.model.Bill

// 账单按 createDate 排序
object BillCreateDateSelector : (Bill) -> Comparable<*> {
    override fun invoke(it: Bill): Comparable<*> {
        return it.createDate
    }
}
