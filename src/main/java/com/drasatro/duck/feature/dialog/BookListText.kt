/*
 * Joins book names with ", " via BookNameSelector, so two books give "A, B" and none give "".
 */
package com.drasatro.duck.feature.dialog

import com.drasatro.duck.data.model.Book

internal class BookListText(private val list: List<Book>) : () -> String {
    override fun invoke(): String {
        return list.joinToString(separator = ", ", transform = BookNameSelector)
    }
}
