/*
 * Passes toast a BookNameText built from the received book.
 */
package com.drasatro.duck.feature.dialog

import com.drasatro.duck.data.model.Book
import com.drasatro.duck.util.toast

private object BookToastListener : (Book) -> Unit {
    override fun invoke(book: Book) {
        toast(BookNameText(book))
    }
}
