/*
 * Binds each group row of a budget category list: amount and name text, a top header whose
 * visibility follows item.show(index), and a GroupCategoryView filled from
 * Budget2DataHelper.getCategories(item.l). The shared index field feeds both the amount lookup and
 * the show check, so every bound row uses the same index.
 */
package com.drasatro.duck.feature.budget.category

import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.drasatro.duck.R
import com.drasatro.duck.data.model.Budget2
import com.drasatro.duck.helper.Budget2DataHelper
import com.drasatro.duck.helper.show
import com.drasatro.duck.util.TLog
import com.drasatro.duck.util.string
import com.drasatro.duck.widget.GroupCategoryView

class CategoryGroupRVAdapter : BaseQuickAdapter<Budget2.Group, BaseViewHolder>(R.layout.item_budget_category_group) {

    /**
     * Read at bind time, so set it before notifying; rows already on screen keep the old value
     * until they are rebound.
     */
    var index = 0

    override fun convert(holder: BaseViewHolder, item: Budget2.Group) {
        TLog.e("CategoryGroupRVAdapter", "convert")
        holder.setText(R.id.tv_amount, string(Budget2DataHelper.getIndexAmount(item.ar, index)))
                .setGone(R.id.cl_top, holder.layoutPosition % 2 == 0)
                .setText(R.id.tv_name, item.n)

        val show = item.show(index)
        TLog.e("CategoryGroupRVAdapter", "visible:${show}")

        val view: ConstraintLayout = holder.getView(R.id.cl_top)
        val layoutParams: ViewGroup.LayoutParams = view.layoutParams
        // Both branches set visibility and height, so a recycled holder never keeps the header
        // state of its previous row.
        if (show) {
            view.visibility = View.VISIBLE
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        } else {
            view.visibility = View.GONE
            layoutParams.height = 0
        }
        // Assigning the params back applies the changed height.
        view.layoutParams = layoutParams
        holder.getView<GroupCategoryView>(R.id.category_view).list = Budget2DataHelper.getCategories(item.l)
    }
}
