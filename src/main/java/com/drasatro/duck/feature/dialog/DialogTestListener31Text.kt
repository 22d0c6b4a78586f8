/*
 * Text provider giving the book's name, or a fixed Chinese label when that is null.
 */
package com.drasatro.duck.feature.dialog

import com.drasatro.duck.data.model.Book

class DialogTestListener31Text(private val book: Book?) : () -> String {
    override fun invoke(): String {
        return book?.name ?: "全部账本"
    }
}
