/*
 * Select-all toggle: flips the view's selected state, then fills the selection with a new list
 * copied from all items or empties it, redraws and resyncs the label.
 */
package com.drasatro.duck.feature.dialog.dialogs

import android.view.View
import android.widget.TextView

import com.drasatro.duck.feature.dialog.BookMultiRVAdapter

internal class MultiBookSelectAllClick(private val adapter: BookMultiRVAdapter, private val tvSelectAll: TextView) : (View) -> Unit {
    override fun invoke(view: View) {
        view.isSelected = !view.isSelected
        if (view.isSelected) {
            adapter.selectList = ArrayList(adapter.data)
        }else {
            adapter.selectList.clear()
        }
        adapter.notifyDataSetChanged()

        reloadText(adapter, tvSelectAll)
    }
}
