/*
 * Orders categories ascending by sort. A null category throws NullPointerException through the !!
 * operator.
 */
package com.drasatro.duck.manager

import com.drasatro.duck.data.model.Category

class CategorySortComparator1 : Comparator<Category> {
    override fun compare(o1: Category?, o2: Category?): Int {
        return compareValues(o1!!.sort, o2!!.sort)
    }
}
