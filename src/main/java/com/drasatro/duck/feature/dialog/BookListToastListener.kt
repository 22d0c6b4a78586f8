/*
 * Wraps the received book list in BookListText and passes that to toast.
 */
package com.drasatro.duck.feature.dialog

import com.drasatro.duck.data.model.Book
import com.drasatro.duck.util.toast

private object BookListToastListener : (List<Book>) -> Unit {
    override fun invoke(list: List<Book>) {
        toast(BookListText(list))
    }
}
