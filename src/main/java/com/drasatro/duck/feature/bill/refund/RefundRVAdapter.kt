/*
 * Binds each refund Bill into an item_bill_refund_detail row, filling the capital account tag,
 * remark, amount, time and category views. convert reads the shared StaticDataManager maps,
 * looking up the account by capitalAccountId and the category by the parent bill's categoryId.
 * Rows are recycled, so visibility is set on every bind and not carried over from an earlier item.
 */
package com.drasatro.duck.feature.bill.refund

import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.drasatro.duck.R
import com.drasatro.duck.data.model.Bill
import com.drasatro.duck.manager.StaticDataManager
import com.drasatro.duck.util.DuckDateHelper
import com.drasatro.duck.util.PCUtils
import com.drasatro.duck.util.Res
import com.drasatro.duck.util.gone
import com.drasatro.duck.util.hex2Color
import com.drasatro.duck.util.local
import com.drasatro.duck.util.string
import com.drasatro.duck.util.tint
import com.drasatro.duck.util.ext.isOpenCapital
import com.drasatro.duck.util.ext.getIcon

class RefundRVAdapter : BaseQuickAdapter<Bill, BaseViewHolder>(R.layout.item_bill_refund_detail) {
    /**
     * Settable only inside this class. While false, the capital frame depends only on
     * isShowCapitalIcon. When true, the frame is shown for every row and the block that fills
     * tvCapital is skipped.
     */
    var showRealtimeSurplus = false
        private set

    override fun convert(holder: BaseViewHolder, bill: Bill) = holder.run {
        // The dash line is hidden only for the row at adapter position 1 and shown for every other
        // position.
        setVisible(
            R.id.view_dash_line,
            holder.adapterPosition != 1
        )
        val tvCapital = getView<TextView>(R.id.tv_capital)
        val tvSurplusRealtime = getView<TextView>(R.id.tv_realtime_surplus)
        val flCapital = getView<FrameLayout>(R.id.fl_capital)

        val tvCategory = getView<TextView>(R.id.tv_category)
        val ivCategory = getView<ImageView>(R.id.iv_category)
        val viewCategory = getView<View>(R.id.view_category)

        val capitalAccount = dataManager.capitalMap[bill.capitalAccountId]
        // The account tag needs all three: an account found for the bill, capital accounts
        // switched on, and the show-account-name setting.
        val isShowCapitalIcon = capitalAccount != null && isOpenCapital() && PCUtils.getShowAccountName()
        // 资金账户
        if (isShowCapitalIcon || showRealtimeSurplus) {
            flCapital.gone(false)
            if (!showRealtimeSurplus) {
                tvSurplusRealtime.visibility = View.GONE
                tvCapital.visibility = View.VISIBLE
                if (capitalAccount != null) {
                    tvCapital.text = capitalAccount.name
                    val icon = getIcon(capitalAccount)
                    if (icon != null && !TextUtils.isEmpty(icon.colorHex)) {
                        tvCapital.setTextColor(Res.formatColor(icon.colorHex))
                        // The tint is built from the icon colour with a fixed prefix, so the
                        // background differs from the text colour.
                        tvCapital.background.tint(("29" + icon.colorHex).hex2Color())
                    }
                }
            }
        } else {
            flCapital.gone(true)
        }


        //图片
        setGone(R.id.iv_remark, bill.images.isNullOrEmpty())
            .setText(R.id.tv_remark, bill.remarks)
            .setText(R.id.tv_amount, if (bill.refundIncomeAmount == 0.0) {
                // A refundIncomeAmount of 0.0 shows the plain amount, and one equal to the amount
                // shows "+amount". Otherwise, for example 50.0 with 20.0 refunded, the text is
                // string(50.0) followed by "(+" string(20.0) ")".
                string(bill.amount)
            } else if (bill.refundIncomeAmount == bill.amount) {
                "+${string(bill.amount)}"
            } else {
                "${string(bill.amount)}(+${string(bill.refundIncomeAmount)})"
            })
            .setText(R.id.tv_time, DuckDateHelper.formatDate(bill.createDate.local()))

        // The category shown comes from the parent bill, not from this bill. With no parent bill,
        // or a category missing from categoryMap, the category views are hidden.
        val parentBill = bill.parentBill
        // Reset to INVISIBLE on every bind so a recycled row never keeps the previous bill's
        // category. INVISIBLE keeps the views' space in the layout.
        tvCategory.visibility = View.INVISIBLE
        ivCategory.visibility = View.INVISIBLE
        viewCategory.visibility = View.INVISIBLE
        if (parentBill != null) {
            dataManager.categoryMap[parentBill.categoryId]?.let {
                tvCategory.visibility = View.VISIBLE
                ivCategory.visibility = View.VISIBLE
                viewCategory.visibility = View.VISIBLE
                // 子类
                val (tempColor, categoryShowName) = if (it.localParentId.isNullOrEmpty()) {
                    it.colorHex.hex2Color() to it.name
                } else {
                    // A subcategory takes its parent's colour and the name "Parent-Child", for
                    // example "Food-Lunch". If the parent id is not in categoryMap, the
                    // subcategory's own colour and name are used.
                    dataManager.categoryMap[it.localParentId]?.let { super1 ->
                        super1.colorHex.hex2Color() to "${super1.name}-${it.name}"
                    } ?: run {
                        it.colorHex.hex2Color() to it.name
                    }
                }

                viewCategory.background.tint(tempColor)

                ivCategory.background.tint(tempColor)

                tvCategory.setTextColor(tempColor)
                tvCategory.text = categoryShowName

            }
        }

    }

    /**
     * Initialised at construction, so it is ready before the first convert call even though it is
     * declared after it.
     */
    val dataManager = StaticDataManager.getInstance()

}
