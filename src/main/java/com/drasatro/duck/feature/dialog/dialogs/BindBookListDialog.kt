/*
 * Builds the setup lambda for a book-picker dialog. It fills the holder's RecyclerView with the
 * capital account's books and preselects the given book. The picked book, or null from the all
 * button, goes to the listener before the dialog is dismissed.
 */
package com.drasatro.duck.feature.dialog.dialogs

import androidx.recyclerview.widget.RecyclerView
import com.drasatro.duck.R
import com.drasatro.duck.data.model.Book
import com.drasatro.duck.data.model.CapitalAccount
import com.drasatro.duck.dialog.TDialog
import com.drasatro.duck.dialog.TDialogViewHolder
import com.drasatro.duck.feature.adapter.SimpleTextSelectRVAdapter
import com.drasatro.duck.manager.StaticDataManager
import com.drasatro.duck.util.ext.bookList

/**
 * 选择绑定账本Dialog
 */
internal fun bindBookListDialog(capital: CapitalAccount, selectBook: Book?, listener: (book: Book?) -> Unit): (TDialogViewHolder, TDialog) -> Unit = { holder: TDialogViewHolder, dialog: TDialog ->
    holder.getView<RecyclerView>(R.id.rv_content).apply {
        val adapter = SimpleTextSelectRVAdapter<Pair<String, Book>>()
        this.adapter = adapter
        // Each entry pairs a label with its book. The label gets the current-book suffix when the
        // book equals the manager's current book, so books A and B with B current give "A" and
        // "B（当前账本）".
        val list = StaticDataManager.getInstance().let {
            val books: List<Book> = capital.bookList
            books.map { book ->
                (book.name + if (book == it.book) "（当前账本）" else "") to book
            }.toMutableList()
        }
        // Null when selectBook is null or not in the list, so nothing is preselected.
        adapter.selectItem = list.firstOrNull { it.second == selectBook }
        adapter.setNewInstance(list)

        // The flag given to setGone depends only on whether the list has any books.
        holder.setGone(R.id.tv_title, list.size > 0)
        holder.setGone(R.id.iv_line, list.size > 0)
        holder.setOnClickListener(R.id.tv_all) {
            listener(null)
            dialog.dismiss()
        }
        adapter.setOnItemClickListener { _, _, position ->
            listener(adapter.getItem(position).second)
            dialog.dismiss()
        }
    }
}
