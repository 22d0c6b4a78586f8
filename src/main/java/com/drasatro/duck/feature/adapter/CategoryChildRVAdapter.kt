/*
 * Binds child Category rows in a draggable list, with a move handle, delete and edit buttons and a
 * check mark. Setting isLead or isEditModel redraws the whole list. selectedItem has no setter, so
 * a new selection shows only after the caller refreshes the list.
 */
package com.drasatro.duck.feature.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.DraggableModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.drasatro.duck.R
import com.drasatro.duck.data.model.Category
import com.drasatro.duck.widget.CategoryChildView

class CategoryChildRVAdapter :
    BaseQuickAdapter<Category, BaseViewHolder>(R.layout.item_category_child), DraggableModule {

    var selectedItem: Category? = null

    var isLead = false
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    var isEditModel = false
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun convert(holder: BaseViewHolder, item: Category) {
        val categoryChildView: CategoryChildView = holder.getView(R.id.category_child_view)
        categoryChildView.style = 2
        categoryChildView.setCategory(item, true)
        holder.setText(R.id.tv_name, item.name)
        // BaseViewHolder.setVisible hides a view as INVISIBLE, so the move, delete and edit slots
        // keep their space when hidden.
        holder.setVisible(R.id.iv_move, isLead)
        holder.setVisible(R.id.iv_delete, isEditModel)
        holder.setVisible(R.id.iv_edit, isEditModel)
        // The check mark shows only for the item equal to selectedItem.
        holder.setVisible(R.id.iv_check, selectedItem == item)
    }
}
