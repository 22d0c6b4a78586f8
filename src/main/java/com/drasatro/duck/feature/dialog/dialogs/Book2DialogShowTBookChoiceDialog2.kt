/*
 * Shows every TBook held by StaticDataManager in a single-choice list, marks the passed one as
 * selected and scrolls to it. A tap hands the chosen TBook to the listener and then closes the
 * dialog.
 */
package com.drasatro.duck.feature.dialog.dialogs

import androidx.recyclerview.widget.RecyclerView
import com.drasatro.duck.R
import com.drasatro.duck.data.model.TBook
import com.drasatro.duck.dialog.TDialog
import com.drasatro.duck.dialog.TDialogViewHolder
import com.drasatro.duck.feature.adapter.SimpleTextSelectRVAdapter
import com.drasatro.duck.manager.StaticDataManager

internal class Book2DialogShowTBookChoiceDialog2(
    private val tBook: TBook?,
    private val listener: (TBook) -> Unit
) :
    (TDialogViewHolder, TDialog) -> Unit {
    override fun invoke(holder: TDialogViewHolder, dialog: TDialog) {
        val manager = StaticDataManager.getInstance()
        val recyclerView = holder.getView<RecyclerView>(R.id.recyclerView)

        val adapter = SimpleTextSelectRVAdapter<TBook>()
        recyclerView.adapter = adapter
        adapter.setOnItemClickListener { _, _, position ->
            val item = adapter.getItem(position)
            listener(item)
            dialog.dismiss()
        }
        val tBookList = manager.tBookMap.values.toMutableList()
        // The selection is set before the data so rows bind with it. A null or absent tBook gives
        // index -1, so no scroll happens.
        adapter.selectItem = tBook
        adapter.setNewInstance(tBookList)
        val index = tBookList.indexOf(tBook)
        if (index != -1) {
            recyclerView.scrollToPosition(index)
        }

    }
}
