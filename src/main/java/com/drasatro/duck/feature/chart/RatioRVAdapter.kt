/*
 * Binds each category row of a ratio chart list: a progress bar, percentage, amount and count
 * derived from sumAmount, plus an expandable block of child-category rows. Callers set pieType and
 * sumAmount before data is bound, since every ratio reads them at bind time. Fold state is stored
 * on the item's fold flag, so a row that was opened or closed keeps that state when it is rebound.
 * Clicks that do not toggle folding go to itemChildClickListener with either the parent bean or
 * the child bean.
 */
package com.drasatro.duck.feature.chart

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.view.children

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.drasatro.duck.R
import com.drasatro.duck.util.color
import com.drasatro.duck.util.divide
import com.drasatro.duck.util.gone
import com.drasatro.duck.util.hex2Color
import com.drasatro.duck.util.invisible
import com.drasatro.duck.util.string
import com.drasatro.duck.util.tint
import com.drasatro.duck.util.ext.isOpenSecondary
import com.drasatro.duck.widget.CategoryChildView
import com.drasatro.duck.widget.CategoryView
import com.drasatro.duck.widget.LineProgress

import java.text.DecimalFormat

class RatioRVAdapter : BaseQuickAdapter<RatioChartBean, BaseViewHolder>(R.layout.item_chart) {

    /**
     * Receives the parent bean for row clicks that don't fold, and the child bean for clicks on
     * child rows.
     */
    var itemChildClickListener : ((bean:RatioChartBean) -> Unit)? = null
    var pieType = 0
    /**
     * Denominator for the percentages; when it is 0.0, the bar and the parent ratio text show 0
     * instead of dividing.
     */
    var sumAmount : Double = 0.0
    /**
     * Formats a fraction as a percent with up to two decimals, so 0.125 becomes 12.5%.
     */
    var df : DecimalFormat = DecimalFormat("#.##%")
    /**
     * Single-entry color map keyed 1f, passed to each parent LineProgress; the two maps below do
     * the same for child bars and for the background.
     */
    val progressColor: Map<Float, Int> = mapOf(1f to R.color.yellow_FFF5D6.color())
    val childProgressColor: Map<Float, Int> = mapOf(1f to R.color.gray_E8EAED.color())
    val backgroundColor: Map<Float, Int> = mapOf(1f to R.color.transparent.color())

    override fun convert(holder: BaseViewHolder, item: RatioChartBean) {
        holder.getView<View>(R.id.line).invisible(holder.adapterPosition == data.size)
        holder.getView<CategoryView>(R.id.item).setCategory(item.category)
        val clChildCount = holder.getView<LinearLayout>(R.id.ll_child_count)
        val tvChildCount = holder.getView<TextView>(R.id.tv_child_count)
        val ivFold = holder.getView<ImageView>(R.id.iv_fold)

        // Share of the total: an amount of 25 against a sumAmount of 200 gives 0.125, which drives
        // both the bar and the ratio text.
        val present = if (sumAmount == 0.0) 0.0f else divide(item.amount, sumAmount).toFloat()
        val lineProgress = holder.getView<LineProgress>(R.id.line_progress)
        lineProgress.setProgressColors(progressColor)
        lineProgress.setBackgroundColors(backgroundColor)
        lineProgress.setPresent(present)
        holder.setText(R.id.tv_name, item.category.name)
        holder.setText(R.id.tv_ratio, df.format(present))
        holder.setText(R.id.tv_price, item.amount.string())
        holder.setText(R.id.tv_count, "(${item.size}笔)")

        val categoryColor = item.category.colorHex.hex2Color()
        val llChildren = holder.getView<LinearLayout>(R.id.ll_children)
        val vDividing2 = holder.getView<View>(R.id.view_children_bottom)
        val clRatio = holder.getView<View>(R.id.item)
        clRatio.setOnClickListener {
            // Folding toggles only for pieType 0 with secondary categories on and at least one
            // child; a null children list counts as 0.
            if (pieType == 0 && isOpenSecondary() && (item.children?.size ?: 0) > 0) {
                // The views are updated directly rather than rebound, and storing fold on the item
                // lets the next convert call restore the same state.
                item.fold = !item.fold
                llChildren.gone(item.fold)
                vDividing2.gone(item.fold)
                //折叠按钮
                ivFold.setImageResource(if (item.fold) R.mipmap.ic_chart_unfold else R.mipmap.ic_chart_fold)
                ivFold.drawable.tint(categoryColor)
            } else {
                itemChildClickListener?.invoke(item)
            }
        }

        // The child block is built only when pieType isn't 1, children exist and secondary
        // categories are on; otherwise every child-related view is hidden.
        if (pieType != 1 && !item.children.isNullOrEmpty() && isOpenSecondary()) {
            clChildCount.gone(false)
            item.children?.let { list ->
                tvChildCount.text = list.size.toString()
                tvChildCount.setTextColor(categoryColor)
                //展开折叠按钮
                if (item.fold) {
                    llChildren.gone(true)
                    vDividing2.gone(true)
                    ivFold.setImageResource(R.mipmap.ic_chart_unfold)
                    ivFold.drawable.tint(categoryColor)
                } else {
                    llChildren.gone(false)
                    vDividing2.gone(false)
                    ivFold.setImageResource(R.mipmap.ic_chart_fold)
                    ivFold.drawable.tint(categoryColor)
                }
                //初始化子分类列表
                val count = list.size - llChildren.childCount
                if (count > 0) {
                    for (i in 0 until count) {
                        val v = LayoutInflater.from(llChildren.context)
                            .inflate(R.layout.item_chart_child, null, false)
                        llChildren.addView(v)
                    }
                }

                llChildren.children.forEachIndexed { index, v ->
                    if (index >= list.size) {
                        v.gone(true)
                    } else {
                        val bean = list[index]
                        v.gone(false)
                        // Reassigned on every bind so that a recycled row reports its current
                        // bean.
                        v.setOnClickListener {
                            itemChildClickListener?.invoke(bean)
                        }
                        val ccView = v.findViewById<CategoryChildView>(R.id.cc_view)
                        v.findViewById<TextView>(R.id.tv_name).text = bean.category.name
                        // The child's bar shows its share of the parent's childSumAmount, while
                        // its ratio text shows its share of the overall sumAmount.
                        val childPresent = divide(bean.amount, item.childSumAmount).toFloat()
                        val childLineProgress = v.findViewById<LineProgress>(R.id.line_progress)
                        childLineProgress.setProgressColors(childProgressColor)
                        childLineProgress.setBackgroundColors(backgroundColor)
                        childLineProgress.setPresent(childPresent)
                        v.findViewById<TextView>(R.id.tv_ratio)
                            .text = df.format(if (sumAmount == 0.0) 0.0 else divide(bean.amount, sumAmount))
                        v.findViewById<TextView>(R.id.tv_price).text = bean.amount.string()
                        v.findViewById<TextView>(R.id.tv_count).text = "(${bean.size}笔)"
                        ccView.style = 2
                        ccView.setCategory(bean.category, true)
                    }
                }
            }
        } else {
            llChildren.gone(true)
            vDividing2.gone(true)
            clChildCount.gone(true)
        }
    }

}
