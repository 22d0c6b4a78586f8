/*
 * Shows categories as a selectable list. clickItem toggles an item in selectItems and redraws
 * every row. convert shows the check icon only for selected items and always hides the fold
 * counter and the child view.
 */
package com.drasatro.duck.feature.budget2.category

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.drasatro.duck.R
import com.drasatro.duck.data.model.Category
import com.drasatro.duck.widget.CategoryView

class GroupChildRVAdapter : BaseQuickAdapter<Category, BaseViewHolder>(R.layout.item_category_common, null) {
    /**
     * Membership is tested with contains, so it follows Category equality.
     */
    var selectItems = mutableListOf<Category>()

    /**
     * A second click on the same category removes it, and a third adds it back.
     */
    fun clickItem(item: Category) {
        if (selectItems.contains(item)) {
            selectItems.remove(item)
        } else {
            selectItems.add(item)
        }
        notifyDataSetChanged()
    }

    override fun convert(holder: BaseViewHolder, item: Category) {
        holder.setVisible(R.id.tv_fold_number, false)
            .setVisible(R.id.iv_select, selectItems.contains(item))
            .setVisible(R.id.category_child_view, false)

        val tv_category = holder.getView<TextView>(R.id.tv_name)
        val cv_common = holder.getView<CategoryView>(R.id.category_view)
        cv_common.setCategory(item)
        tv_category.text = item.name
    }
}
