/*
 * Returns the captured book's name each time it is invoked.
 */
package com.drasatro.duck.feature.dialog

import com.drasatro.duck.data.model.Book

internal class BookNameText(private val book: Book) : () -> String {
    override fun invoke(): String {
        return book.name
    }
}
