/*
 * Binds one budget-group row per item: it applies the activity's child skin, sets the progress
 * ring's stroke widths and remaining share, fills the amount texts, and passes at most nine
 * categories to the group category view. The remainder from budget minus expense drives the ring,
 * the red overspend colour and the "超支"/"剩余" label. isReport is copied onto the progress view on
 * every bind, so it should be set before rows are bound or refreshed.
 */
package com.drasatro.duck.feature.budget2.category

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.drasatro.duck.R
import com.drasatro.duck.base.BaseActivity2
import com.drasatro.duck.feature.skin.SkinManager
import com.drasatro.duck.util.color
import com.drasatro.duck.util.dpF
import com.drasatro.duck.util.string
import com.drasatro.duck.util.sub
import com.drasatro.duck.widget.GroupCategoryView
import com.drasatro.duck.widget.ProgressCircle
import kotlin.math.abs

class BudgetGroupRVAdapter(val activity: BaseActivity2) :
    BaseQuickAdapter<BudgetGroupBean, BaseViewHolder>(R.layout.item_budget_group, null) {
    var isReport: Boolean = false

    val overTextColor = R.color.red_FF8266.color()

    override fun convert(holder: BaseViewHolder, item: BudgetGroupBean) {
        activity.loadChildSkin(holder.itemView)
        val view_progress = holder.getView<ProgressCircle>(R.id.view_progress)
        val gcv_category = holder.getView<GroupCategoryView>(R.id.category_view)
        view_progress.backgroundPaint.strokeWidth = 2.67.dpF
        view_progress.progressPaint.strokeWidth = 4.dpF
        // The divider is hidden only on the last data row: adapterPosition minus the header count
        // gives the data index, e.g. with one header and three items, position 3 gives index 2,
        // which equals size - 1.
        holder.setVisible(
            R.id.view_line,
            holder.adapterPosition - headerLayoutCount != data.size - 1
        )
        // A negative remainder means overspend; with budget 100 and expense 130 it is -30.
        val remainder = item.budgetAmount.sub(item.expenseAmount)
        val isOver = remainder < 0
        view_progress.isReport = isReport
        // A zero or negative budget gets -1 for present. Otherwise present is the remaining share, e.g.
        // budget 100 and expense 30 give 70/100 = 0.7. Budget 100 and expense 130 give -0.3.
        if (item.budgetAmount <= 0) {
            view_progress.present = -1f
        } else {
            view_progress.present = (remainder / item.budgetAmount).toFloat()
        }
        holder
            .setText(R.id.tv_name, item.name)
            .setText(R.id.tv_already_amount, "已消费 ${item.expenseAmount.string()} (${item.billCount}笔)")
            .setText(R.id.tv_all_amount, "共${item.budgetAmount.string()}")
            .setText(R.id.tv_remainder_amount, abs(remainder).string())
            .setTextColor(
                R.id.tv_remainder_amount,
                if (isOver) overTextColor else SkinManager.textLevel1()
            )
            .setGone(R.id.tv_un_krome, item.carryOverAmount == 0.0)
            .setText(R.id.tv_1, if (isOver) "超支" else "剩余")

        // A null or empty category list skips the assignment, so the view keeps the list it
        // already held.
        item.categories.takeIf { !it.isNullOrEmpty() }?.take(9)?.let { gcv_category.list = it }
    }
}
