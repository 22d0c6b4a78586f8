/*
 * Maps a book to its name and serves as BookListText's join transform.
 */
package com.drasatro.duck.feature.dialog

import com.drasatro.duck.data.model.Book

internal object BookNameSelector : (Book) -> CharSequence {
    override fun invoke(book: Book): CharSequence {
        return book.name
    }
}
