/*
 * A callback object that hands each chosen Book to the activity's changeBook.
 */
package com.drasatro.duck.feature.bill.edit

import com.drasatro.duck.data.model.Book

class BookChangeListener(
    private val activity: BillEditActivity3
) : (Book) -> Unit {
    override fun invoke(it: Book) {
        activity.changeBook(it)
    }
}
