/*
 * Binds each CapitalAccount to a row of a dialog list, showing its name, a check mark on the
 * account held in choice and, when showAmount is true, its theoryAmount and a credit quota block.
 * The quota block shows an unsigned amount under either the usable or the excess label, chosen by
 * the sign of the value built from the quota and theoryAmount. Frozen accounts get textLevel7 text
 * and tinted icons, and other accounts get textLevel1 text and setCapital. choice and showAmount
 * are only read in convert, so a change shows only after the list is refreshed.
 */
package com.drasatro.duck.feature.adapter

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.drasatro.duck.R
import com.drasatro.duck.data.model.CapitalAccount
import com.drasatro.duck.feature.skin.SkinManager
import com.drasatro.duck.util.add
import com.drasatro.duck.util.double
import com.drasatro.duck.util.gone
import com.drasatro.duck.util.string
import com.drasatro.duck.util.tint
import com.drasatro.duck.util.ext.getIcon
import com.drasatro.duck.util.ext.setCapital
import com.drasatro.duck.util.ext.setColorTIcon
import com.drasatro.duck.util.ext.setTIcon
import kotlin.math.abs

class CapitalDialogRVAdapter :
    BaseQuickAdapter<CapitalAccount, BaseViewHolder>(R.layout.item_dialog_capital) {
    /**
     * 当前选择的账户
     */
    var choice: CapitalAccount? = null

    /**
     * 是否显示金额相关控件
     */
    var showAmount = true

    override fun convert(holder: BaseViewHolder, item: CapitalAccount) {
        // The check mark is hidden for every item not equal to choice, and when choice is null all
        // check marks are hidden.
        holder.setText(R.id.tv_capital_name, item.name)
            .setGone(R.id.iv_choice, item != choice)
            .setText(R.id.tv_theory, string(item.theoryAmount))
            .setVisible(R.id.tv_theory, showAmount)

        val tvQuotaAmount = holder.getView<TextView>(R.id.tv_quota_amount)
        val llQuota = holder.getView<LinearLayout>(R.id.ll_quota)
        // quota is null when the account has no credit or its credit has no quota.
        val quota = item.credit?.quota?.double()

        // A zero or missing quota, or hidden amounts, hide the whole quota block.
        if (quota != null && quota != 0.0 && showAmount) {
            llQuota.gone(false)
            val usable = quota.add(item.theoryAmount)
            // Exactly one label stays visible: excess when usable is negative, usable when it is
            // zero or above.
            holder.setGone(R.id.tv_excess, usable >= 0.0)
            holder.setGone(R.id.tv_usable, usable < 0.0)
            // The amount is shown without its sign, so usable -1200 shows 1200 under the excess
            // label.
            tvQuotaAmount.text = string(abs(usable))
        } else {
            llQuota.gone(true)
        }

        val ivIcon = holder.getView<ImageView>(R.id.iv_icon)
        val lineBottom = holder.getView<View>(R.id.view_line)
        // The bottom divider is tinted on every bind, so it follows the current skin.
        lineBottom.background.tint(SkinManager.line2())

        ivIcon.apply {
            if (item.isFreeze) {
                holder.setTextColor(R.id.tv_capital_name, SkinManager.textLevel7())
                holder.setTextColor(R.id.tv_theory, SkinManager.textLevel7())
                // When getIcon returns null, no icon call is made for a frozen account.
                item.getIcon()?.also {
                    // Only accounts with a positive bankId take the coloured-icon path; all others
                    // go through setTIcon with false.
                    if (item.bankId > 0) {
                        // 银行卡图标的背景单独着色为白色
                        ivIcon.setColorTIcon(it, SkinManager.textLevel7())
                        ivIcon.background.tint(SkinManager.white())
                    } else setTIcon(false, it)
                }
            } else {
                holder.setTextColor(R.id.tv_capital_name, SkinManager.textLevel1())
                holder.setTextColor(R.id.tv_theory, SkinManager.textLevel1())
                // Non-frozen accounts leave all icon drawing to setCapital.
                ivIcon.setCapital(item)
            }
        }
    }
}
