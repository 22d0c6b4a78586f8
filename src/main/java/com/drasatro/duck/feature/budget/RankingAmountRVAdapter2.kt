/*
 * Renders a ranked list of bills. Each row gets a rank badge from its position and is then filled
 * either as a transfer (attribute 3) or as an income/expense bill. Transfer rows show the source
 * and target account names and a transfer icon. When a fee bill is attached, they also show the
 * fee and real amount separately, with the headline amount being their sum. Other rows show an
 * optional account tag, the category (parent, plus a child chip when secondary categories apply)
 * and a signed amount. Every amount text is blanked while showAmount is false.
 */
package com.drasatro.duck.feature.budget

import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.Group

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.drasatro.duck.R
import com.drasatro.duck.base.BaseActivity2
import com.drasatro.duck.common.UserHelper
import com.drasatro.duck.data.model.Bill
import com.drasatro.duck.feature.capital.DebtHelper
import com.drasatro.duck.helper.CapitalAccountDBHelper
import com.drasatro.duck.manager.StaticDataManager
import com.drasatro.duck.util.DrawableUtils
import com.drasatro.duck.util.PCUtils
import com.drasatro.duck.util.add
import com.drasatro.duck.util.getColor
import com.drasatro.duck.util.gone
import com.drasatro.duck.util.hex2Color
import com.drasatro.duck.util.string
import com.drasatro.duck.util.tint
import com.drasatro.duck.util.ext.MMKVUtil
import com.drasatro.duck.util.ext.getIcon
import com.drasatro.duck.util.ext.realAmount
import com.drasatro.duck.util.ext.isOpenSecondary
import com.drasatro.duck.widget.CategoryChildView
import com.drasatro.duck.widget.CategoryView

