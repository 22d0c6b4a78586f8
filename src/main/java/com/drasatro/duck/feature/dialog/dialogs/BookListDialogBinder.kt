/*
 * Binds a single-choice list of books and returns the tapped book to the listener. With a capital
 * account the books come from getBookList, falling back to all of the manager's books when that
 * returns null. Without an account the list holds all of the manager's books. The current book
 * gets a suffix on its label, and its index is used for the initial scroll.
 */
package com.drasatro.duck.feature.dialog.dialogs

import android.content.Context

import androidx.recyclerview.widget.RecyclerView

import com.drasatro.duck.R
import com.drasatro.duck.data.model.Book
import com.drasatro.duck.data.model.CapitalAccount
import com.drasatro.duck.dialog.TDialog
import com.drasatro.duck.dialog.TDialogViewHolder
import com.drasatro.duck.feature.adapter.SimpleTextSelectRVAdapter
import com.drasatro.duck.feature.user.vip.VIPIntroSingleActivity
import com.drasatro.duck.manager.StaticDataManager
import com.drasatro.duck.util.ext.getBookList

internal class BookListDialogBinder(
    private val title: String,
    private val capital: CapitalAccount?,
    private val bookId: String?,
    private val isFreeze: Boolean,
    private val context: Context,
    private val listener: (book: Book) -> Unit
) : Function2<TDialogViewHolder, TDialog, Unit> {

    override fun invoke(holder: TDialogViewHolder, dialog: TDialog) {
        holder.setText(cn.smssdk.gui.R.id.tv_title, title)
        val mRV = holder.getView<RecyclerView>(R.id.recyclerView)
        val mRVAdapter = SimpleTextSelectRVAdapter<Pair<String, Book>>()
        mRV.adapter = mRVAdapter
        // This stays 0, the top of the list, when the current book is not among the listed books.
        var selected = 0
        val bookList = StaticDataManager.getInstance().let { manager ->
            capital?.let { capt ->
                getBookList(capt) ?: run {
                    manager.books
                }
            } ?: run {
                manager.books
            }
        }.mapIndexed { index, book ->
            if (book == StaticDataManager.getInstance().book) {
                selected = index
                (book.name + "（当前账本）") to book
            } else {
                (book.name) to book
            }
        }.toMutableList()
        (bookList.find { it.second.localId == bookId} to null).apply {
            mRVAdapter.selectItem = this.first
        }
        mRVAdapter.setNewInstance(bookList)
        mRV.scrollToPosition(selected)
        val z = isFreeze
        // When the binder's isFreeze flag is set and the tapped book is frozen, this opens the VIP
        // intro with code 3 and keeps the dialog open. Otherwise the book goes to the listener and
        // the dialog closes.
        mRVAdapter.setOnItemClickListener { _, _, position ->
            mRVAdapter.getItem(position).second.apply {
                if (z && this.isFreeze) {
                    VIPIntroSingleActivity.start(context, 3)
                    return@setOnItemClickListener
                }
                listener.invoke(this)
                dialog.dismiss()
            }
        }
    }
}
