/*
 * Turns drag callbacks from a reorderable list into two callbacks. Drag start records the starting
 * position and passes the item view to longClickBook. Drag end passes the start and end positions
 * to moveItem.
 */
package com.drasatro.duck.feature.dialog.dialogs

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.listener.OnItemDragListener
import com.drasatro.duck.util.TLog

internal class BookDragListener(
        private val longClickBook: (View?) -> Boolean,
        private val moveItem: (oldIndex: Int, newIndex: Int) -> Unit
) : OnItemDragListener {
    /**
     * Set only by onItemDragStart, so an end without a start reports 0 as the old index.
     */
    var oldIndex: Int = 0
    override fun onItemDragStart(viewHolder: RecyclerView.ViewHolder?, pos: Int) {
        TLog.e(Book2Dialog.TAG, "onItemDragStart:$pos")
        oldIndex = pos
        longClickBook.invoke(viewHolder?.itemView)
    }

    override fun onItemDragMoving(source: RecyclerView.ViewHolder?, from: Int, target: RecyclerView.ViewHolder?, to: Int) {
    }

    override fun onItemDragEnd(viewHolder: RecyclerView.ViewHolder?, pos: Int) {
        TLog.e(Book2Dialog.TAG, "onItemDragEnd:$pos")
        moveItem.invoke(oldIndex, pos)
    }
}
