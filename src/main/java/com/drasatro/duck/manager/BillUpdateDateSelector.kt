/*
 * Returns each bill's last-update date as the key for selector-based sorting.
 */
package com.drasatro.duck.manager

import com.drasatro.duck.data.model.Bill

// 账单按 updateDate 排序
object BillUpdateDateSelector : (Bill) -> Comparable<*> {
    override fun invoke(it: Bill): Comparable<*> {
        return it.updateDate
    }
}
