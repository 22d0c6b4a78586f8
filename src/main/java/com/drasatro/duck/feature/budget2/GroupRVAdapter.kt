/*
 * Binds BudgetBean.Group rows for a list, showing each group's amount, name and categories for the
 * period selected by index.
 */
package com.drasatro.duck.feature.budget2

import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.drasatro.duck.R
import com.drasatro.duck.data.model.BudgetBean
import com.drasatro.duck.util.TLog
import com.drasatro.duck.util.string
import com.drasatro.duck.widget.GroupCategoryView

class GroupRVAdapter : BaseQuickAdapter<BudgetBean.Group, BaseViewHolder>(R.layout.item_budget_category_group) {
    /**
     * Read during convert, so a new value shows only after rows are rebound.
     */
    var index = 0

    override fun convert(holder: BaseViewHolder, item: BudgetBean.Group) {
        TLog.e("CategoryGroupRVAdapter", "convert")
        holder.setText(
            R.id.tv_money, BudgetCalcHelper.getIndexAmount(item.ar, index).string()
        )
            .setGone(R.id.cl, holder.layoutPosition % 2 == 0)
            .setText(R.id.tv_name, item.n)

        val visible = item.show(index)
        TLog.e("CategoryGroupRVAdapter", "visible:$visible")
        holder.getView<ConstraintLayout>(R.id.cl)
            .also { v ->
                val params = v.layoutParams
                if (visible) {
                    v.visibility = View.VISIBLE

                    params.height = ViewGroup.LayoutParams.WRAP_CONTENT
                } else {
                    v.visibility = View.GONE

                    params.height = 0
                }
                // Reassigning layoutParams applies the height change, since editing the params
                // object alone does not request a new layout.
                v.layoutParams = params
            }

        // The category view gets a fresh list from BudgetCalcHelper.getCategories on every bind.
        holder.getView<GroupCategoryView>(R.id.gcv).list = BudgetCalcHelper.getCategories(item.l)
    }
}
