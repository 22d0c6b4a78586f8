package com.drasatro.duck.feature.capital

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

/**
 * Drags a capital type group up or down the list. The drag is started by the group's handle
 * (CapitalTypeRVAdapter.startDragListener), not by a long press; the header rows don't move.
 */
class CapitalTypeCallBack(private val adapter: CapitalTypeRVAdapter) : ItemTouchHelper.Callback() {

    override fun isLongPressDragEnabled() = false

    override fun isItemViewSwipeEnabled() = false

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        return makeMovementFlags(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0)
    }

    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean {
        val header = adapter.headerLayoutCount
        adapter.move(viewHolder.adapterPosition - header, target.adapterPosition - header)
        return true
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
    }
}
