/*
 * Same ordering as CategorySortComparator1: ascending by sort, and a null argument throws
 * NullPointerException.
 */
package com.drasatro.duck.manager

import com.drasatro.duck.data.model.Category

class CategorySortComparator2 : Comparator<Category> {
    override fun compare(o1: Category?, o2: Category?): Int {
        return compareValues(o1!!.sort, o2!!.sort)
    }
}
