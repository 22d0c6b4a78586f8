/*
 * Applies a drag from oldIndex to newIndex. The shared list is put in sort order, the dragged book
 * gets a new sort value from Sort.dragEnd and is saved, then the list is re-sorted and
 * notifyAdapter refreshes the views.
 */
package com.drasatro.duck.feature.dialog.dialogs

import com.drasatro.duck.data.model.Book
import com.drasatro.duck.helper.BookDBHelper
import com.drasatro.duck.helper.Sort
import com.drasatro.duck.util.TLog
import kotlin.jvm.internal.Ref

/**
 * @Description: 移动账本的回调
 */
class MoveBookItem(
    private val books: Ref.ObjectRef<MutableList<Book>>,
    private val notifyAdapter: () -> Unit
) : (Int, Int) -> Unit {
    override fun invoke(oldIndex: Int, newIndex: Int) {
        TLog.e(Book2Dialog.TAG, "oldIndex:$oldIndex     newIndex:$newIndex")
        // A negative target leaves order, database and adapters untouched.
        if (newIndex >= 0) {
            // Sorting first makes oldIndex a position in sort order, matching the list passed to
            // dragEnd.
            books.element.sortBy { it.sort }
            books.element.forEach {
                TLog.e(Book2Dialog.TAG, "sort:${it.sort}")
            }
            val fromBook = books.element[oldIndex]
            TLog.e(Book2Dialog.TAG, "old-sort:${fromBook.sort}\t${fromBook.name}\t$oldIndex")
            fromBook.sort = Sort.dragEnd(books.element, oldIndex, newIndex)
            TLog.e(Book2Dialog.TAG, "new-sort:${fromBook.sort}")
            BookDBHelper.update(fromBook)
            books.element.sortBy { it.sort }
            notifyAdapter()
        }
    }
}
