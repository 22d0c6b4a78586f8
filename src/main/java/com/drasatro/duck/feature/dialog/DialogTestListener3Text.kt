/*
 * Text provider giving the book's name, or an empty string when that is null.
 */
package com.drasatro.duck.feature.dialog

import com.drasatro.duck.data.model.Book

class DialogTestListener3Text(private val book: Book?) : () -> String {
    override fun invoke(): String {
        return book?.name ?: ""
    }
}
