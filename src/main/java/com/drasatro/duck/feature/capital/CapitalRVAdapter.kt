/*
 * Binds each CapitalAccount to one item_capital row of a draggable list, setting text, visibility
 * and images on the holder's views. Credit repay hints come from the CreditManager instance held
 * in creditManager, while debt hints are built from the account's own debt dates. The fromTotal
 * flag is read on every bind, so rows already bound keep their lock state until they are bound
 * again.
 */
package com.drasatro.duck.feature.capital

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.DraggableModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.drasatro.duck.R
import com.drasatro.duck.data.model.CapitalAccount
import com.drasatro.duck.util.TimeUtils
import com.drasatro.duck.util.formatTime
import com.drasatro.duck.util.gone
import com.drasatro.duck.util.add
import com.drasatro.duck.util.hex2Color
import com.drasatro.duck.util.invisible
import com.drasatro.duck.util.string
import com.drasatro.duck.util.tint
import com.drasatro.duck.util.ext.amount
import com.drasatro.duck.util.ext.icon
import com.drasatro.duck.util.ext.setCapital
import kotlin.math.abs

class CapitalRVAdapter : BaseQuickAdapter<CapitalAccount, BaseViewHolder>(R.layout.item_capital), DraggableModule {
    val creditManager = CreditManager.getInstance()
    /**
     * When true, rows whose isInAll is 0 show the lock icon.
     */
    var fromTotal = false

    override fun convert(holder: BaseViewHolder, item: CapitalAccount) {
        // Type 5 shows "入" with the borrow icon and type 6 shows "出" with the lend icon; any other
        // type hides both sign views.
        val isDebit = item.type == 5
        val isRecord = item.type == 6
        holder.setText(R.id.tv_name, item.name)
        holder.setText(R.id.tv_sign, if (isDebit) "入" else "出")
        holder.setText(R.id.tv_amount, item.theoryAmount.string())
        holder.setVisible(R.id.tv_sign, isDebit or isRecord)
        holder.setVisible(R.id.iv_sign, isDebit or isRecord)
        holder.setVisible(R.id.iv_lock, fromTotal && item.isInAll == 0)
        holder.setImageResource(R.id.iv_sign, if (isDebit) R.mipmap.ic_sign_borrow else R.mipmap.ic_sign_lend)
        holder.setVisible(R.id.ll_freeze, item.isFreeze)

        // Type 2 reads its hint from creditMap by localId. An account with a debt prefers the
        // repay date over the borrow date. Any other case yields an empty string, which hides the
        // hint view.
        val repayHint = if (item.type == 2) {
            creditManager.creditMap[item.localId]?.repayHint ?: ""
        } else if (item.debt != null) {
            val debt = item.debt!!
            val repayDate = debt.repayDate
            val borrowDate = debt.borrowDate
            if (!repayDate.isNullOrEmpty()) "${repayDate.formatTime(TimeUtils.getSlashYearMonthDayFormat())} 还款"
            else if (!borrowDate.isNullOrEmpty()) "${borrowDate.formatTime(TimeUtils.getSlashYearMonthDayFormat())} 借款"
            else ""
        } else ""
        holder.setText(R.id.tv_repay_remind, repayHint)
        //是否隐藏还款提示
        holder.setGone(R.id.tv_repay_remind, repayHint.isEmpty())

        holder.setText(R.id.tv_remarks, item.remarks)
        holder.setGone(R.id.tv_remarks, item.remarks.isEmpty())
        // The shared container hides only when both the remark and the hint are empty.
        holder.setGone(R.id.flow_remark, item.remarks.isEmpty() && repayHint.isEmpty())

        val tvRemain = holder.getView<TextView>(R.id.tv_remain)
        val quota = item.credit?.quota?.amount()
        // For a non-zero quota, remaining is quota plus theoryAmount. With quota 5000 and
        // theoryAmount -1200, money is 3800 and the label shows "可用" with 3800. With theoryAmount
        // -6000, money is -1000 and the label shows "超额" with 1000.
        if (quota == null || quota == 0.00) {
            tvRemain.gone(true)
        } else {
            tvRemain.gone(false)
            val money = quota.add(item.theoryAmount)
            tvRemain.text = (if (money >= 0) "可用" else "超额") + abs(money).string()
        }

        val ivIcon = holder.getView<ImageView>(R.id.iv_icon)
        val ivBankLogo = holder.getView<ImageView>(R.id.iv_bank_logo)
        val layoutBackground = holder.getView<View>(R.id.layout_background)
        if (item.isHide == 1) {
            (layoutBackground.layoutParams as ConstraintLayout.LayoutParams).dimensionRatio = "h,322.67:76"
        }
        // bankId decides which image view shows. Tinting and setCapital run only when the icon is
        // non-null.
        val capitalIcon = item.icon?.also { it.bankId = item.bankId }
        ivIcon.invisible(item.bankId > 0)
        ivBankLogo.invisible(item.bankId == 0L)
        capitalIcon?.apply {
            layoutBackground.background.tint(colorHex.hex2Color())
            if (item.bankId > 0) ivBankLogo.setCapital(item)
            else ivIcon.setCapital(item)
        }
    }
}
