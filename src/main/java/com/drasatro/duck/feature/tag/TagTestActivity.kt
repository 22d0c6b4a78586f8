/*
 * Demo screen that fills a flexbox-laid-out RecyclerView with 101 random digit strings shown as
 * tag chips. loadData sets the layout manager, enables dragging in all four directions, attaches
 * the adapter and then supplies the data. Adapter.move reorders the list by adjacent swaps and
 * notifies the move, accounting for any header views.
 */
package com.drasatro.duck.feature.tag

import android.content.Context
import android.content.Intent
import androidx.recyclerview.widget.ItemTouchHelper
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.DraggableModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.drasatro.duck.R
import com.drasatro.duck.base.BaseActivity2
import com.drasatro.duck.widget.flexbox.FlexboxLayoutManager
import kotlinx.android.synthetic.main.fragment_recyclerview.*
import java.util.Collections

class TagTestActivity : BaseActivity2() {
    companion object {
        @JvmStatic
        fun start(context: Context) {
            context.startActivity(Intent(context, TagTestActivity::class.java))
        }
    }

    val adapter = Adapter()

    override fun loadData() {
        recycler_view.layoutManager = FlexboxLayoutManager(this@TagTestActivity)
        adapter.draggableModule.let {
            // Drag is allowed up, down, left and right because a flexbox wraps chips across rows.
            it.itemTouchHelperCallback.setDragMoveFlags(ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT)
            it.isDragEnabled = true
        }

        recycler_view.adapter = adapter

        val list = (1..10).map { it }

        adapter.setNewInstance((0..100).mapTo(arrayListOf()) {
            // t is between 1 and 10, and (0..t) joins into t+1 digits. For example, t = 3 gives
            // "0123", so chips are 2 to 11 characters long. The range (0..100) produces 101 items.
            val t = list.random()
            (0..t).joinToString("")
        })
    }


    override fun getLayoutId() = R.layout.fragment_recyclerview

    override fun initListener() {
    }


    class Adapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_tag_drag), DraggableModule {
        override fun convert(holder: BaseViewHolder, item: String) {
            holder.setText(R.id.tv_tag_name, item)
        }

        fun move(fromPosition: Int, toPosition: Int) {
            // A target of -1 or data.size lies outside the list, so the call does nothing.
            if (toPosition == -1 || toPosition == data.size) return

            // Adjacent swaps carry the item step by step. For example, moving 1 to 3 on [A,B,C,D]
            // swaps (1,2) then (2,3), giving [A,C,D,B].
            if (fromPosition < toPosition) {
                for (i in fromPosition until toPosition) {
                    Collections.swap(data, i, i + 1)
                }
            } else {
                for (i in fromPosition downTo toPosition + 1) {
                    Collections.swap(data, i, i - 1)
                }
            }
            // Adapter positions include header views, so both indexes are offset by
            // headerLayoutCount.
            notifyItemMoved(headerLayoutCount + fromPosition, headerLayoutCount + toPosition)
        }
    }
}
