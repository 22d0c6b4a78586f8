/*
 * Binds each recurring bill to a list row, or collapses the row to zero height when its book is
 * filtered out by selectedBook or is no longer found. Visible rows take one of two layouts:
 * attribute 3 shows a transfer between two capital accounts with an optional fee or discount row,
 * and every other attribute shows a category (with optional parent/child split) and a signed
 * amount. Account and category ids are resolved through the shared StaticDataManager maps, and any
 * missing referent sets a disabled flag. That flag, the end date and isOpen together choose the
 * status text, its color, the switch visibility and whether the cycle panel is clickable.
 */
package com.drasatro.duck.feature.adapter

import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.drasatro.duck.R
import com.drasatro.duck.base.BaseActivity2
import com.drasatro.duck.common.UserHelper
import com.drasatro.duck.data.model.Book
import com.drasatro.duck.data.model.CapitalAccount
import com.drasatro.duck.data.model.Category
import com.drasatro.duck.data.model.CycleBill
import com.drasatro.duck.helper.BookDBHelper
import com.drasatro.duck.helper.CycleCalcHelper
import com.drasatro.duck.manager.StaticDataManager
import com.drasatro.duck.util.DrawableUtils
import com.drasatro.duck.util.PCUtils
import com.drasatro.duck.util.TimeUtils
import com.drasatro.duck.util.add
import com.drasatro.duck.util.color
import com.drasatro.duck.util.gone
import com.drasatro.duck.util.hex2Color
import com.drasatro.duck.util.local
import com.drasatro.duck.util.string
import com.drasatro.duck.util.tint
import com.drasatro.duck.util.ext.MMKVUtil
import com.drasatro.duck.util.ext.getIcon
import com.drasatro.duck.util.ext.isOpenSecondary
import com.drasatro.duck.widget.CategoryChildView
import com.drasatro.duck.widget.CategoryView
import com.drasatro.duck.widget.SwitchDuck

class CycleBillRVAdapter : BaseQuickAdapter<CycleBill, BaseViewHolder>(R.layout.item_cycle_bill) {

    /**
     * Optional book filter. Rows of other books stay in the data list but are drawn at zero
     * height, and the setter re-binds every row so the filter applies at once.
     */
    var selectedBook: Book? = null

        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /**
     * Shared lookup source whose capitalMap and categoryMap resolve the account and category ids
     * stored on each bill.
     */
    val dataManager = StaticDataManager.getInstance()

