/*
 * Builds a multi-book picker listing every book from StaticDataManager, with the given books
 * preselected. The adapter's selectList is the one shared selection that item taps, select-all and
 * confirm all read or change, and reloadText is rerun after each change.
 */
package com.drasatro.duck.feature.dialog.dialogs

import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.drasatro.duck.R
import com.drasatro.duck.data.model.Book
import com.drasatro.duck.dialog.TDialog
import com.drasatro.duck.dialog.TDialogViewHolder
import com.drasatro.duck.feature.dialog.BookMultiRVAdapter
import com.drasatro.duck.manager.StaticDataManager

internal class MultiBookSelectDialogBinder(
    private val selectList: List<Book>,
    private val listener: (List<Book>) -> Unit
) : (TDialogViewHolder, TDialog) -> Unit {
    override fun invoke(holder: TDialogViewHolder, dialog: TDialog) {
        val manager = StaticDataManager.getInstance()
        val recyclerView = holder.getView<RecyclerView>(R.id.recycler_view)
        val tvSelectAll = holder.getView<TextView>(R.id.tv_selectAll)

        val adapter = BookMultiRVAdapter()
        // A mutable copy, so toggling never edits the caller's list.
        adapter.selectList = selectList.toMutableList()
        recyclerView.adapter = adapter

        adapter.setNewInstance(manager.books.toMutableList())

        // Must follow loading the data, because reloadText compares against the item count.
        reloadText(adapter, tvSelectAll)

        adapter.setOnItemClickListener { _, _, position ->
            adapter.setSelect(adapter.getItem(position))
            reloadText(adapter, tvSelectAll)
        }

        holder.setOnClickListener(R.id.tv_selectAll, MultiBookSelectAllClick(adapter, tvSelectAll))

        //保存信息
        holder.setOnClickListener(R.id.tv_confirm, MultiBookConfirmClick(listener, adapter, dialog))
    }
}

/**
 * Compares counts only: 3 of 3 selected shows cancel-all, 2 of 3 shows select-all.
 */
internal fun reloadText(adapter:BookMultiRVAdapter, tvSelectAll: TextView){
    if (adapter.selectList.size == adapter.data.size) {
        tvSelectAll.isSelected = true
        tvSelectAll.text = "取消全选"
    }else {
        tvSelectAll.isSelected = false
        tvSelectAll.text = "全选"
    }
}
