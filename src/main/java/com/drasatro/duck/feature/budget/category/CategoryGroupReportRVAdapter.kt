/*
 * Renders budget report rows, each a Triple of (group, (consumed amount, entry count)), (budget, a
 * value whose positivity shows view_not_budget) and the group's categories. convert derives the
 * remaining amount from budget and consumption, fills the texts, and chooses the ring progress and
 * its overspend style from how consumption compares with the budget.
 */
package com.drasatro.duck.feature.budget.category

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.drasatro.duck.R
import com.drasatro.duck.data.model.Budget2
import com.drasatro.duck.data.model.Category
import com.drasatro.duck.util.string
import com.drasatro.duck.util.sub
import com.drasatro.duck.util.divide
import com.drasatro.duck.widget.CircleProgress
import com.drasatro.duck.widget.GroupCategoryView
import kotlin.math.abs

class CategoryGroupReportRVAdapter : BaseQuickAdapter<
        Triple<Pair<Budget2.Group, Pair<Double, Int>>, Pair<Double, Double>, List<Category>>,
        BaseViewHolder>(R.layout.item_category_budget_resport) {

    override fun convert(holder: BaseViewHolder, item: Triple<
            Pair<Budget2.Group, Pair<Double, Int>>,
            Pair<Double, Double>, List<Category>>) {
        val consume = item.first.second.first
        val budget = item.second.first
        // Can be negative on overspend; tv_remaining shows its absolute value while tv_1 carries
        // the 剩余 or 超支 label.
        val remaining = sub(budget, consume)
        holder.setText(R.id.tv_all_amount, "共 ${string(budget)}")
                .setText(R.id.tv_already_amount,
                        if (item.third.isEmpty()) "无分类数据" else
                            "已消费 ${string(consume)} (${item.first.second.second}笔)")
                .setVisible(R.id.view_not_budget, item.second.second > 0)
                .setText(R.id.tv_remaining, string(abs(remaining)))
                .setVisible(R.id.view_line, holder.adapterPosition != data.size - 1)
                .setText(R.id.tv_name, item.first.first.n)

        holder.getView<GroupCategoryView>(R.id.category_view).list = item.third

        val progress = holder.getView<CircleProgress>(R.id.view_progress)
        progress.setBackgroundWith(2.67f)
        progress.setProgressWith(4f)

        var present = 0f
        // Reset to the normal label and colour on every bind so a recycled holder does not keep
        // the overspend styling.
        holder.setText(R.id.tv_1, "剩余").setTextColorRes(R.id.tv_remaining, R.color.black_333333)
        // Overspend always draws a full ring: present is fixed at 1 instead of a ratio.
        if (consume > budget) {
            holder.setText(R.id.tv_1, "超支").setTextColorRes(R.id.tv_remaining, R.color.red_FF8266)
            progress.setOverspend(true)
            present = 1f
        } else if (remaining == 0.0) {
            progress.setOverspend(false)
            present = 0f
        } else {
            progress.setOverspend(false)
            // Ring fill is divide(remaining, budget), converted to Float for setPresent.
            present = divide(remaining, budget).toFloat()
        }

        progress.setPresent(present)
    }
}
