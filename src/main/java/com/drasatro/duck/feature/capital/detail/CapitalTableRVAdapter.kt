/*
 * Binds each CapitalTableBean row of the surplus-capital list. It picks one text colour and a date
 * label from the item's status and the isPhase flag, then fills the expense, income and amount
 * columns. Dividers on even positions get a faint tint from capitalColor, and dividers on odd
 * positions stay transparent. A background layer pair is shown, tinted from capitalColor, only for
 * items whose amount changed.
 */
package com.drasatro.duck.feature.capital.detail

import android.graphics.Color
import android.view.View
import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.drasatro.duck.R
import com.drasatro.duck.data.model.CapitalTableBean
import com.drasatro.duck.feature.skin.SkinManager
import com.drasatro.duck.util.TimeUtils
import com.drasatro.duck.util.formatTime
import com.drasatro.duck.util.gone
import com.drasatro.duck.util.hex2Color
import com.drasatro.duck.util.string
import com.drasatro.duck.util.tint

/**
 * 列表RecyclerView Adapter
 */
class CapitalTableRVAdapter : BaseQuickAdapter<CapitalTableBean, BaseViewHolder>(R.layout.item_surplus_capital) {
    /**
     * Selects period wording over month wording for date labels; it is read on each bind, so a
     * change only affects rows bound afterwards.
     */
    var isPhase = false
    /**
     * convert prepends two hex digits to this value, so the default yields "0AFFFFFF" for dividers
     * and "0FFFFFFF" for the highlight.
     */
    var capitalColor: String = "FFFFFF"

    override fun convert(holder: BaseViewHolder, item: CapitalTableBean) {
        val layer1 = holder.getView<View>(R.id.layer1)
        val layer2 = holder.getView<View>(R.id.layer2)
        val divider = holder.getView<View>(R.id.divider)
        val ivArrow = holder.getView<ImageView>(R.id.iv_arrow)

        // Status 2 uses the textLevel7 skin colour for all four text columns, and every other
        // status uses textLevel3.
        val textColor = if (item.status == 2)
            SkinManager.textLevel7() else SkinManager.textLevel3()

        // Status 1 shows a fixed label instead of a date; otherwise isPhase picks a slash
        // month-day date, or the month number followed by 月.
        val date = if (item.status == 1) {
            if (isPhase) {
                "本期"
            } else {
                "本月"
            }
        } else if (isPhase) {
            item.date.formatTime(TimeUtils.getSlashMonthDayFormat())
        } else {
            item.date.formatTime(TimeUtils.getMMFormat()) + "月"
        }
        holder.setText(R.id.tv_date, date)
                .setText(R.id.tv_expenditure, item.expense.string())
                .setText(R.id.tv_income, item.income.string())
                .setText(R.id.tv_surplus_amount, item.amount.string())
                .setVisible(R.id.iv_arrow, true)

                .setTextColor(R.id.tv_date, textColor)
                .setTextColor(R.id.tv_expenditure, textColor)
                .setTextColor(R.id.tv_income, textColor)
                .setTextColor(R.id.tv_surplus_amount, textColor)

        //箭头
        ivArrow.drawable.tint(SkinManager.buttonEnter())
        //分割线
        divider.setBackgroundColor(if (holder.adapterPosition % 2 == 0) "0A".plus(capitalColor).hex2Color() else Color.TRANSPARENT)

        //设置显示背景还是无背景
        if (item.isChangedAmount) {
            // Only layer2's background is tinted; layer1 is only shown or hidden.
            layer2.background.tint("0F".plus(capitalColor).hex2Color())//背景颜色
            layer1.gone(false)
            layer2.gone(false)
        } else {
            // Both branches set the layers explicitly because recycled holders keep the visibility
            // left by an earlier item.
            layer1.gone(true)
            layer2.gone(true)
        }
    }
}
