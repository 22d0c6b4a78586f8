/*
 * Renders a shareable budget report for the current book as a scrolling view: a header with the
 * user's avatar and nickname, budget totals, the remaining or overspent amount, a seal image and a
 * progress ring, followed by a list built by the nested Adapter. process(index) reads figures that
 * BudgetDataManager has already computed for one cycle index, fills the header, and replaces the
 * list with either two top-five rankings or one row per group budget. The header amount texts are
 * also stored as view tags, and setHideAmount reads those tags back, so it needs process to have
 * run first. setBgColor and setHideAmount pass their state to the adapter, which redraws every
 * row.
 */
package com.drasatro.duck.feature.budget2.report

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.core.widget.NestedScrollView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.drasatro.duck.R
import com.drasatro.duck.base.BaseActivity2
import com.drasatro.duck.common.UserHelper
import com.drasatro.duck.data.model.Bill
import com.drasatro.duck.data.model.BudgetBean
import com.drasatro.duck.data.model.Category
import com.drasatro.duck.feature.budget2.BudgetDataManager
import com.drasatro.duck.feature.budget2.category.BudgetGroupBean
import com.drasatro.duck.feature.budget2.cycleType
import com.drasatro.duck.feature.capital.DebtHelper
import com.drasatro.duck.feature.skin.SkinManager
import com.drasatro.duck.helper.CapitalAccountDBHelper
import com.drasatro.duck.manager.StaticDataManager
import com.drasatro.duck.util.DrawableUtils
import com.drasatro.duck.util.PCUtils
import com.drasatro.duck.util.TLog
import com.drasatro.duck.util.UMUtils
import com.drasatro.duck.util.add
import com.drasatro.duck.util.color
import com.drasatro.duck.util.divide
import com.drasatro.duck.util.getDp
import com.drasatro.duck.util.getDpF
import com.drasatro.duck.util.getColor
import com.drasatro.duck.util.getMonth
import com.drasatro.duck.util.getYear
import com.drasatro.duck.util.gone
import com.drasatro.duck.util.hex2Color
import com.drasatro.duck.util.string
import com.drasatro.duck.util.sub
import com.drasatro.duck.util.tint
import com.drasatro.duck.util.ext.MMKVUtil
import com.drasatro.duck.util.ext.filterNotNoneIds
import com.drasatro.duck.util.ext.getIcon
import com.drasatro.duck.util.ext.realAmount
import com.drasatro.duck.util.ext.isOpenSecondary
import com.drasatro.duck.widget.CategoryChildView
import com.drasatro.duck.widget.CategoryView
import com.drasatro.duck.widget.GroupCategoryView
import com.drasatro.duck.widget.ProgressCircle
import kotlinx.android.synthetic.main.fragment_recyclerview.view.*
import kotlinx.android.synthetic.main.item_header_budget_report.view.*
import kotlinx.coroutines.launch
import kotlin.math.abs

/**
 * Header and footer views are detached inflations attached through the adapter, so they scroll
 * with the list inside this NestedScrollView.
 */
