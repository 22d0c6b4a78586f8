/*
 * Orders books by creation date, earliest first; compareValues ranks a null date before any set
 * date.
 */
package com.drasatro.duck.manager

import com.drasatro.duck.data.model.Book

import kotlin.comparisons.compareValues

// 帳簿按照创建时间排序
class BookCreateDateComparator : Comparator<Book> {
    override fun compare(o: Book, o1: Book): Int {
        return compareValues(o.createDate, o1.createDate)
    }
}
