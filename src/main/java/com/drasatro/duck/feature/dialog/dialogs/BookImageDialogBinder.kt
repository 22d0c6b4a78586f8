/*
 * Binds a four-column picker of book templates made of every TBook in the manager's tBookMap plus
 * one trailing custom entry. The custom entry has id -1 and carries the source book's image. A tap
 * passes the chosen TBook to the listener and closes the dialog. The custom entry is open only to
 * VIP users, and for others it opens the VIP intro screen with code 22 and leaves the dialog open.
 */
package com.drasatro.duck.feature.dialog.dialogs

import android.content.Context

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.drasatro.duck.R
import com.drasatro.duck.data.model.Book
import com.drasatro.duck.data.model.TBook
import com.drasatro.duck.dialog.TDialog
import com.drasatro.duck.dialog.TDialogViewHolder
import com.drasatro.duck.feature.book.BookRVAdapter2
import com.drasatro.duck.feature.user.vip.VIPIntroSingleActivity
import com.drasatro.duck.helper.VIPHelper
import com.drasatro.duck.manager.StaticDataManager

internal class BookImageDialogBinder(
    private val context: Context,
    private val sourceBook: Book,
    private val listener: (tBook: TBook) -> Unit
) : Function2<TDialogViewHolder, TDialog, Unit> {

    override fun invoke(holder: TDialogViewHolder, dialog: TDialog) {
        val recyclerView = holder.getView<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = GridLayoutManager(context, 4)
        val mStaticDataManager = StaticDataManager.getInstance()

        val mRVAdapter = BookRVAdapter2()
        recyclerView.adapter = mRVAdapter

        // The id -1 is the marker the click handler checks to apply the VIP rule to this entry
        // alone.
        val customBook = TBook().apply {
            this.id = -1
            this.imgUrl = sourceBook.image
        }

        mRVAdapter.setNewInstance(
            ArrayList<TBook>().apply {
                this.addAll(mStaticDataManager.tBookMap.values.toMutableList())
                this.add(customBook)
            }
        )

        mRVAdapter.setOnItemClickListener { _, _, position ->
            val item = mRVAdapter.getItem(position)

            if (!VIPHelper.isVIP() && item.id == -1L) {
                VIPIntroSingleActivity.start(context, 22)
                return@setOnItemClickListener
            }
            listener.invoke(item)
            dialog.dismiss()
        }
    }
}
