/*
 * Orders capital accounts by creation date, earliest first; through compareValues, a null date
 * sorts ahead of any set date.
 */
package com.drasatro.duck.manager

import com.drasatro.duck.data.model.CapitalAccount

import kotlin.comparisons.compareValues

// 资金账号按照创建时间排序
class CapitalCreateDateComparator : Comparator<CapitalAccount> {
    override fun compare(o: CapitalAccount, o1: CapitalAccount): Int {
        return compareValues(o.createDate, o1.createDate)
    }
}
