package com.drasatro.duck.feature.chart2

import android.graphics.Color
import android.view.View

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.drasatro.duck.R
import com.drasatro.duck.feature.skin.SkinManager
import com.drasatro.duck.util.TimeUtils
import com.drasatro.duck.util.isSameDay
import com.drasatro.duck.util.string
import com.drasatro.duck.util.sub
import com.drasatro.duck.util.ext.alpha

/**
 * Each item holds a (start, end) date pair, then income, then expense.
 */
class SurplusRVAdapter : BaseQuickAdapter<Triple<Pair<String, String>, Double, Double>, BaseViewHolder>(R.layout.item_surplus_chart) {
    override fun convert(holder: BaseViewHolder, item: Triple<Pair<String, String>, Double, Double>) {
        // A range within one day is labelled by the day of its start, otherwise by the month of
        // its start.
        holder.setText(R.id.tv_top,
                if (isSameDay(item.first.first, item.first.second))
                    "${TimeUtils.getDay(item.first.first)}日"
                else
                    "${TimeUtils.getMonth(item.first.first)}月")
        holder.setText(R.id.tv_income, item.second.string())
        holder.setText(R.id.tv_expend, item.third.string())

        // Surplus is income minus expense, so it goes negative when expense is larger.
        holder.setText(R.id.tv_surplus, (item.second sub item.third).string())
        val panel2 = holder.getView<View>(R.id.panel2)
        // Both branches set a colour because recycled holders keep the previous row's background.
        // Odd positions get the theme colour at 4% alpha.
        if (holder.adapterPosition % 2 == 0) {
            panel2.setBackgroundColor(Color.TRANSPARENT)
        } else {
            panel2.setBackgroundColor(SkinManager.colorThemeDark() alpha 0.04f)
        }

    }
}
