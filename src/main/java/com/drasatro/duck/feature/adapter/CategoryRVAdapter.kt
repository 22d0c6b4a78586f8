/*
 * Generic draggable adapter that draws TIcon, TCategory or Category items in the common category
 * cell. TIcon and TCategory items never show the child badge. A Category shows a count of its
 * childShowList, leaving out hideCategory, when isLead is true or isOpenSecondary allows it. An
 * item of any other type only gets the delete-icon wiring. None of the fields refresh the list
 * when changed.
 */
package com.drasatro.duck.feature.adapter

import android.annotation.SuppressLint
import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.DraggableModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.drasatro.duck.R
import com.drasatro.duck.data.model.Category
import com.drasatro.duck.data.model.TCategory
import com.drasatro.duck.data.model.TIcon
import com.drasatro.duck.util.gone
import com.drasatro.duck.util.hex2Color
import com.drasatro.duck.util.invisible
import com.drasatro.duck.util.ext.isOpenSecondary
import com.drasatro.duck.widget.CategoryChildView
import com.drasatro.duck.widget.CategoryView

/**
 * RecyclerView布局项目中使用方便的适配器
 */
class CategoryRVAdapter<T> :
    BaseQuickAdapter<T, BaseViewHolder>(R.layout.item_category_common), DraggableModule {
    /**
     * A row whose childShowList contains this category leaves it out of that row's badge count.
     */
    var hideCategory: Category? = null
    var showDelete: Boolean = false

    var isLead = false

    var deleteListener: ((T) -> Unit)? = null

    @SuppressLint("SetTextI18n")
    override fun convert(holder: BaseViewHolder, item: T) {
        val tvName = holder.getView<TextView>(R.id.tv_name)
        val categoryView: CategoryView = holder.getView(R.id.category_view)
        val categoryChildView: CategoryChildView = holder.getView(R.id.category_child_view)
        if (item is TIcon) {
            categoryChildView.gone(true)
            categoryView.setTIcon(item)
            tvName.text = item.typeName
        } else if (item is TCategory) {
            categoryChildView.gone(true)
            categoryView.setTCategory(item)
            tvName.text = item.name
        } else if (item is Category) {
            categoryChildView.gone(false)
            categoryView.setCategory(item)
            tvName.text = item.name
            if (item.childShowList.isNullOrEmpty()) {
                categoryChildView.gone(true)
            } else {
                val size = item.childShowList.size
                // contains removes at most one from the count: a list of 3 holding hideCategory
                // gives 2, and a list holding only hideCategory gives 0, which hides the badge.
                val count = if (item.childShowList.contains(hideCategory)) size - 1 else size
                if (count == 0) {
                    categoryChildView.gone(true)
                } else if (isLead) {
                    categoryChildView.gone(false)
                    categoryChildView.setCount(count, item.colorHex.hex2Color())
                } else if (isOpenSecondary()) {
                    categoryChildView.gone(false)
                    categoryChildView.setCount(count, item.colorHex.hex2Color())
                } else {
                    categoryChildView.gone(true)
                }
            }
        }
        val ivDel = holder.getView<View>(R.id.iv_delete)
        ivDel.invisible(!showDelete)
        // The click listener is set on each bind, so a recycled holder passes its current item.
        // deleteListener is read at click time, so assigning it later still takes effect.
        ivDel.setOnClickListener { deleteListener?.invoke(item) }
    }
}
