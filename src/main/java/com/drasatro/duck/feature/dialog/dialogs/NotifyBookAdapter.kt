/*
 * Pushes the shared book list to both views: the list adapter gets a fresh ArrayList copy, and the
 * grid adapter is cleared and refilled.
 */
package com.drasatro.duck.feature.dialog.dialogs

import com.drasatro.duck.data.model.Book
import com.drasatro.duck.feature.dialog.BookGVPAdapter
import com.drasatro.duck.feature.dialog.BookSettingRVAdapter
import kotlin.jvm.internal.Ref

class NotifyBookAdapter(
    private val listAdapter: BookSettingRVAdapter,
    private val books: Ref.ObjectRef<MutableList<Book>>,
    private val adapter: BookGVPAdapter
) : () -> Unit {

    override fun invoke() {
        // The copy keeps later in-place sorts from altering this adapter's data.
        listAdapter.setNewInstance(ArrayList(books.element))
        adapter.clear()
        adapter.addAll(books.element)
    }
}