class RankingAmountRVAdapter2(val activity: BaseActivity2) :
    BaseQuickAdapter<Bill, BaseViewHolder>(R.layout.item_bill_ranking_amount) {
    var canClick = true
    /**
     * The setter rebinds every row so amounts appear or disappear at once.
     */
    var showAmount = true
        set(value) {
            field = value
            notifyDataSetChanged()
        }


    override fun convert(holder: BaseViewHolder, bill: Bill) {
        holder.itemView.let {
            // Applies the activity's current skin to the recycled row before any per-item colours
            // are set over it.
            activity.loadChildSkin(it)
        }

        val ivIconCycle = holder.getView<ImageView>(R.id.iv_icon_cycle)
        val tvAccountName = holder.getView<TextView>(R.id.tv_account_name)
        val viewTransfer = holder.getView<View>(R.id.view_transfer)
        val tvTo = holder.getView<TextView>(R.id.tv_to)
        val categoryView = holder.getView<CategoryView>(R.id.category_view)
        val tvName = holder.getView<TextView>(R.id.tv_name)
        val groupFee = holder.getView<Group>(R.id.group_fee)
        val tvFeeAmount = holder.getView<TextView>(R.id.tv_fee_amount)
        val tvRealAmount = holder.getView<TextView>(R.id.tv_real_amount)
        val llChild = holder.getView<LinearLayout>(R.id.ll_child)
        val childView = holder.getView<CategoryChildView>(R.id.category_child_view)
        val tvChildName = holder.getView<TextView>(R.id.tv_child_name)

        // Subtracting the header count makes the first bill rank 0 even when headers sit above it.
        val position = holder.adapterPosition - headerLayoutCount  // 当前条目的 position


        // The divider is hidden only under the last bill.
        holder.setVisible(R.id.line, position != data.size - 1)
        // Positions 0 to 2 get medal images. Later rows show a 1-based number, so position 5 shows
        // "6".
        when (position) {
            0 -> {
                holder.setVisible(R.id.iv_ranking, true)
                    .setVisible(R.id.tv_ranking_number, false)
                    .setImageResource(R.id.iv_ranking, R.mipmap.ic_budget_ranking_1)
            }
            1 -> {
                holder.setVisible(R.id.iv_ranking, true)
                    .setVisible(R.id.tv_ranking_number, false)
                    .setImageResource(R.id.iv_ranking, R.mipmap.ic_budget_ranking_2)
            }
            2 -> {
                holder.setVisible(R.id.iv_ranking, true)
                    .setVisible(R.id.tv_ranking_number, false)
                    .setImageResource(R.id.iv_ranking, R.mipmap.ic_budget_ranking_3)
            }
            else -> {
                holder.setVisible(R.id.iv_ranking, false)
                    .setVisible(R.id.tv_ranking_number, true)
                    .setText(R.id.tv_ranking_number, "${position + 1}")
            }
        }


        var amountStr = ""
        // 转账
        if (bill.attribute == 3) {
            tvAccountName.visibility = View.GONE
            viewTransfer.visibility = View.VISIBLE
            tvTo.visibility = View.VISIBLE
            categoryView.visibility = View.INVISIBLE
            llChild.visibility = View.GONE
            ivIconCycle.visibility = View.VISIBLE
            // The fee group is visible only when a fee bill exists.
            groupFee.gone(bill.feeBill == null)

            // 计算可能存在的手续费
            val amount = if (bill.feeBill == null) {
                bill.realAmount
            } else {
                val feeAmount = bill.feeBill!!.amount
                tvFeeAmount.text = if (showAmount) "-${feeAmount.string()}" else ""
                tvRealAmount.text = if (showAmount) bill.realAmount.string() else ""
                feeAmount.add(bill.realAmount)
            }
            amountStr = amount.string()

            // A null result is treated as a deleted account and labelled "[已删除]" below.
            val fromAccount =
                CapitalAccountDBHelper.queryByIdFilterDelete(bill.transferFrom)
            val toAccount =
                CapitalAccountDBHelper.queryByIdFilterDelete(bill.transferTo)

            // 转账分类
            val mark = DebtHelper.getTransferRes(bill)
            // DebtHelper returns a drawable resource first and a colour resource second; the
            // colour tints the icon background.
            ivIconCycle.setImageResource(mark.first)
            ivIconCycle.background.tint(getColor(mark.second))

            tvName.text = fromAccount?.name ?: "[已删除]"
            tvTo.text = toAccount?.name ?: "[已删除]"
        } else {
            // Transfer-only views and the fee group are reset here because a recycled transfer row
            // may have shown them.
            tvTo.visibility = View.GONE
            viewTransfer.visibility = View.GONE
            categoryView.visibility = View.VISIBLE
            ivIconCycle.visibility = View.INVISIBLE
            groupFee.gone(true)

            // 收支账户
            val account =
                CapitalAccountDBHelper.queryByIdFilterDelete(bill.capitalAccountId)
            // The account tag shows only when the account exists, the capital feature is on, and
            // the show-account-name preference is set.
            if (account != null && UserHelper.getInstance().isOpenCapital() && PCUtils.getShowAccountName()) {
                tvAccountName.visibility = View.VISIBLE
                tvAccountName.text = account.name
                val icon = account.getIcon()
                if (icon != null && !TextUtils.isEmpty(icon.colorHex)) {
                    tvAccountName.setTextColor(Color.parseColor("#" + icon.colorHex))
                    // The same hex gets an alpha prefix, so the tag background is a translucent
                    // form of the text colour.
                    DrawableUtils.setTint(
                        tvAccountName.background,
                        "29" + icon.colorHex
                    )
                }
            } else {
                tvAccountName.visibility = View.GONE
            }

            // 分类
            StaticDataManager.getInstance().categoryMap[bill.categoryId]?.let { category ->

                if (!category.localParentId.isNullOrEmpty() && (!isOpenSecondary() || !MMKVUtil.get(
                        "pc_simple_category",
                        false
                    ))
                ) {
                    // This branch runs for a child category unless both secondary categories and
                    // the simple-category preference are on. In that case, the else branch shows
                    // the child as a plain category. The child chip appears only when secondary
                    // categories are on.
                    if (isOpenSecondary()) {
                        // 显示二级分类
                        llChild.background.tint(
                            Color.parseColor("#1F${category.colorHex}")
                        )
                        llChild.visibility = View.VISIBLE
                        childView.style = 2
                        childView.setCategory(category, true)
                        tvChildName.text = category.name
                        tvChildName.setTextColor(category.colorHex.hex2Color())
                    } else {
                        llChild.visibility = View.GONE
                    }

                    // If the parent is missing from the map, the category view and name keep their
                    // previous content.
                    StaticDataManager.getInstance().categoryMap[category.localParentId]?.let { parent ->
                        categoryView.setCategory(parent)
                        tvName.text = parent.name
                    }
                } else {
                    // A top-level category, or any category in simple mode, fills the main
                    // category view directly.
                    llChild.visibility = View.GONE
                    categoryView.setCategory(category)
                    tvName.text = category.name
                }
            }


            // 收支金额
            amountStr = "${if (bill.attribute == 1) "-" else "+"}${bill.realAmount.string()}"
        }

        // amountStr has "-" for attribute 1 and "+" for other non-transfer bills. The remarks view
        // stays visible when only images exist, so the image icon still has a row to sit in.
        holder.setText(R.id.tv_remarks, bill.remarks)
            .setText(
                R.id.tv_amount, if (showAmount) amountStr else ""
            )
            .setGone(
                R.id.iv_images,
                TextUtils.isEmpty(bill.images)
            )
            .setGone(
                R.id.tv_remarks,
                TextUtils.isEmpty(bill.remarks) && TextUtils.isEmpty(bill.images)
            )
    }


    companion object {
        const val TAG = "RankingAmountRVAdapter2"
    }
}