    override fun convert(holder: BaseViewHolder, item: CycleBill) {
        (holder.itemView.context as BaseActivity2).loadChildSkin(holder.itemView)
        val book = BookDBHelper.queryByIdFilterDelete(item.accountBookId)
        // Filtered-out rows return early with height 0, so none of their child views are updated.
        if (selectedBook != null && item.accountBookId != selectedBook!!.localId) {
            holder.itemView.layoutParams.height = 0
            return
        }

        if (book != null) {
            // Restoring WRAP_CONTENT is needed because a recycled holder may still carry the zero
            // height set for a hidden row.
            holder.itemView.layoutParams.height =
                ViewGroup.LayoutParams.WRAP_CONTENT

            val ivCycle: ImageView = holder.getView(R.id.iv_icon_cycle)
            val tvTag: TextView = holder.getView(R.id.tv_tag)
            val ivTo: View = holder.getView(R.id.iv_to)
            val tvTo: TextView = holder.getView(R.id.tv_to)
            val cvIcon: CategoryView = holder.getView(R.id.cv_icon)
            val tvCategoryType: TextView = holder.getView(R.id.tv_name)
            val groupTo: Group = holder.getView(R.id.group_to)
            val tvToAmount: TextView = holder.getView(R.id.tv_to_amount)
            val tvFromAmount: TextView = holder.getView(R.id.tv_from_amount)
            val switchDuck: SwitchDuck = holder.getView(R.id.switch_cycle)
            val tvTime: TextView = holder.getView(R.id.tv_time)
            val rlSecondCategory: LinearLayout = holder.getView(R.id.rl_second_category)
            val cvSecondCategory: CategoryChildView = holder.getView(R.id.cv_second_category)
            val tvSecondCategory: TextView = holder.getView(R.id.tv_second_category)
            val tvFeeLabel: TextView = holder.getView(R.id.tv_fee_amount_anchor)
            val tvAmount: String
            var disabled = false
            // Attribute 3 is drawn as a transfer from transferFrom to transferTo, with the cycle
            // icon shown in place of the category icon.
            if (item.attribute == 3) {
                gone(rlSecondCategory, true)
                tvTag.setVisibility(View.GONE)
                ivTo.setVisibility(View.VISIBLE)
                tvTo.setVisibility(View.VISIBLE)
                cvIcon.setVisibility(View.INVISIBLE)
                ivCycle.setVisibility(View.VISIBLE)
                // The fee/discount row appears only when serviceFee or serviceDiscount is
                // non-zero.
                gone(
                    groupTo,
                    item.serviceFee == 0.0 && item.serviceDiscount == 0.0
                )
                if (item.serviceFee == 0.0 && item.serviceDiscount == 0.0) {
                    tvAmount = string(item.amount!!)
                } else if (item.serviceFee!! > 0) {
                    val serviceFee: Double = item.serviceFee ?: 0.0
                    tvFromAmount.text = "-" + string(serviceFee)
                    tvToAmount.text = string(item.amount!!)
                    tvFeeLabel.text = "手续费"
                    tvAmount = string(add(serviceFee, item.amount!!))
                } else {
                    val serviceDiscount: Double = item.serviceDiscount ?: 0.0
                    tvFromAmount.text = "+" + string(serviceDiscount)
                    tvToAmount.text =
                        string(add(item.amount!!, serviceDiscount))
                    tvFeeLabel.text = "优惠"
                    tvAmount = string(item.amount!!)
                }
                val from: CapitalAccount? = dataManager.capitalMap.get(item.transferFrom)
                val to: CapitalAccount? = dataManager.capitalMap.get(item.transferTo)
                // A transfer whose source or target account is missing from capitalMap is marked
                // disabled, and the missing side is labelled as deleted.
                disabled = from == null || to == null

                tvCategoryType.text = from?.name ?: "已删除"
                tvTo.text = to?.name ?: "已删除"
            } else {
                ivTo.setVisibility(View.GONE)
                tvTo.setVisibility(View.GONE)
                cvIcon.setVisibility(View.VISIBLE)
                ivCycle.setVisibility(View.INVISIBLE)
                gone(groupTo, true)
                val capital: CapitalAccount? = dataManager.capitalMap.get(item.capitalAccountId)
                // The account tag shows only when the account exists, capital accounts are enabled
                // and the show-account-name setting is on.
                if (capital != null && UserHelper.getInstance().isOpenCapital && PCUtils.getShowAccountName()) {
                    tvTag.visibility = View.VISIBLE
                    tvTag.text = capital!!.name
                    val icon = capital!!.getIcon()
                    if (icon != null && !TextUtils.isEmpty(icon.colorHex)) {
                        // The text takes the icon color, and the background tint gets an alpha
                        // prefix ahead of the same hex.
                        tvTag.setTextColor(Color.parseColor("#" + icon.colorHex))
                        DrawableUtils.setTint(
                            tvTag.background,
                            "29" + icon.colorHex
                        )
                    }
                } else {
                    tvTag.visibility = View.GONE
                }

                val category: Category? = dataManager.categoryMap.get(item.categoryId)
                // A category that is missing or has isDelete 1 marks the bill disabled, though a
                // deleted category is still drawn.
                disabled = category == null || category.isDelete == 1

                category?.let {
                    // The category is shown on its own when it has no parent, or when secondary
                    // categories and the pc_simple_category preference are both on. Otherwise the
                    // parent fills the main icon and name.
                    if (TextUtils.isEmpty(it.localParentId) || (isOpenSecondary() && MMKVUtil.get(
                            "pc_simple_category",
                            false
                        ))
                    ) {
                        rlSecondCategory.visibility = View.GONE
                        cvIcon.setCategory(it)
                        tvCategoryType.text = category.name
                    } else {
                        if (isOpenSecondary()) {
                            // The child chip background is tinted with the category color under a
                            // fixed alpha prefix.
                            rlSecondCategory.background.tint(Color.parseColor("#1F" + it.colorHex))
                            rlSecondCategory.visibility = View.VISIBLE
                            cvSecondCategory.style = 2
                            cvSecondCategory.setCategory(it, true)
                            tvSecondCategory.text = it.name
                            tvSecondCategory.setTextColor(hex2Color(it.colorHex))
                        } else {
                            rlSecondCategory.visibility = View.GONE
                        }
                        val firstCategory: Category? =
                            dataManager.categoryMap.get(category!!.localParentId)
                        cvIcon.setCategory(firstCategory)

                        firstCategory?.let {
                            tvCategoryType.text = firstCategory.name
                        }
                    }
                } ?: let {
                    tvCategoryType.text = "无分类数据"
                    rlSecondCategory.visibility = View.GONE
                    cvIcon.setCategory(category)
                }

                // Example: attribute 1 with amount 20 gives "-20"; every other non-transfer
                // attribute gets a "+" sign.
                tvAmount =
                    (if (item.attribute == 1) "-" else "+") + string(item.amount!!)
            }

            holder.setText(R.id.tv_cycle, CycleCalcHelper.getCycleString(item))
            switchDuck.isChecked = item.isOpen == 1
            // The switch is made visible first because a recycled row may have hidden it.
            gone(switchDuck, false)
            val cvCycle: View = holder.getView(R.id.panel_cycle)

            // Precedence runs ended, then disabled, then paused, then scheduled. For example, an
            // endDate earlier than nextDate reads as ended even when isOpen is 1. The dates are
            // compared as strings, lexicographically.
            val desc = if (item.endDate.isNotEmpty() && item.endDate < item.nextDate) {
                gone(switchDuck, true)
                cvCycle.isClickable = false
                tvTime.setTextColor(color(R.color.gray_999999))
                "已结束"
            } else if (disabled) {
                cvCycle.isClickable = false
                gone(switchDuck, true)
                tvTime.setTextColor(color(R.color.gray_999999))
                "已失效"
            } else if (item.isOpen == 0) {
                cvCycle.isClickable = true
                tvTime.setTextColor(color(R.color.black_666666))
                "开启后，将继续按周期添加账单"
            } else {
                cvCycle.isClickable = true
                tvTime.setTextColor(color(R.color.black_666666))
                "下笔账单添加时间：${
                    TimeUtils.format(
                        item.nextDate?.takeIf { it.isNotEmpty() }
                            ?.let { it.local() },
                        if (PCUtils.getPreciseTime()) TimeUtils.getSlashYearMonthDayTimeFormat()
                        else TimeUtils.getSlashYearMonthDayFormat()
                    )
                }"
            }
            tvTime.text = desc

            // tv_day is hidden only when both remarks and images are empty, and iv_cycle only when
            // images is empty.
            holder.setText(R.id.tv_day, item.remarks)
                .setText(R.id.tv_amount, tvAmount)
                .setGone(R.id.iv_cycle, TextUtils.isEmpty(item.images))
                .setGone(R.id.tv_day, TextUtils.isEmpty(item.remarks) && TextUtils.isEmpty(item.images))
        } else {
            holder.itemView.layoutParams.height = 0
        }
    }
}