class BudgetShareView @JvmOverloads constructor(
    context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0
) : NestedScrollView(context, attributeSet, defStyleAttr) {

    /**
     * Any context that is not a BaseActivity2 throws here during construction. The activity
     * supplies the coroutine scope for process and the skin loading for detached views.
     */
    val activity = context as BaseActivity2

    val budgetManager: BudgetDataManager by lazy { BudgetDataManager.getInstance() }
    val dataManager: StaticDataManager by lazy { StaticDataManager.getInstance() }
    /**
     * Resolved for the first time in init, after book is assigned, and throws if budgetMap has no
     * entry for the book's localId.
     */
    val budget: BudgetBean by lazy { BudgetDataManager.getInstance().budgetMap[book.localId]!! }

    val adapter = Adapter()
    /**
     * Construction requires StaticDataManager to already hold a book, because the !! throws
     * otherwise.
     */
    val book = dataManager.book!!
    val header: View
    val footer: View
    val curIndex: Int by lazy { budgetManager.curIndex }
    /**
     * Stays null unless the budget has groups, in which case it is added as a second header below
     * the main one.
     */
    var dashLine: View? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.fragment_recyclerview, this, true)
        recycler_view.setPadding(getDp(10), 0, getDp(10), 0)
        recycler_view.adapter = adapter
        // Inflated with no parent so it can be handed to the adapter as a header view.
        header = LayoutInflater.from(context).inflate(R.layout.item_header_budget_report, null, false)
        header.circle_progress.isReport = true
        footer = LayoutInflater.from(context).inflate(R.layout.item_footer_budget_report, null, false)
        adapter.addHeaderView(header)
        // A non-empty budget.g is the same test process uses as hasGroup, so the dash line appears
        // only in group mode.
        if (!budget.g.isNullOrEmpty()) {
            dashLine = LayoutInflater.from(context).inflate(R.layout.item_budget_report_dash_line, null, false)
            adapter.addHeaderView(dashLine!!)
        }
        adapter.addFooterView(footer)
        val user = UserHelper.getInstance().user
        Glide.with(this).load(user.avatarUrl).apply(RequestOptions.circleCropTransform()).into(header.iv_avatar)
        header.tv_nickname.text = user.nickname
        // The header and footer are not children of the activity's layout when inflated, so the
        // skin is applied to them explicitly.
        activity.loadChildSkin(header)
        activity.loadChildSkin(footer)
    }

    /**
     * The adapter uses bgColor to tint the two circle views on each title row, so both must change
     * together.
     */
    fun setBgColor(color: Int) {
        recycler_view.setBackgroundColor(color)
        adapter.bgColor = color
    }

    /**
     * Hiding replaces each header amount with the masked string. Showing restores the text that
     * process stored in the view's tag under its own id.
     */
    fun setHideAmount(isHide: Boolean) {
        adapter.showAmount = !isHide
        val masked = resources.getString(R.string.mine_eye_close_str)
        header.tv_budget_amount.text = if (isHide) masked else header.tv_budget_amount.getTag(header.tv_budget_amount.id) as String
        header.tv_expense_amount.text = if (isHide) masked else header.tv_expense_amount.getTag(header.tv_expense_amount.id) as String
        header.tv_remind_amount.text = if (isHide) masked else header.tv_remind_amount.getTag(header.tv_remind_amount.id) as String
    }

    @SuppressLint("SetTextI18n")
    fun process(index: Int) {
        // All header and list updates run inside a coroutine launched on the activity.
        activity.launch {
            val hasGroup = !budget.g.isNullOrEmpty()
            TLog.e(TAG, "")
            // The maps are keyed by the book's localId and then by cycle index. A missing book or
            // index throws, so index must be one BudgetDataManager has populated.
            val range = budgetManager.dateSpanIndexMap[book.localId]!![index]!!
            val bills = budgetManager.billsIndexMap[book.localId]!![index]!!
            TLog.e(TAG, "bills.size-->:${bills.size}")
            // The header uses only the budget amount and the real expense amount from this triple.
            val (budgetAmount, allExpenseAmount, realExpenseAmount) = budgetManager.amountIndexMap[book.localId]!![index]!!
            // A null or empty slogan is replaced by a fixed default text.
            header.tv_slogan.text = if (budget.s.isNullOrEmpty()) "再吃土就剩手" else budget.s

            val title = "总预算"
            val title2 = if (hasGroup) "分类预算" else "总预算"
            // The cycle type picks the title prefix: none for 0, the month of range.first for 1,
            // the year for 2, and a daily or weekly prefix for 3 and 4. Any other value leaves the
            // previous text in place.
            when (budget.cycleType()) {
                0 -> header.tv_title_date.text = title2
                1 -> header.tv_title_date.text = "${getMonth(range.first)}月$title2"
                2 -> header.tv_title_date.text = "${getYear(range.first)}年$title2"
                3 -> header.tv_title_date.text = "每日$title2"
                4 -> header.tv_title_date.text = "每周$title2"
            }
            header.tv_budget_amount_anchor.text = if (hasGroup) title else "预算金额"
            header.tv_budget_amount.text = budgetAmount.string()
            // Stores the displayed text so setHideAmount can restore it after masking.
            header.tv_budget_amount.setTag(header.tv_budget_amount.id, header.tv_budget_amount.text)
            TLog.e(TAG, "header.tv_expense_amount：${header.tv_expense_amount}  -- ${realExpenseAmount.string()}")
            header.tv_expense_amount.text = realExpenseAmount.string()
            header.tv_expense_amount.setTag(header.tv_expense_amount.id, header.tv_expense_amount.text)
            val remindAmount = budgetAmount sub realExpenseAmount
            // When spending exceeds the budget, the overspent amount is shown as a positive number
            // in red. For example, a budget of 500 and spending of 620 show 120 under the
            // overspend label.
            if (budgetAmount < realExpenseAmount) {
                header.tv_remind_amount_anchor.text = "超支"
                header.tv_remind_amount.text = abs(budgetAmount - realExpenseAmount).string()
                header.tv_remind_amount.setTextColor(R.color.red_FF8266.color())
            } else {
                header.tv_remind_amount_anchor.text = "剩余"
                header.tv_remind_amount.setTextColor(SkinManager.textLevel1())
                header.tv_remind_amount.text = remindAmount.string()
            }
            header.tv_remind_amount.setTag(header.tv_remind_amount.id, header.tv_remind_amount.text)
            // The ring shows the remaining fraction. A budget of 500 with 350 spent leaves 150, so
            // the value is 0.3. Zero or negative remainders are passed as -1.
            header.circle_progress.present = if (remindAmount > 0) (remindAmount divide budgetAmount).toFloat() else (-1f)
            // A remainder of exactly zero still counts as success. The green ring colors are
            // assigned only in this non-negative branch.
            if (remindAmount < 0) {
                header.iv_seal.setImageResource(R.mipmap.ic_budget_seal_failed)
            } else {
                header.iv_seal.setImageResource(R.mipmap.ic_budget_seal_success)
                header.circle_progress.backgroundPaint.color = R.color.green_29DDF6E4.color()
                header.circle_progress.progressPaint.color = R.color.green_67D181.color()
            }

            if (!hasGroup) {
                header.ll_group_overspend.gone(true)
            } else {
                // A null entry for this index yields an empty list, which hides the overspend row.
                val groups = (budgetManager.groupAmountIndexMap[book.localId]!![index])?.filterNotNoneIds()?.toMutableList() ?: mutableListOf()
                // Counts the groups whose expense exceeds their budget and sums their overspend.
                // Two groups over by 30 and 20 show a count of 2 and an amount of 50.
                val overspend = groups.filter { it.budgetAmount < it.expenseAmount }.toMutableList()
                if (overspend.isNotEmpty()) {
                    header.ll_group_overspend.gone(false)
                    header.tv_overspend_count.text = "${overspend.size}个分类预算"
                    header.tv_overspend_amount.text = overspend.sumOf { abs(it.budgetAmount - it.expenseAmount) }.string()
                } else {
                    header.ll_group_overspend.gone(true)
                }
            }

            val floatingList = mutableListOf<MultiItemEntity>()
            // Without groups the list has an amount ranking and a frequency ranking, each under a
            // title row. Both are skipped when there are no bills.
            if (!hasGroup) {
                if (bills.isNotEmpty()) {
                    floatingList.add(TotalTitleBean("「 消费金额排行 」"))
                    // Takes the five largest bills by realAmount, in descending order.
                    bills.sortedByDescending { it.realAmount }.take(5).forEach {
                        floatingList.add(it)
                    }

                    // Keys that are missing from categoryMap are dropped. The remaining categories
                    // are ranked by bill count, and each carries the sum of its bills' realAmount.
                    // sortedByDescending is stable, so ties keep groupBy's first-seen order.
                    floatingList.add(TotalTitleBean("「 消费频率排行 」"))
                    // group by top-level category, falling back to the bill's own category id
                    bills.groupBy { bill ->
                        dataManager.categoryMap[bill.categoryId]?.run {
                            // Bills in a child category count toward its parent. A bill whose
                            // category has localParentId P is tallied under P.
                            if (localParentId.isNullOrEmpty()) localId else localParentId
                        } ?: bill.categoryId
                    }.mapNotNull { (k, v) ->
                        dataManager.categoryMap[k]?.run { RankingFreqBean(this, v.sumOf { it.realAmount }, v.size) }
                    }.sortedByDescending { it.freq }.take(5).forEach {
                        floatingList.add(it)
                    }
                }
            } else {
                // In group mode, groups whose name starts with "none-" are excluded. A null entry
                // for the index adds nothing.
                budgetManager.groupAmountIndexMap[book.localId]!![index]?.filter { !it.name.startsWith("none-") }?.forEach {
                    floatingList.add(it)
                }
            }

            // Replaces the adapter's data wholesale. Headers and footer stay in place.
            adapter.setNewInstance(floatingList)
        }
    }

    companion object {
        const val TAG = "BudgetShareView"
    }

    /**
     * Maps item types to layouts: 0 to a ranked bill, 1 to a frequency ranking row, 2 to a section
     * title, and 3 to a group budget row. convert casts each item to the matching class, so an
     * item's itemType must agree with its class.
     */
    class Adapter : BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(null) {

        /**
         * Changing this rebinds every row so amounts are masked or restored.
         */
        var showAmount = true
            set(value) {
                field = value
                notifyDataSetChanged()
            }
        /**
         * When false, bill rows get no click listener.
         */
        var canClick: Boolean = true
        var bgColor: Int = R.color.background.color()
            set(value) {
                field = value
                notifyDataSetChanged()
            }
        /**
         * Both colors are read once, when the adapter is created.
         */
        val overTextColor: Int = R.color.red_FF8266.color()
        val defaultTextColor: Int = SkinManager.textLevel1()

        init {
            addItemType(0, R.layout.item_bill_ranking_amount)
            addItemType(1, R.layout.item_bill_ranking_freq)
            addItemType(2, R.layout.item_budget_report_total_title)
            addItemType(3, R.layout.item_budget_group)
        }

        @SuppressLint("SetTextI18n")
        override fun convert(holder: BaseViewHolder, item: MultiItemEntity) {
            (holder.itemView.context as BaseActivity2).loadChildSkin(holder.itemView)
            // Keeps the holder out of the recycled pool. Several branches below set text,
            // visibility or listeners only conditionally, and this stops those values carrying
            // over to another item.
            holder.setIsRecyclable(false)
            if (item.itemType == 0 || item.itemType == 1) {
                // The rank is the item's position among items of the same type, so the amount and
                // frequency rankings each start at 0. This scans the whole data list on every
                // bind.
                val index = data.filter { it.itemType == item.itemType }.indexOf(item)
                // Hides the divider on the last item of each ranking.
                holder.setVisible(R.id.line, data.filter { it.itemType == item.itemType }.size - 1 != index)

                // Ranks 0 to 2 show medal images. Later ranks show a number, so index 3 displays
                // "4".
                when (index) {
                    0 -> holder.setVisible(R.id.iv_ranking, true).setVisible(R.id.tv_ranking, false).setImageResource(
                        R.id.iv_ranking,
                        R.mipmap.ic_budget_ranking_1
                    )
                    1 -> holder.setVisible(R.id.iv_ranking, true).setVisible(R.id.tv_ranking, false).setImageResource(
                        R.id.iv_ranking,
                        R.mipmap.ic_budget_ranking_2
                    )
                    2 -> holder.setVisible(R.id.iv_ranking, true).setVisible(R.id.tv_ranking, false).setImageResource(
                        R.id.iv_ranking,
                        R.mipmap.ic_budget_ranking_3
                    )
                    else -> holder.setVisible(R.id.iv_ranking, false).setVisible(R.id.tv_ranking, true).setText(
                        R.id.tv_ranking,
                        "${index + 1}"
                    )
                }
            }

            when (item.itemType) {
                0 -> {
                    // Bill rows come only from the amount ranking built in process.
                    item as Bill

                    // cycle
                    val ivCycle = holder.getView<ImageView>(R.id.iv_icon_cycle)
                    val tvAccountFrom = holder.getView<TextView>(R.id.tv_account)
                    val tvClickArea = holder.getView<View>(R.id.tv_click_area)
                    val tvTransTo = holder.getView<TextView>(R.id.tv_to)
                    val categoryView = holder.getView<CategoryView>(R.id.categoryView)
                    val tvCategoryName = holder.getView<TextView>(R.id.tv_name)
                    val gFee = holder.getView<Group>(R.id.g_fee)
                    val tvFee = holder.getView<TextView>(R.id.tv_fee_amount)
                    val tvTransAmount = holder.getView<TextView>(R.id.tv_arrival_amount)

                    val childCategoryLayout = holder.getView<LinearLayout>(R.id.childCategoryLayout)
                    val childCategoryView = holder.getView<CategoryChildView>(R.id.childCategoryView)
                    val tvChildCategoryName = holder.getView<TextView>(R.id.tv_child_category_name)
                    tvAccountFrom.gone(true)
                    var amountString = ""
                    // Attribute 3 is drawn as a transfer: a transfer icon replaces the category,
                    // and the from and to account names are shown. Each name falls back to a
                    // deleted placeholder when the account lookup returns null.
                    if (item.attribute == 3) {
                        tvClickArea.visibility = View.VISIBLE
                        tvTransTo.visibility = View.VISIBLE
                        categoryView.visibility = View.INVISIBLE
                        ivCycle.visibility = View.VISIBLE
                        gFee.gone(item.feeBill == null)
                        // Without a fee bill, only the transfer amount is shown and the fee group
                        // is hidden.
                        if (item.feeBill == null) {
                            amountString = item.realAmount.string()
                        } else {
                            item.feeBill?.run {
                                tvFee.text = if (showAmount) "-${amount.string()}" else ""
                                tvTransAmount.text = if (showAmount) item.realAmount.string() else ""
                                // With a fee, the headline amount is the fee plus the transfer
                                // amount. A transfer of 100 with a fee of 2 shows 102, with "-2"
                                // as the fee and 100 as the arrival amount.
                                amountString = (amount add item.realAmount).string()
                            }
                        }

                        val accountFrom = CapitalAccountDBHelper.queryByIdFilterDelete(item.transferFrom)
                        val accountTo = CapitalAccountDBHelper.queryByIdFilterDelete(item.transferTo)
                        // Returns the icon resource and a color id, used for the icon and its
                        // tinted background.
                        val (id, colorId) = DebtHelper.getTransferRes(item)
                        ivCycle.setImageResource(id)
                        ivCycle.background.tint(getColor(colorId))
                        tvCategoryName.text = accountFrom?.name ?: "[已删除]"
                        tvTransTo.text = accountTo?.name ?: "[已删除]"
                    } else {
                        // Non-transfer bills show the category view, and their amount is prefixed
                        // with a sign.
                        tvClickArea.visibility = View.GONE
                        tvTransTo.visibility = View.GONE
                        categoryView.visibility = View.VISIBLE
                        ivCycle.visibility = View.INVISIBLE
                        gFee.gone(true)

                        // account
                        CapitalAccountDBHelper.queryByIdFilterDelete(item.capitalAccountId)?.let { capitalAccount ->
                            if (UserHelper.getInstance().isOpenCapital() && PCUtils.getShowAccountName() && showAmount) {
                                // The account name is written only when capital accounts are
                                // enabled, the show-account-name preference is on, and amounts are
                                // visible.
                                tvAccountFrom.text = capitalAccount.name
                                getIcon(capitalAccount)?.let {
                                    if (!TextUtils.isEmpty(it.colorHex)) {
                                        tvAccountFrom.setTextColor(Color.parseColor("#${it.colorHex}"))
                                        DrawableUtils.setTint(tvAccountFrom.background, "29${it.colorHex}")
                                    }
                                }
                            }
                        }

                        // category
                        StaticDataManager.getInstance().categoryMap[item.categoryId]?.let {
                            // The category is shown as top-level when it has no parent, or when
                            // secondary categories are on and "pc_simple_category" is true.
                            // Otherwise the parent is shown in the main view, and the child
                            // appears as a tinted chip only if secondary categories are on.
                            if (it.localParentId.isNullOrEmpty() || (isOpenSecondary() && MMKVUtil.get("pc_simple_category", false))) {
                                // 一级分类
                                childCategoryLayout.visibility = View.GONE
                                categoryView.setCategory(it)
                                tvCategoryName.text = it.name
                            } else {
                                if (isOpenSecondary()) {
                                    childCategoryLayout.background.tint(Color.parseColor("#1F${it.colorHex}"))
                                    childCategoryLayout.visibility = View.VISIBLE
                                    childCategoryView.style = 2
                                    childCategoryView.setCategory(it, true)
                                    tvChildCategoryName.text = it.name
                                    tvChildCategoryName.setTextColor(it.colorHex.hex2Color())
                                } else {
                                    childCategoryLayout.visibility = View.GONE
                                }

                                // If the parent is missing from categoryMap, the main category
                                // view and name are left unset for this row.
                                StaticDataManager.getInstance().categoryMap[it.localParentId]?.let { categoryTop ->
                                    categoryView.setCategory(categoryTop)
                                    tvCategoryName.text = categoryTop.name
                                }
                            }
                        }

                        // Attribute 1 is prefixed with "-" and all other non-transfer attributes
                        // with "+". A bill with attribute 1 and a realAmount of 25 shows "-25".
                        amountString = "${if (item.attribute == 1) "-" else "+"}${item.realAmount.string()}"

                    }
                    // The remarks line stays visible when there are images even if the remark text
                    // is empty.
                    holder.setText(R.id.tv_remarks, item.remarks)
                        .setText(R.id.tv_amount, if (showAmount) amountString else "")
                        .setGone(R.id.imageView, item.images.isNullOrEmpty())
                        .setGone(R.id.tv_remarks, item.remarks.isNullOrEmpty() && item.images.isNullOrEmpty())
                    // The listener only records an analytics event.
                    if (canClick) {
                        holder.itemView.setOnClickListener {
                            UMUtils.onEvent("homepage_bill", UMUtils.getIsVIPValue())
                        }
                    }
                }
                1 -> {
                    item as RankingFreqBean
                    holder.getView<CategoryView>(R.id.categoryView).setCategory(item.category)
                    // When amounts are hidden the total is removed, but the bill count is still
                    // shown.
                    holder.setText(R.id.tv_amount, "共计${item.amount.string()}元")
                        .setGone(R.id.tv_amount, !showAmount)
                        .setText(R.id.tv_count, "${item.freq}")
                        .setText(R.id.tv_category_name, item.category.name)
                }
                2 -> {
                    // The circles are tinted with bgColor so they match the background set through
                    // setBgColor.
                    item as TotalTitleBean

                    val viewCircle1 = holder.getView<View>(R.id.view_circle1)
                    val viewCircle2 = holder.getView<View>(R.id.view_circle2)
                    viewCircle1.background.tint(bgColor)
                    viewCircle2.background.tint(bgColor)
                    holder.setText(R.id.tv_ranking_title, item.title)
                }
                3 -> {
                    item as BudgetGroupBean

                    val viewProgress = holder.getView<ProgressCircle>(R.id.view_progress)
                    val categoryView = holder.getView<GroupCategoryView>(R.id.categoryView)
                    viewProgress.backgroundPaint.strokeWidth = getDpF(2.67)
                    viewProgress.progressPaint.strokeWidth = getDpF(4)

                    // Subtracting the header count turns the adapter position into a data index.
                    // With the dash line present there are two headers, so the row at position 5
                    // is data index 3.
                    holder.setVisible(R.id.line, holder.adapterPosition - headerLayoutCount != data.size - 1)

                    val remind = item.budgetAmount sub item.expenseAmount
                    viewProgress.isReport = true

                    // A negative budget draws -1. Otherwise the ring shows the remaining fraction:
                    // a budget of 200 with 50 spent gives 0.75, and overspending gives a negative
                    // ratio.
                    if (item.budgetAmount < 0) viewProgress.present = -1f else viewProgress.present = (remind / item.budgetAmount).toFloat()

                    val masked = context.resources.getString(R.string.mine_eye_close_str)
                    // The final text for tv_remind_amount is the absolute remainder. Overspending
                    // is signalled by the red color and the label on tv_1 rather than by a minus
                    // sign.
                    holder.setText(R.id.tv_name, item.name)
                        .setText(R.id.tv_already_amount, "已消费 ${if (showAmount) item.expenseAmount.string() else masked} (${item.billCount}笔)")
                        .setText(R.id.tv_all_amount, "共${if (showAmount) item.budgetAmount.string() else masked}")
                        .setText(R.id.tv_remind_amount, if (showAmount) remind.string() else masked)
                        .setGone(R.id.tv_remind_amount_anchor, true)
                        .setText(R.id.tv_remind_amount, if (showAmount) abs(remind).string() else masked)
                        .setTextColor(R.id.tv_remind_amount, if (remind < 0) overTextColor else defaultTextColor)
                        .setText(R.id.tv_1, if (remind < 0) "超支" else "剩余")
                    // At most nine categories are shown. An empty or null list leaves the view's
                    // current list as it is.
                    if (!item.categories.isNullOrEmpty()) {
                        categoryView.list = item.categories.take(9)
                    }
                }
            }
        }

    }


    /**
     * Holds a top-level category, the summed realAmount of its bills, and the bill count. Its
     * default itemType of 1 selects the frequency layout.
     */
    class RankingFreqBean(var category: Category, var amount: Double, var freq: Int, override val itemType: Int = 1) : MultiItemEntity
    /**
     * Its default itemType of 2 selects the section title layout.
     */
    class TotalTitleBean(var title: String, override val itemType: Int = 2) : MultiItemEntity
}
