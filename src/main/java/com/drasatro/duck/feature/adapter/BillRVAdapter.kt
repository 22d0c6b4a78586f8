/*
 * Binds a mixed list of bills, date headers, balance-change records, transfers and refund entries
 * into RecyclerView rows, picking the layout from each item's itemType and from the host screen
 * given by attach. convert dispatches on itemType and unwraps bill-like items that arrive inside
 * RTAmountWrapper, whose realTimeAmount feeds the running-balance chip when showRealtimeSurplus is
 * on. Categories and accounts are looked up by id in StaticDataManager maps, and every displayed
 * text goes through processSearch for highlighting. Selection state lives in multiSelectView and
 * is shared by date-row clicks, the per-bill listeners set in loadListener, and full redraws that
 * re-read contains() for each bound row.
 */
package com.drasatro.duck.feature.adapter

import android.graphics.Color
import android.text.SpannableString
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.drasatro.duck.App
import com.drasatro.duck.R
import com.drasatro.duck.base.BaseActivity2
import com.drasatro.duck.data.enums.CapitalAccountType
import com.drasatro.duck.data.model.Bill
import com.drasatro.duck.data.model.BillDate2
import com.drasatro.duck.data.model.BillTag
import com.drasatro.duck.data.model.CapitalAccount
import com.drasatro.duck.data.model.CapitalAmountUpdateRecordBean
import com.drasatro.duck.data.model.RTAmountWrapper
import com.drasatro.duck.event.Event
import com.drasatro.duck.feature.bill.BillDetailActivity
import com.drasatro.duck.feature.bill.multi.Line1
import com.drasatro.duck.feature.bill.multi.Line2
import com.drasatro.duck.feature.bill.multi.MultiSelectView
import com.drasatro.duck.feature.capital.DebtHelper
import com.drasatro.duck.feature.dialog.dialogs.AppDialog
import com.drasatro.duck.feature.dialog.dialogs.CapitalDialog
import com.drasatro.duck.feature.skin.SkinManager
import com.drasatro.duck.helper.TagHelper
import com.drasatro.duck.helper.db.CapitalAmountUpdateRecordDBHelper2
import com.drasatro.duck.manager.StaticDataManager
import com.drasatro.duck.util.DuckCalcHelper
import com.drasatro.duck.util.DuckDateHelper
import com.drasatro.duck.util.PCUtils
import com.drasatro.duck.util.SpannableUtils
import com.drasatro.duck.util.TimeUtils
import com.drasatro.duck.util.UMUtils
import com.drasatro.duck.util.add
import com.drasatro.duck.util.drawable
import com.drasatro.duck.util.getColor
import com.drasatro.duck.util.gone
import com.drasatro.duck.util.hex2Color
import com.drasatro.duck.util.invisible
import com.drasatro.duck.util.local
import com.drasatro.duck.util.string
import com.drasatro.duck.util.sub
import com.drasatro.duck.util.tint
import com.drasatro.duck.util.ext.MMKVUtil
import com.drasatro.duck.util.ext.addFlags
import com.drasatro.duck.util.ext.getIcon
import com.drasatro.duck.util.ext.getRealAmount
import com.drasatro.duck.util.ext.isOpenCapital
import com.drasatro.duck.util.ext.isOpenSecondary
import com.drasatro.duck.util.ext.isRefundable
import com.drasatro.duck.util.ext.setOnFastClickListener
import com.drasatro.duck.util.nodoubleclick.OnClickListener2
import com.drasatro.duck.widget.CategoryChildView
import com.drasatro.duck.widget.CategoryView
import com.drasatro.duck.widget.LabelCanvasView

/**
 * attach is fixed for the adapter's lifetime and selects layouts, margins and running-balance
 * behaviour. context_ defaults to App.currentActivity() cast with as, so the cast throws at
 * construction if the current activity is not a BaseActivity2.
 */
