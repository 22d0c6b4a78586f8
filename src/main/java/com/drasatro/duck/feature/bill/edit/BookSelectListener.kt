/*
 * Forwards the picked book to the activity's changeBook and keeps no state of its own.
 */
package com.drasatro.duck.feature.bill.edit

import com.drasatro.duck.data.model.Book

internal class BookSelectListener(private val activity: BillEditActivity2) : (Book) -> Unit {
    override fun invoke(it: Book) {
        activity.changeBook(it)
    }
}