class BillRVAdapter(data: MutableList<MultiItemEntity>, val attach: Int = ATTACH_HOME, val context_: BaseActivity2 = App.currentActivity() as BaseActivity2): BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(data),
    LoadMoreModule {

    /**
     * The attach values are checked in init, processAttachView and loadListener. TREND, SHARE,
     * CALENDAR, FUTURE and REFUNDABLE swap the date-row layout; CALENDAR, SHARE, FUTURE and
     * REFUNDABLE also flatten bill rows; CAPITAL_DETAIL and DEBT_DETAIL enable type 4 rows and
     * running balances.
     */
    companion object {
        const val TAG = "BillRVAdapter"

        /**
         * Shown in place of a transfer's source or target account name when that account id is not
         * found in capitalMap.
         */
        const val DELETE_CAPITAL = "[已删除]"

        // attach
        const val ATTACH_HOME = 1
        const val ATTACH_TREND = 2
        const val ATTACH_SHARE = 3
        const val ATTACH_CALENDAR = 4
        const val ATTACH_CAPITAL_DETAIL = 5
        const val ATTACH_DEBT_DETAIL = 6
        const val ATTACH_FUTURE = 7
        const val ATTACH_REFUNDABLE = 8
    }

    /**
     * Passed to SpannableUtils through processSearch and to LabelCanvasView.resetLabels, so
     * matches are highlighted in names, amounts, remarks and tags.
     */
    var searchWord: String? = null

    /**
     * 是否开启多选
     */
    var canMultiSelect: Boolean = true

    /**
     * Used to tint the running-balance chip in type 4 and type 5 rows and passed on to
     * BillDetailActivity. In type 6 rows, a non-null value switches the refund breakdown to the
     * refunded/actual layout.
     */
    var capital: CapitalAccount? = null
    /**
     * Prefix placed before every running-balance text and after the record label in type 4 rows.
     * init changes it on the debt detail screen.
     */
    var surplusTag = "余额"
    /**
     * Set only in init, and only on capital or debt detail screens. The balance text is filled
     * only for items wrapped in RTAmountWrapper.
     */
    var showRealtimeSurplus = false

    /**
     * Called with true when a long click opens multi-select. It is called with false from the
     * cancelListener that loadListener registers, which it does for every attach value except
     * FUTURE and REFUNDABLE.
     */
    var longClickListener: ((isLongClick: Boolean) -> Unit)? = null

    /**
     * Created eagerly with context_, and holds the bills selected across all rows. Both the row
     * listeners and the date-row toggle read and change it.
     */
    var multiSelectView = MultiSelectView(context_)

    /**
     * 简洁分类模式下直接展示子分类
     */
    var showChildView = isOpenSecondary() && MMKVUtil.get("pc_simple_category", false)

    /**
     * 是否响应账单点击
     */
    var canClick = true

    /**
     * When false, date rows hide their income and expense totals regardless of the amounts.
     */
    var showTitleAmount = true

    /**
     * Shared source of categoryMap and capitalMap. Each bind reads it again, so rows reflect the
     * maps as they are at bind time.
     */
    val dataManager = StaticDataManager.getInstance()

    /**
     * showChildView is refreshed before super so that the rows bound for the new list already use
     * the current preference.
     */
    override fun setNewInstance(list: MutableList<MultiItemEntity>?) {
        showChildView = isOpenSecondary() && MMKVUtil.get(
            "pc_simple_category",
            false
        )
        super.setNewInstance(list)
    }

    /**
     * Returns this so it can be chained after construction. loadListener reads canClick on every
     * bind, so the value must be set before rows are bound.
     */
    fun canClick(can: Boolean): BillRVAdapter {
        canClick = can
        return this
    }

    /**
     * Maps each itemType to a layout, and this has to happen before any binding. Type 4 gets a
     * layout only on the two detail screens. Types 2 and 3 are registered here, but convert has no
     * branch for them.
     */
    init {
        addItemType(0, R.layout.item_bill_ie)
        // The date header (type 1) layout depends on the host screen. FUTURE and REFUNDABLE share
        // one layout.
        addItemType(
            1, when(attach) {
                // 走势页面
                ATTACH_TREND -> R.layout.item_trend_day
                ATTACH_SHARE -> R.layout.item_day2
                ATTACH_CALENDAR -> R.layout.item_day_calendar
                ATTACH_FUTURE, ATTACH_REFUNDABLE -> R.layout.item_day_future
                else -> R.layout.item_day
            }
        )
        addItemType(2, R.layout.item_line_date)
        addItemType(3, R.layout.item_line_bill)

        // Only the account and debt detail screens register the balance-record layout. Only they
        // read the running-balance preference; the debt screen also relabels the balance prefix.
        if (attach == ATTACH_CAPITAL_DETAIL || attach == ATTACH_DEBT_DETAIL) {
            if (attach == ATTACH_DEBT_DETAIL) {
                surplusTag = "借款"
            }
            showRealtimeSurplus = MMKVUtil.get("pc_show_realtime_surplus", false)
            addItemType(4, R.layout.item_amount_update)
        }
        // 转账
        addItemType(5, R.layout.item_bill_transfer)

        // 收入 & 支出 & 分类子分类
        addItemType(6, R.layout.item_bill_ie_child)
        addItemType(7, R.layout.item_bill_refund)
    }

    /**
     * Inflates with a null parent, so the returned view has no parent and the caller must attach
     * it to a container.
     */
    fun makeTagView(tag: BillTag): View = LayoutInflater.from(context_).inflate(R.layout.item_tag_remark, null).apply {
        findViewById<TextView>(R.id.tv_content).text = tag.name
    }

    /**
     * wrapper starts as null for every bind and is set only when the item is an RTAmountWrapper.
     * The running-balance branches below depend on it.
     */
    override fun convert(holder: BaseViewHolder, item: MultiItemEntity) {
        var wrapper: RTAmountWrapper<*>? = null

        // The cast throws if a row is hosted outside a BaseActivity2. Skin is applied to the
        // recycled view before any field is set, so the per-row colours set below are not
        // overwritten by the skin.
        val activity = holder.itemView.context as BaseActivity2
        activity.loadChildSkin(holder.itemView)

        when (item.itemType) {
            // 收支账单
            0 -> {
                // Type 0 is a plain income or expense bill. The same category, account and remark
                // logic is repeated for type 6.
                val panel = holder.getView<LinearLayout>(R.id.ll_child)
                val categoryView = holder.getView<CategoryView>(R.id.cv_category)
                val tvName = holder.getView<TextView>(R.id.tv_name)
                val categoryChildView = holder.getView<CategoryChildView>(R.id.cv_category_child)
                val tvChildName = holder.getView<TextView>(R.id.tv_child_name)
                val tvCapitalName = holder.getView<TextView>(R.id.tv_capital)
                val tvRealTimeSurplus = holder.getView<TextView>(R.id.tv_realtime_surplus)
                val frameSurplus = holder.getView<FrameLayout>(R.id.fl_capital)
                val tvAmount = holder.getView<TextView>(R.id.tv_amount)

                // Run before binding so the four flattened screens drop the separator and margins
                // on every reuse of the view.
                processAttachView(holder)

                // Bills can come bare or wrapped with a running balance. The wrapper is kept so
                // realTimeAmount can be read further down.
                val bill = if (item is RTAmountWrapper<*>) {
                    wrapper = item
                    wrapper.item as Bill
                } else {
                    item as Bill
                }

                // Refundable bills get the textLevel8 colour, except on the refundable-bills
                // screen, where every amount uses textLevel1.
                tvAmount.setTextColor(if (bill.isRefundable() && attach != ATTACH_REFUNDABLE)
                    SkinManager.textLevel8() else SkinManager.textLevel1())

                // A top-level category, or any category when showChildView is on, fills the main
                // icon and name and hides the child panel. A subcategory puts its parent in the
                // main slot and itself in the tinted child chip, but only when secondary
                // categories are enabled.
                val c = dataManager.categoryMap[bill.categoryId]
                c?.run {
                    if (localParentId.isNullOrEmpty() || showChildView) {
                        panel.visibility = View.GONE
                        categoryView.setCategory(this)
                        tvName.text = processSearch(name)
                    }
                    else {
                        if (isOpenSecondary()) {
                            // Prefixes an alpha byte to the stored hex colour. parseColor throws
                            // IllegalArgumentException if colorHex is not a valid hex colour body.
                            panel.background.tint(Color.parseColor("#1F$colorHex"))
                            panel.visibility = View.VISIBLE
                            categoryChildView.style = 2
                            categoryChildView.setCategory(this, true)
                            tvChildName.text = processSearch(name)
                            tvChildName.setTextColor(hex2Color(colorHex))
                        } else {
                            panel.visibility = View.GONE
                        }
                        dataManager.categoryMap[localParentId]?.run {
                            // 父分类
                            categoryView.setCategory(this)
                            // 此时为父分类数据
                            tvName.text = processSearch(name)
                        }
                    }
                } ?: run {
                    // A category id missing from categoryMap shows a placeholder name and clears
                    // the icon.
                    tvName.text = "无分类数据"
                    panel.visibility = View.GONE
                    categoryView.setCategory(null)
                }

                // gone is true when the account is unknown, the capital feature is off, or account
                // names are switched off. The frame is still shown when running balances are on.
                // For example: no running balance, account found, both settings on → gone is false
                // and the account name chip appears.
                val account = dataManager.capitalMap[bill.capitalAccountId]
                // 是否隐藏账户名
                val gone = account == null || !isOpenCapital() || !PCUtils.getShowAccountName()
                if (showRealtimeSurplus || !gone) {
                    frameSurplus.gone(false)
                    if (showRealtimeSurplus) {
                        // The balance text is set only for wrapped items; the chip is made visible
                        // either way.
                        wrapper?.run {
                            tvRealTimeSurplus.text = surplusTag + " " + string(realTimeAmount)
                        }
                        tvRealTimeSurplus.visibility = View.VISIBLE
                        account?.getIcon()?.run {
                            // The account icon colour is used with a low alpha prefix for the chip
                            // background and at full colour for the text.
                            tvRealTimeSurplus.background.tint(hex2Color("29$colorHex"))
                            tvRealTimeSurplus.setTextColor(hex2Color(colorHex))
                        }
                    } else {
                        tvRealTimeSurplus.visibility = View.GONE
                        tvCapitalName.visibility = View.VISIBLE
                        account?.run {
                            tvCapitalName.text = name
                            getIcon()?.run {
                                if (!TextUtils.isEmpty(colorHex)) {
                                    tvCapitalName.setTextColor(Color.parseColor("#$colorHex"))
                                    tvCapitalName.background.tint(hex2Color("29$colorHex"))
                                }
                            }
                        }
                    }
                } else {
                    frameSurplus.gone(true)
                }

                // Tag names are drawn together with the remarks, and ll_remark is hidden only when
                // there are no remarks, no images and no tags.
                val labels = TagHelper.getTagListByBillTagIds(bill.tagIds).map { it.name }
                holder.getView<LabelCanvasView>(R.id.lv_tags).resetLabels(labels, bill.remarks, searchWord)

                // attribute 1 gets a "-" sign and every other value gets "+". For example,
                // attribute 1 with amount 12.5 shows "-" followed by string(12.5).
                holder.setText(R.id.tv_amount, processSearch((if (bill.attribute == 1) "-" else "+") + string(bill.amount)))
                    .setGone(R.id.iv_attach, bill.images.isNullOrEmpty())
                    .setGone(R.id.ll_remark, bill.remarks.isNullOrEmpty()
                            && bill.images.isNullOrEmpty()
                            && labels.isEmpty())
                // Attaches the selection icon state and the click and long-click handlers for this
                // bill.
                loadListener(holder, bill)
            }

            // 日期
            1 -> {
                // Type 1 is the date header, holding the totals for one day.
                val tvIncome = holder.getView<TextView>(R.id.tv_earning)
                val tvExpenditure = holder.getView<TextView>(R.id.tv_disbursement)

                (item as BillDate2).let { billDate ->
                    holder.setText(R.id.tv_month, DuckDateHelper.formatDate(billDate.date.local()))
                    if (showTitleAmount) {
                        // A total of exactly 0.0 hides its text, so a day with only expenses shows
                        // just the expense figure.
                        tvIncome.gone(billDate.inAmount == 0.0)
                        tvExpenditure.gone(billDate.outAmount == 0.0)
                        tvIncome.text = billDate.inStr + string(billDate.inAmount)
                        tvExpenditure.text = billDate.outStr + string(billDate.outAmount)
                    } else {
                        tvIncome.visibility = View.GONE
                        tvExpenditure.visibility = View.GONE
                    }

                    // 多选模式下点击日期行：选中或取消该日期下的所有账单
                    holder.itemView.setOnClickListener {
                        // The click does something only in multi-select mode. It gathers the bills
                        // that follow this header until the next non-bill item and toggles them as
                        // a group.
                        val flag = multiSelectView.showing
                        if (flag) {
                            // 收集后续账单，跳过分割线，遇到其他条目或列表末尾停止
                            var i = 1
                            val billList = arrayListOf<Bill>()
                            var isAllSelected = false
                            while (!isAllSelected) {
                                // adapterPosition counts header views but data does not, so
                                // headerLayoutCount is subtracted. i starts at 1 to skip the date
                                // row itself. For example, with one header and the date at
                                // position 3, the first bill is data[3].
                                val index = holder.adapterPosition + i - headerLayoutCount
                                // Reaching the end of data ends the group, so the last day in the
                                // list works without a closing item.
                                if (index == data.size) {
                                    isAllSelected = true
                                    break
                                }
                                // Bare and wrapped bills are collected. Line1 and Line2 separators
                                // are passed over. Any other item, such as the next date header or
                                // a wrapped balance record, ends the day.
                                when (val temp = data[index]) {
                                    is Bill -> {
                                        billList.add(temp)
                                    }
                                    is Line1, is Line2 -> {
                                        // 分割线，跳过
                                    }
                                    is RTAmountWrapper<*> -> {
                                        val inner = temp.item
                                        if (inner is Bill) {
                                            billList.add(inner)
                                        } else {
                                            isAllSelected = true
                                            break
                                        }
                                    }
                                    else -> {
                                        isAllSelected = true
                                        break
                                    }
                                }
                                i++
                            }

                            // If any bill in the day is unselected, the whole day is selected;
                            // otherwise all of them are deselected. For example, with 3 bills and
                            // 2 selected, all 3 are added; with all 3 selected, all 3 are removed.
                            var isSelect = false
                            billList.forEach { bill ->
                                if (!multiSelectView.contains(bill)) {
                                    // 发现未选中项
                                    isSelect = true
                                }
                            }

                            billList.forEach { bill ->
                                if (isSelect) {
                                    multiSelectView.add(bill)
                                } else {
                                    multiSelectView.remove(bill)
                                }
                            }
                            // Every row is redrawn because the selection icons of the day's bills
                            // are set only in loadListener at bind time.
                            notifyDataSetChanged()
                        }
                    }
                }
            }

            // 余额修改记录
            4 -> {
                // Type 4 is a manual balance correction record, bare or wrapped with a running
                // balance.
                val record = if (item is RTAmountWrapper<*>) {
                    wrapper = item
                    wrapper.item as CapitalAmountUpdateRecordBean
                } else {
                    item as CapitalAmountUpdateRecordBean
                }
                // Record type 1 is labelled as the initial value and any other type as a change. A
                // "+" is added only for amounts above zero, so zero gets no sign.
                holder.setText(R.id.tv_name, (if (record.type == 1) "初始" else "修改") + surplusTag)
                    .setText(R.id.tv_time, TimeUtils.format(record.createDate.local(), TimeUtils.getHHmmFormat()))
                    .setText(R.id.tv_amount, (if (record.amount > 0) "+" else "") + string(record.amount))

                val tvSurplus = holder.getView<TextView>(R.id.tv_realtime_surplus)
                if (showRealtimeSurplus) {
                    wrapper?.run {
                        tvSurplus.text = surplusTag + " " + string(realTimeAmount)
                    }
                    tvSurplus.gone(false)
                    // The chip colour comes from the screen's capital, not from the record's own
                    // account.
                    capital?.getIcon()?.run {
                        tvSurplus.background.tint(hex2Color("29$colorHex"))
                        tvSurplus.setTextColor(hex2Color(colorHex))
                    }
                } else {
                    tvSurplus.gone(true)
                }

                // The dialog callback looks up the record's account again at click time and
                // returns quietly if it no longer exists.
                holder.getView<View>(R.id.panel).setOnFastClickListener {
                    CapitalDialog.showOperatorUpdateRecord(context_) {
                        val cap = dataManager.capitalMap[record.capitalAccountId] ?: return@showOperatorUpdateRecord
                        // The balance wording follows the account type: credit, borrow and lend
                        // accounts use a debt label, and every other type uses the balance label.
                        val surplusTip = when (cap.type) {
                            CapitalAccountType.CREDIT.value -> "欠款"
                            CapitalAccountType.BORROW.value, CapitalAccountType.LEND.value -> "借款"
                            else -> "余额"
                        }
                        // The confirmation previews the balance before and after removing the
                        // record. For example, theoryAmount 500 and record.amount 100 show 500 →
                        // 400.
                        val theory = cap.theoryAmount
                        AppDialog.showMessageDialog(context, Gravity.BOTTOM, "删除修改记录",
                            "确认删除吗？<br/>删除后，该笔差额将退回至${cap.name}账户<br/>(${surplusTip}变化：${string(theory)} → ${string(theory.sub(record.amount))})",
                            "删除", "取消"
                        ) {
                            // The record is deleted before the dispatch, so listeners that reload
                            // on the amount-record and capital flags no longer see it.
                            UMUtils.onEvent("account_correct_delete")
                            CapitalAmountUpdateRecordDBHelper2.delete(record)
                            StaticDataManager.getInstance().dispatchData(0.addFlags(Event.FLAG_DISPATCH_AMOUNT_RECORD, Event.FLAG_DISPATCH_CAPITAL))
                        }
                    }
                }
            }

            // 转账
            5 -> {
                // Type 5 is a transfer between two accounts, with an optional fee shown in a child
                // group.
                val clChild = holder.getView<Group>(R.id.cl_child)
                val tvCapital = holder.getView<TextView>(R.id.tv_realtime_surplus)
                val tvName = holder.getView<TextView>(R.id.tv_name)
                val tvTo = holder.getView<TextView>(R.id.tv_to)
                val ivTransfer = holder.getView<ImageView>(R.id.iv_icon)
                val tvRealAmount = holder.getView<TextView>(R.id.tv_real_amount)
                val tvFeeAmount = holder.getView<TextView>(R.id.tv_fee_amount)
                val tvFeeAmount1 = holder.getView<TextView>(R.id.tv_fee_amount_anchor)
                val tvRealAmount1 = holder.getView<TextView>(R.id.tv_real_amount_anchor)


                processAttachView(holder)

                val bill = if (item is RTAmountWrapper<*>) {
                    wrapper = item
                    wrapper.item as Bill
                } else {
                    item as Bill
                }

                // The fee is the first child bill with billType 1 or 2. When there is none, the
                // fee and real-amount group is hidden.
                val fee = bill.childList?.firstOrNull { it.billType == 1 || it.billType == 2 }
                clChild.gone(fee == null)

                val from = dataManager.capitalMap[bill.transferFrom]
                val to = dataManager.capitalMap[bill.transferTo]
                // DebtHelper supplies the icon and background colour for this transfer. The icon
                // drawable is re-tinted so it follows the skin's on-background colour.
                val (icon, color) = DebtHelper.getTransferRes(bill)
                ivTransfer.setImageResource(icon)
                ivTransfer.drawable.tint(SkinManager.textOnBg())
                ivTransfer.background.tint(getColor(color))
                // A source or target account that is missing from capitalMap shows DELETE_CAPITAL
                // instead of a name.
                tvName.text = from?.run { name } ?: DELETE_CAPITAL
                tvTo.text = to?.run { name } ?: DELETE_CAPITAL

                // Each pair's first item goes to an anchor (title) view and the second to the
                // value view. The pair named real fills the tv_fee_amount views, and fee_ fills
                // the tv_real_amount views.
                val (total, real, fee_) = DuckCalcHelper.getTransferUIData(bill)
                tvFeeAmount1.text = real.first
                tvFeeAmount.text = real.second
                tvRealAmount1.text = fee_.first
                tvRealAmount.text = fee_.second

                // tag is true when there are no remarks and no images. The remark row stays
                // visible with running balances and a fee present, because the balance chip lives
                // there. For example: no remarks, realtime on, fee present → row shown.
                val tag = bill.remarks.isNullOrEmpty() && bill.images.isNullOrEmpty()
                holder.setText(R.id.tv_note, processSearch(bill.remarks))
                    .setText(R.id.tv_amount, processSearch(total))
                    .setGone(R.id.iv_attach, bill.images.isNullOrEmpty())
                    .setGone(R.id.ll_remark, (!showRealtimeSurplus || fee == null) && tag)
                if (showRealtimeSurplus) {
                    wrapper?.run {
                        tvCapital.text = surplusTag + " " + string(realTimeAmount)
                    }
                    tvCapital.visibility = View.VISIBLE

                    capital?.getIcon()?.run {
                        tvCapital.background.tint(hex2Color("29$colorHex"))
                        tvCapital.setTextColor(hex2Color(colorHex))
                    }
                } else {
                    // Without running balances, the chip is removed when the remark row has no
                    // content or there is no fee; otherwise it is set invisible instead of gone.
                    if (tag || fee == null) {
                        tvCapital.gone(true)
                    } else {
                        tvCapital.invisible(true)

                    }
                }

                loadListener(holder, bill)
            }

            // 带退款信息的收支账单
            6 -> {
                // Type 6 is an income or expense bill with refund data. It shows three amounts
                // tinted with the category colour.
                val panel = holder.getView<LinearLayout>(R.id.ll_child)
                val categoryView = holder.getView<CategoryView>(R.id.cv_category)
                val tvName = holder.getView<TextView>(R.id.tv_name)
                val categoryChildView = holder.getView<CategoryChildView>(R.id.cv_category_child)
                val tvChildName = holder.getView<TextView>(R.id.tv_child_name)
                val tvCapitalName = holder.getView<TextView>(R.id.tv_capital)
                val tvRealTimeSurplus = holder.getView<TextView>(R.id.tv_realtime_surplus)
                val frameSurplus = holder.getView<FrameLayout>(R.id.fl_capital)
                val anchor = holder.getView<View>(R.id.panel_child)
                val feeTitle = holder.getView<TextView>(R.id.tv_amount_1_anchor)
                val refundTitle = holder.getView<TextView>(R.id.tv_amount_2_anchor)
                val feeAmount = holder.getView<TextView>(R.id.tv_amount_1)
                val refundAmount = holder.getView<TextView>(R.id.tv_amount_2)
                val realAmount = holder.getView<TextView>(R.id.tv_amount)

                processAttachView(holder)
                val bill  = if (item is RTAmountWrapper<*>) {
                    wrapper = item
                    wrapper.item as Bill
                } else {
                    item as Bill
                }

                // Uses the same colour rule as type 0: refundable bills are dimmed except on the
                // refundable-bills screen.
                realAmount.setTextColor(if (bill.isRefundable() && attach != ATTACH_REFUNDABLE) SkinManager.textLevel8() else SkinManager.textLevel1())

                // tintColor is the parent's colour for a subcategory and the category's own colour
                // otherwise. It is 0 when the parent id is not in the map and null when the
                // category itself is missing. The anchor panel gets the same colour with a low
                // alpha prefix.
                val c = dataManager.categoryMap[bill.categoryId]
                val tintColor = c?.run {
                    if (!localParentId.isNullOrEmpty() && !showChildView) {
                        if (isOpenSecondary()) {
                            panel.background.tint(Color.parseColor("#1F$colorHex"))
                            panel.visibility = View.VISIBLE
                            categoryChildView.style = 2
                            categoryChildView.setCategory(this, true)
                            tvChildName.text = processSearch(name)
                            tvChildName.setTextColor(hex2Color(colorHex))
                        } else {
                            panel.visibility = View.GONE
                        }
                        dataManager.categoryMap[localParentId]?.run {
                            anchor.background.tint(hex2Color("0F$colorHex"))
                            // 父分类
                            categoryView.setCategory(this)
                            // 此时为父分类数据
                            tvName.text = processSearch(name)

                            hex2Color(colorHex)
                        } ?: 0
                    } else {
                        panel.visibility = View.GONE
                        categoryView.setCategory(this)
                        tvName.text = processSearch(name)

                        anchor.background.tint(hex2Color("0F$colorHex"))
                        hex2Color(colorHex)
                    }

                } ?: run {
                    tvName.text = "无分类数据"
                    panel.visibility = View.GONE
                    categoryView.setCategory(null)
                    null
                }

                // When the category is missing, the four amount views keep whatever colour the
                // recycled view last had.
                if (tintColor != null) {
                    feeTitle.setTextColor(tintColor)
                    refundTitle.setTextColor(tintColor)
                    feeAmount.setTextColor(tintColor)
                    refundAmount.setTextColor(tintColor)
                }


                // Same account-chip rule as type 0.
                val account = dataManager.capitalMap[bill.capitalAccountId]
                // 是否隐藏账户名
                val gone = account == null || !isOpenCapital() || !PCUtils.getShowAccountName()
                if (showRealtimeSurplus || !gone) {
                    frameSurplus.gone(false)
                    if (showRealtimeSurplus) {
                        wrapper?.run {
                            tvRealTimeSurplus.text = surplusTag + " " + string(realTimeAmount)
                        }
                        tvRealTimeSurplus.visibility = View.VISIBLE
                        account?.getIcon()?.run {
                            tvRealTimeSurplus.background.tint(hex2Color("29$colorHex"))
                            tvRealTimeSurplus.setTextColor(hex2Color(colorHex))
                        }
                    } else {
                        tvRealTimeSurplus.visibility = View.GONE
                        tvCapitalName.visibility = View.VISIBLE
                        account?.run {
                            tvCapitalName.text = name
                            getIcon()?.run {
                                if (!TextUtils.isEmpty(colorHex)) {
                                    tvCapitalName.setTextColor(Color.parseColor("#$colorHex"))
                                    tvCapitalName.background.tint(hex2Color("29$colorHex"))
                                }
                            }
                        }
                    }
                } else {
                    frameSurplus.gone(true)
                }

                val labels = TagHelper.getTagListByBillTagIds(bill.tagIds).map { it.name }
                holder.getView<LabelCanvasView>(R.id.lv_tags).resetLabels(labels, bill.remarks, searchWord)

                // With running balances and child bills present, the remark row is always shown.
                // Otherwise it is hidden only when remarks, images, tags and the account chip are
                // all absent.
                val childList = bill.childList
                holder.setGone(R.id.iv_attach, bill.images.isNullOrEmpty())
                    .setGone(R.id.ll_remark, if (showRealtimeSurplus && !childList.isNullOrEmpty()) {
                        false
                    } else {
                        bill.remarks.isNullOrEmpty()
                                && bill.images.isNullOrEmpty()
                                && gone
                                && labels.isEmpty()
                    })
                // Outside an account screen, the first slot shows the signed original amount, the
                // second the total refunded, and the main amount shows reverseAmount minus amount.
                // For example, 100 and 30 give -70, shown without an added sign; 100 and 120 give
                // "+" and 20.
                if (capital == null) {
                    val refundTotalAmount = bill.reverseAmount
                    val refundResultAmount = (0 - bill.amount).add(refundTotalAmount)

                    feeAmount.text = (if (bill.attribute == 1) "-" else "+") + processSearch(string(bill.amount))
                    refundAmount.text = processSearch(string(refundTotalAmount))
                    realAmount.text = if (refundResultAmount > 0) "+" + processSearch(string(refundResultAmount)) else processSearch(string(refundResultAmount))
                } else {
                    // On an account screen, the main amount is the signed original, the first slot
                    // the refunded total, and the second slot depends on which is larger. For
                    // example, amount 100 with 120 refunded is labelled actual income, showing 20.
                    realAmount.text = (if (bill.attribute == 1) "-" else "+") + processSearch(string(bill.amount))
                    feeAmount.text = processSearch(string(bill.reverseAmount))
                    feeTitle.text = "已退款"
                    if (bill.reverseAmount > bill.amount) {
                        refundTitle.text = "实际收入"
                        refundAmount.text = string(bill.reverseAmount.sub(bill.amount))
                    } else {
                        refundTitle.text = "实际支出"
                        refundAmount.text = string(bill.getRealAmount())
                    }
                }

                loadListener(holder, bill)
            }

            // 退款
            7 -> {
                // Type 7 is a refund entry, linked to the bill it refunds through parentBill.
                val tvCapitalName = holder.getView<TextView>(R.id.tv_capital)
                val tvRealTimeSurplus = holder.getView<TextView>(R.id.tv_realtime_surplus)
                val frameSurplus = holder.getView<FrameLayout>(R.id.fl_capital)
                val chipCategory = holder.getView<TextView>(R.id.tv_category)
                val ivRefund = holder.getView<ImageView>(R.id.iv_refund)

                processAttachView(holder)

                val bill = if (item is RTAmountWrapper<*>) {
                    wrapper = item
                    wrapper.item as Bill
                } else {
                    item as Bill
                }

                val account = dataManager.capitalMap[bill.capitalAccountId]
                // 是否隐藏账户名
                val gone = account == null || !isOpenCapital() || !PCUtils.getShowAccountName()
                if (showRealtimeSurplus || !gone) {
                    frameSurplus.gone(false)
                    if (showRealtimeSurplus) {
                        wrapper?.run {
                            tvRealTimeSurplus.text = surplusTag + " " + string(realTimeAmount)
                        }
                        tvRealTimeSurplus.visibility = View.VISIBLE
                        account?.getIcon()?.run {
                            tvRealTimeSurplus.background.tint(hex2Color("29$colorHex"))
                            tvRealTimeSurplus.setTextColor(hex2Color(colorHex))
                        }
                    } else {
                        tvRealTimeSurplus.visibility = View.GONE
                        tvCapitalName.visibility = View.VISIBLE
                        account?.run {
                            tvCapitalName.text = name
                            getIcon()?.run {
                                if (!TextUtils.isEmpty(colorHex)) {
                                    tvCapitalName.setTextColor(Color.parseColor("#$colorHex"))
                                    tvCapitalName.background.tint(hex2Color("29$colorHex"))
                                }
                            }
                        }
                    }
                } else {
                    frameSurplus.gone(true)
                }

                // A zero refundIncomeAmount shows the plain amount, and one equal to amount shows
                // it with "+". Any other value is appended: for example, amount 50 and income 20
                // show string(50) followed by "(+", string(20) and ")".
                holder.setText(R.id.tv_title, processSearch("退款"))
                    .setGone(R.id.iv_attach, bill.images.isNullOrEmpty())
                    .setText(R.id.tv_note, processSearch(bill.remarks))
                    .setText(R.id.tv_amount, processSearch(when {
                        bill.refundIncomeAmount == 0.0 -> string(bill.amount)
                        bill.refundIncomeAmount == bill.amount -> "+" + string(bill.amount)
                        else -> string(bill.amount) + "(+" + string(bill.refundIncomeAmount) + ")"
                    }))

                // The chip shows the refunded bill's category. A top-level category uses its own
                // colour and name; a subcategory uses the parent's colour and a "parent-child"
                // name. If the parentBill or its category is missing, the chip is left untouched.
                bill.parentBill?.run {
                    val info = dataManager.categoryMap[categoryId]?.run category@{
                        if (localParentId.isNullOrEmpty()) {
                            // 父分类
                            hex2Color(colorHex) to name
                        } else {
                            val pair = dataManager.categoryMap[localParentId]?.run {
                                hex2Color(colorHex) to "${name}-${this@category.name}"
                            }
                            // The infix to binds tighter than ?:, so when the parent is missing
                            // from the map, the fallback is the subcategory's own colour paired
                            // with its own name.
                            pair ?: hex2Color(colorHex) to name
                        }
                    }
                    info?.run {
                        val (color, text) = this
                        ivRefund.background.tint(color)
                        chipCategory.setTextColor(color)
                        chipCategory.text = processSearch(text)
                    }
                }

                loadListener(holder, bill)
            }
        }
    }

    /**
     * Every displayed text passes through here so that matches of searchWord get the theme's light
     * colour.
     */
    fun processSearch(text: String?): SpannableString = SpannableUtils.getSpannableString(text, SkinManager.colorThemeLight(), searchWord)

    /**
     * 处理四种特殊样式
     */
    fun processAttachView(holder: BaseViewHolder) = when (attach) {
        ATTACH_CALENDAR,
        ATTACH_SHARE,
        ATTACH_FUTURE,
        ATTACH_REFUNDABLE,
        -> {
            holder.setGone(R.id.space_item_line, true)
            holder.getView<View>(R.id.panel).run {
                (layoutParams as ConstraintLayout.LayoutParams).setMargins(0, 0, 0, 0)
                background = drawable(R.drawable.shape_white)
            }
        }
        else -> {}
    }

    /**
     * The selection icon is reset from multiSelectView on every bind, so recycled views show the
     * right state. After that, either early return skips the remaining listener setup.
     */
    fun loadListener(holder: BaseViewHolder, bill: Bill) {
        holder.getView<ImageView>(R.id.iv_select).run {
            gone(!multiSelectView.contains(bill))
            drawable.tint(SkinManager.white())

            // With canClick false, no click or long-click listener is installed in this bind.
            if (!canClick) return
            holder.itemView.setOnClickListener(object : OnClickListener2() {
                override fun onClick() {
                    // In multi-select mode the bill's selection is toggled. The icon is shown only
                    // if add accepts the bill.
                    if (multiSelectView.showing) {
                        // 选中 or 取消选中
                        if (multiSelectView.contains(bill)) {
                            visibility = View.GONE
                            multiSelectView.remove(bill)
                        } else {
                            if (multiSelectView.add(bill)) visibility = View.VISIBLE
                        }
                    }
                }

                override fun onClick2(v: View) {
                    // Opens the bill detail only outside multi-select mode. The analytics event
                    // name depends on whether the host is the calendar.
                    if (!multiSelectView.showing) {
                        // 跳转账单详情
                        UMUtils.onEvent(if (attach == ATTACH_CALENDAR) "calendar_bill" else "homepage_bill", UMUtils.getIsVIPValue())
                        BillDetailActivity.start(context_, bill, capital)
                    }
                }
            })

            // Long-press is wired only when multi-select is allowed.
            if (!canMultiSelect) return
            holder.itemView.setOnLongClickListener {
                // A long press while selecting cancels the mode. Otherwise it binds the selection
                // view to the activity and selects this bill. On screens other than FUTURE and
                // REFUNDABLE it registers a cancel callback that redraws and notifies the host
                // with false; finally it notifies the host with true. Returning true consumes the
                // long press.
                if (multiSelectView.showing) {
                    multiSelectView.cancel(0)
                } else {
                    multiSelectView.bind(context_)
                    visibility = View.VISIBLE
                    multiSelectView.add(bill)
                    if (attach != ATTACH_FUTURE && attach != ATTACH_REFUNDABLE) {
                        multiSelectView.cancelListener = {
                            notifyDataSetChanged()
                            longClickListener?.invoke(false)
                        }
                    }
                    longClickListener?.invoke(true)
                }
                true
            }
        }
    }
}
