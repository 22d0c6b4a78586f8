/*
 * Shows one bill as a detail screen where the user can toggle two flag bits, open refund or edit
 * screens, preview images and delete the bill. start passes a Bill through the intent, and
 * initData swaps it for the shared instance in StaticDataManager.bills with the same localId.
 * loadData then hides every optional view and fills the screen according to bill.attribute: 1 and
 * 2 use category colours, 3 is drawn as a transfer, and 4 as a refund of a parent bill. The two
 * checkboxes change only billFlag, and finish writes it into bill.public1 and saves through
 * BillDBHelper2 only when it differs. Main-thread data events look the bill up again and reload
 * the screen, or close it when the bill is gone.
 */
package com.drasatro.duck.feature.bill

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Parcelable
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible

import com.drasatro.duck.R
import com.drasatro.duck.base.BaseActivity2
import com.drasatro.duck.data.model.Bill
import com.drasatro.duck.data.model.CapitalAccount
import com.drasatro.duck.event.Event
import com.drasatro.duck.feature.adapter.TagSimpleRVAdapter
import com.drasatro.duck.feature.bill.edit.BillEditActivity2
import com.drasatro.duck.feature.bill.refund.RefundDetailActivity
import com.drasatro.duck.feature.bill.refund.RefundEditActivity
import com.drasatro.duck.feature.budget2.BudgetDataManager
import com.drasatro.duck.feature.capital.DebtHelper
import com.drasatro.duck.feature.common.PreviewImageActivity
import com.drasatro.duck.feature.dialog.dialogs.AppDialog
import com.drasatro.duck.feature.skin.SkinManager
import com.drasatro.duck.feature.user.vip.VIPIntroSingleActivity
import com.drasatro.duck.helper.TagHelper
import com.drasatro.duck.helper.VIPHelper
import com.drasatro.duck.helper.db.BillDBHelper2
import com.drasatro.duck.manager.StaticDataManager
import com.drasatro.duck.util.BarUtils
import com.drasatro.duck.util.DuckCalcHelper
import com.drasatro.duck.util.TLog
import com.drasatro.duck.util.TimeUtils
import com.drasatro.duck.util.UMUtils
import com.drasatro.duck.util.add
import com.drasatro.duck.util.color
import com.drasatro.duck.util.getDp
import com.drasatro.duck.util.gone
import com.drasatro.duck.util.hex2Color
import com.drasatro.duck.util.idIdentifier
import com.drasatro.duck.util.invisible
import com.drasatro.duck.util.string
import com.drasatro.duck.util.tint
import com.drasatro.duck.util.toast
import com.drasatro.duck.util.local
import com.drasatro.duck.util.formatTime
import com.drasatro.duck.util.ext.addFlags
import com.drasatro.duck.util.ext.hasFlags
import com.drasatro.duck.util.ext.removeFlags
import com.drasatro.duck.util.ext.isDebtBill
import com.drasatro.duck.util.ext.isRefundOverCount
import com.drasatro.duck.util.ext.MMKVUtil
import com.drasatro.duck.util.ext.getTransferType
import com.drasatro.duck.util.ext.getTransferStr
import com.drasatro.duck.util.ext.getTransferColor
import com.drasatro.duck.util.ext.getImageList
import com.drasatro.duck.util.ext.getIcon
import com.drasatro.duck.util.ext.isBind
import com.drasatro.duck.util.ext.isOpenBudget
import com.drasatro.duck.util.ext.isOpenCapital
import com.drasatro.duck.util.ext.isOpenSecondary
import com.drasatro.duck.util.ext.setBillImage
import com.drasatro.duck.util.ext.setColorTIcon
import com.drasatro.duck.util.ext.setOnFastClickListener
import com.drasatro.duck.widget.flexbox.FlexboxLayoutManager

import kotlinx.android.synthetic.main.activity_bill_detail.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import kotlin.jvm.JvmStatic

class BillDetailActivity : BaseActivity2() {
    /**
     * Shared store of bills, categories, capital accounts and books. Every lookup on this screen
     * reads it, so what is shown follows the last data dispatch.
     */
    val dataManager = StaticDataManager.getInstance()

    /**
     * Reassigned in initData, in onEvent and by the refund panel click. Handlers read this
     * property at the time they run instead of keeping their own copy.
     */
    lateinit var bill: Bill
    /**
     * Pending value for bill.public1. Flag 1 backs the exclude-budget box and flag 2 backs the
     * refundable box. finish compares it with public1 to decide whether to save.
     */
    var billFlag = 0
    /**
     * Comes from the intent extra. iv_update fills it from DebtHelper for debt bills when no
     * account was passed.
     */
    var capital: CapitalAccount? = null
    /**
     * When true, tapping the refund panel closes this screen instead of opening another
     * RefundDetailActivity on top of it.
     */
    var fromRefundDetail = false
    var isCycleBill = false
    /**
     * Holds the tags shown in rv_tags. Its data is also checked by loadData to decide whether
     * divider line2 is shown.
     */
    var adapterTag = TagSimpleRVAdapter(R.layout.item_tag2)

    override fun onCreateBefore() {
        BarUtils.setStatusBarLightMode(this, false)
    }

    /**
     * Tints the ticket notches and the three action icons from the skin. The category-driven
     * colours are applied later in loadData.
     */
    override fun initView() {
        view_1.background.tint(SkinManager.billTicketOutLet())
        view_2.background.tint(SkinManager.billTicketInLet())
        iv_refund.drawable.tint(SkinManager.textLevel4())
        iv_update.drawable.tint(SkinManager.textLevel4())
        iv_delete.drawable.tint(SkinManager.textLevel4())
    }

    override fun initData() {

        // as? gives null when the extra is missing or is not a CapitalAccount.
        capital = intent.getParcelableExtra<Parcelable>("capital") as? CapitalAccount

        bill = intent.getParcelableExtra<Parcelable>("bill") as? Bill ?: Bill()
        // The intent copy supplies only localId. The shared instance from dataManager.bills
        // replaces it so later edits and events act on the same object. If the bill is not listed,
        // the screen closes without writing the copy back.
        dataManager.bills.firstOrNull { bill -> bill.localId == this.bill.localId }.let {
            if (it == null) {
                billFlag = bill.public1
                finish()
                return
            }
            bill = it
            TLog.e(TAG, "b.public1:${it.public1}  b.localId:${it.localId}")
        }
        // Set after the swap, so billFlag starts from the shared instance's flags, which is the
        // same object finish compares against.
        billFlag = bill.public1
        // Read only by the refund panel click in initListener.
        fromRefundDetail = intent.getBooleanExtra("from_refund_detail", false)
    }

    /**
     * Runs on the main thread, so loadData can touch views directly. A finish request closes this
     * screen only when its data is this class.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: Event) {
        when (event.type) {
            Event.TYPE_FINISH_ACTIVITY -> {
                if (event.data == javaClass) {
                    finish()
                }
            }

            Event.TYPE_DISPATCH_MAIN_DATA -> {
                if (hasFlags(event.flags, Event.FLAG_DISPATCH_BOOK, Event.FLAG_DISPATCH_BILL, Event.FLAG_DISPATCH_CAPITAL, Event.FLAG_DISPATCH_CATEGORY)
                ) {
                    // Book, bill, capital or category dispatches can put a new instance in the
                    // shared list, so the bill is found again by localId. billFlag is reset to
                    // that bill's public1, which drops any checkbox changes not yet saved. If the
                    // bill is no longer listed, super.finish() closes the screen without the
                    // override's save and exit animation.
                    dataManager.bills.firstOrNull { it.localId == bill.localId }.let {
                        if (it != null) {
                            TLog.e(TAG, "onEvent!!!")
                            bill = it
                            billFlag = it.public1
                            loadData()
                        } else
                            super.finish()
                    }
                }
            }
        }
    }

    override fun isRegisterEventBus(): Boolean {
        return true
    }

    /**
     * Rebuilds the screen from bill each time it runs, and onEvent calls it again after the bill
     * is replaced. It therefore first hides every optional view, and each branch then shows only
     * what its attribute needs.
     */
    override fun loadData() {

        // 重置状态
        child_bill_panel.gone(true)
        group_child_bill.gone(true)
        group_refund.gone(true)

        tv_remark.gone(true)
        iv_image_1.gone(true)
        iv_image_2.gone(true)
        iv_image_3.gone(true)
        ll_child_category.gone(true)
        ll_capital.gone(true)
        ll_transfer_from.gone(true)
        ll_transfer_to.gone(true)
        group_cycle.gone(true)

        val imageViews = listOf(iv_image_1, iv_image_2, iv_image_3)
        iv_image_1.gone(true)
        iv_image_2.gone(true)
        iv_image_3.gone(true)
        rv_tags.gone(true)
        line3.gone(true)
        ll_exclude_budget.gone(true)
        ll_refundable.gone(true)

        // setting adapter
        rv_tags.adapter = adapterTag
        // A new layout manager is created and set on every call.
        val layoutManager = FlexboxLayoutManager(this)
        layoutManager.justifyContent = 2
        rv_tags.layoutManager = layoutManager


        // Only attributes 1 to 4 are handled. Any other value leaves the header in the reset
        // state.
        when (bill.attribute) {

            1, 2 -> {
                val tags = TagHelper.getTagListByBillTagIds(bill.tagIds)
                // The tag list is shown only when the bill's tagIds resolve to at least one tag.
                rv_tags.gone(tags.isNullOrEmpty())
                adapterTag.setNewInstance(tags.toMutableList())
                // The refund button and its label show only for attribute 1.
                iv_refund.gone(bill.attribute == 2)
                tv_refund_anchor.gone(bill.attribute == 2)

                // The exclude-budget row needs attribute 1 and the budget feature to be switched
                // on.
                ll_exclude_budget.gone(bill.attribute == 2 || !isOpenBudget())
                // The box mirrors flag 1 of public1. After initData or onEvent this equals
                // billFlag.
                iv_exclude_budget.isSelected = hasFlags(bill.public1, 1)

                // Resource 0 clears the image, so the drawable below may be null, which is why the
                // tint call uses ?.run.
                iv_exclude_budget.setImageResource(
                    if (iv_exclude_budget.isSelected) R.mipmap.ic_checked_white else 0
                )

                iv_exclude_budget.drawable?.run {
                    tint(SkinManager.textOnBg())
                }
                ll_refundable.gone(bill.attribute == 2)
                // Divider line3 stays visible while either checkbox row is visible.
                line3.gone(!ll_refundable.isVisible && !ll_exclude_budget.isVisible)
                TLog.e(TAG, "punlic1:${bill.public1}")
                iv_refundable.isSelected = hasFlags(bill.public1, 2)
                iv_refundable.setImageResource(
                    if (iv_refundable.isSelected) R.mipmap.ic_checked_white else 0
                )
                iv_refundable.drawable?.run {
                    tint(SkinManager.textOnBg())
                }

                // 有父分类时 category 为子分类、parent 为父分类；否则 category 为空、parent 为账单分类
                val billCategory = dataManager.categoryMap[bill.categoryId]
                val category = billCategory?.takeUnless { it.localParentId.isNullOrEmpty() }
                val parent = if (category != null) dataManager.categoryMap[category.localParentId] else billCategory
                val primaryColor: Int
                // A null parent means the bill's category id, or its parent id, is not in
                // categoryMap. Every tinted part then falls back to the gray colour.
                if (parent == null) {
                    primaryColor = color(R.color.gray_CCCCCC)
                    category_view.setCategory(null)
                    tv_category_name.text = "无分类数据"
                    tv_category_name.setTextColor(primaryColor)
                    view_background.background.tint(primaryColor)
                    // The panel tints take the six-digit colour with a fixed 0F or 29 prefix, the
                    // same as in the category branch below.
                    cycle_panel.background.tint(hex2Color("0F" + "CCCCCC"))
                    (1..7).forEach { findViewById<View>("border_cycle_$it".idIdentifier()).background.tint(primaryColor) }
                    tv_check_out.background.tint(hex2Color("29" + "CCCCCC"))
                    child_bill_panel.background.tint(hex2Color("0F" + "CCCCCC"))
                } else {
                    primaryColor = hex2Color(parent.colorHex)
                    view_background.background.tint(primaryColor)
                    tv_category_name.setTextColor(primaryColor)
                    category_view.setCategory(parent)
                    tv_category_name.text = parent.name
                    cycle_panel.background.tint(hex2Color("0F" + parent.colorHex))
                    (1..7).forEach { findViewById<View>("border_cycle_$it".idIdentifier()).background.tint(primaryColor) }
                    tv_check_out.background.tint(hex2Color("29" + parent.colorHex))
                    child_bill_panel.background.tint(hex2Color("0F" + parent.colorHex))
                }

                // The child-category row needs secondary categories switched on and a bill
                // category that has a parent.
                if (isOpenSecondary() && category != null) {
                    ll_child_category.gone(false)
                    category_child_view.style = 2
                    category_child_view.setCategory(category, true)
                    tv_child_name.text = category.name
                    tv_child_name.setTextColor(hex2Color(category.colorHex))
                }

                // A bill with a child list shows the refund summary: the original amount, the
                // refunded amount, and the net amount in tv_amount.
                if (!bill.childList.isNullOrEmpty()) {
                    val layoutParams =
                        child_bill_panel.layoutParams as ConstraintLayout.LayoutParams
                    layoutParams.dimensionRatio = "h,274.67:89" // 新的宽高比例
                    group_refund.gone(false)
                    child_bill_panel.gone(false)
                    group_child_bill.gone(false)
                    tv_refund.setTextColor(primaryColor)
                    tv_check_out.setTextColor(primaryColor)
                    tv_child_bill_anchor1.setTextColor(primaryColor)
                    tv_child_bill_anchor2.setTextColor(primaryColor)
                    tv_child_amount1.setTextColor(primaryColor)
                    tv_child_amount2.setTextColor(primaryColor)

                    tv_child_bill_anchor1.text = "原金额"
                    tv_child_bill_anchor2.text = "已退款"
                    // The sign follows the attribute: "-" for 1 and "+" for 2.
                    tv_child_amount1.text = (if (bill.attribute == 1) "-" else "+") + string(bill.amount)
                    // reverseAmount is asserted non-null for bills with children.
                    val reverseAmount = bill.reverseAmount!!
                    tv_child_amount2.text = string(reverseAmount)
                    // The net amount is reverseAmount minus amount. For example, an amount of 100
                    // with 30 refunded gives -70, shown as it is. An amount of 50 with 80 refunded
                    // gives 30, which gets a "+" prefix.
                    val amount = add(0 - bill.amount, reverseAmount)
                    tv_amount.text = if (amount > 0) {
                        "+${string(amount)}"
                    } else {
                        string(amount)
                    }
                } else {
                    // Without children, the amount gets the same attribute-based sign as above.
                    tv_amount.text = (if (bill.attribute == 1) "-" else "+") + string(bill.amount)
                }
            }

            3 -> {

                // Transfer bills take their colour and label from the transfer type. Tags and
                // checkboxes stay hidden.
                val transferType = getTransferType(bill)
                category_view.transferType = transferType
                tv_category_name.text = getTransferStr(transferType)
                val transferColor = getTransferColor(transferType)
                view_background.background.tint(transferColor)
                tv_category_name.setTextColor(transferColor)
                (1..7).forEach { findViewById<View>("border_cycle_$it".idIdentifier()).background.tint(transferColor) }
                // The child panel rows for transfers are filled later, and only when the capital
                // feature is on.
                if (!bill.childList.isNullOrEmpty()) {
                    val layoutParams =
                        child_bill_panel.layoutParams as ConstraintLayout.LayoutParams
                    layoutParams.dimensionRatio = "h,274.67:60.67" // 新的宽高比例
                    child_bill_panel.gone(false)
                    group_child_bill.gone(false)
                }
            }

            4 -> {
                // Refund bills read their parent bill from the database, not from dataManager. If
                // the parent, its category or the top category is missing, the header colours and
                // texts are not set.
                val parentBill = BillDBHelper2.queryById(bill.localParentId)
                if (parentBill != null) {
                    val parentCategory = dataManager.categoryMap[parentBill.categoryId]
                    if (parentCategory != null) {
                        // Uses the parent bill's category itself when it has no parent, otherwise
                        // that category's parent.
                        val mainParentCategory =
                            if (parentCategory.localParentId.isNullOrEmpty()) {
                                parentCategory
                            } else {
                                dataManager.categoryMap[parentCategory.localParentId]
                            }
                        if (mainParentCategory != null) {
                            val primaryColorRefund =
                                hex2Color(mainParentCategory.colorHex)
                            category_view.setTransferType(
                                primaryColorRefund,
                                R.mipmap.ic_refund_pad
                            )
                            view_background.background.tint(primaryColorRefund)
                            tv_category_name.text = "退款"
                            tv_category_name.setTextColor(primaryColorRefund)
                            (1..7).forEach { findViewById<View>("border_cycle_$it".idIdentifier()).background.tint(primaryColorRefund) }

                            // Shows "Top" or "Top-Child" using the category names. For example, a
                            // child category Lunch under Food gives "Food-Lunch".
                            tv_refund.text =
                                mainParentCategory.name + if (parentCategory.localParentId.isNullOrEmpty()) "" else "-${parentCategory.name}"
                            tv_refund.textSize = 12f
                            tv_refund.setTypeface(Typeface.DEFAULT)
                            tv_check_out.background.tint(
                                hex2Color("29" + mainParentCategory.colorHex)
                            )
                            tv_check_out.setTextColor(primaryColorRefund)
                            // With amount 20: a refundIncomeAmount of 0 shows "20", of 20 shows
                            // "+20", and of 5 shows "20(+5)".
                            tv_amount.text = if (bill.refundIncomeAmount == 0.0) {
                                string(bill.amount)
                            } else if (bill.refundIncomeAmount == bill.amount) {
                                "+${string(bill.amount)}"
                            } else {
                                string(bill.amount) + "(+${string(bill.refundIncomeAmount!!)})"
                            }
                            tv_refund.setTextColor(primaryColorRefund)
                            child_bill_panel.background.tint(
                                hex2Color("0F" + mainParentCategory.colorHex)
                            )
                        }
                    }
                }
                // These lines run even when no parent bill is found, so attribute 4 always shows
                // the refund panel without the child-bill rows.
                child_bill_panel.gone(false)
                group_child_bill.gone(true)
                group_refund.gone(false)
                val layoutParams =
                    child_bill_panel.layoutParams as ConstraintLayout.LayoutParams
                layoutParams.dimensionRatio = "h,274.67:36" // 新的宽高比例
            }
        }

        tv_remark.gone(bill.remarks.isNullOrEmpty())
        tv_remark.text = bill.remarks
        val images = getImageList(bill)
        // The image area is hidden when getImageList returns null or an empty list.
        view_image_height.gone(images.isNullOrEmpty())
        // Each image goes into the view at its position. A null enclosure leaves its view visible
        // but without a picture.
        images?.forEachIndexed { index, enclosure ->
            imageViews[index]?.let {
                it.gone(false)
                enclosure?.run {
                    it.setBillImage(fileName, getDp(3.33))
                }
            }
        }
        // Divider line2 hides only when remarks, images and tags are all empty.
        line2.gone(bill.remarks.isNullOrEmpty() && images.isNullOrEmpty() && adapterTag.data.isNullOrEmpty())

        // Account rows are filled only when the capital feature is on.
        if (isOpenCapital()) {
            when (bill.attribute) {
                1, 2, 4 -> {
                    val capitalAccount = dataManager.capitalMap[bill.capitalAccountId]
                    ll_capital.gone(capitalAccount)
                    if (capitalAccount != null) {
                        tv_capital_name.text = capitalAccount.name
                        // Accounts with a bankId above 0 get 5dp padding around their icon.
                        val padding = if (capitalAccount.bankId > 0) getDp(5) else 0
                        iv_capital.setPadding(padding, padding, padding, padding)
                        // When getIcon returns null, the name keeps its default colour and the
                        // icon is not set.
                        getIcon(capitalAccount)?.run {
                            val color = hex2Color(colorHex)
                            tv_capital_name.setTextColor(color)
                            iv_capital.setColorTIcon(this, color)
                        }
                    }
                }

                3 -> {
                    ll_transfer_from.gone(false)
                    ll_transfer_to.gone(false)
                    val fromCapital = dataManager.capitalMap[bill.transferFrom]
                    val toCapital = dataManager.capitalMap[bill.transferTo]
                    iv_transfer_from.gone(fromCapital)
                    iv_transfer_to.gone(toCapital)
                    // A transfer account that is missing from capitalMap is shown as deleted, and
                    // its icon view is given the null account.
                    if (fromCapital == null) {
                        tv_transfer_from.text = "[已删除]"
                    } else {
                        tv_transfer_from.text = fromCapital.name
                        val padding = if (fromCapital.bankId > 0) getDp(5) else 0
                        iv_transfer_from.setPadding(padding, padding, padding, padding)
                        getIcon(fromCapital)?.run {
                            val color = hex2Color(colorHex)
                            tv_transfer_from.setTextColor(color)
                            iv_transfer_from.setColorTIcon(this, color)
                        }
                    }
                    if (toCapital == null) {
                        tv_transfer_to.text = "[已删除]"
                    } else {
                        val padding = if (toCapital.bankId > 0) getDp(5) else 0
                        iv_transfer_to.setPadding(padding, padding, padding, padding)
                        tv_transfer_to.text = toCapital.name
                        getIcon(toCapital)?.run {
                            val color = hex2Color(colorHex)
                            tv_transfer_to.setTextColor(color)
                            iv_transfer_to.setColorTIcon(this, color)
                        }
                    }
                    // The transfer amount and two label/value pairs come from DuckCalcHelper and
                    // reuse the child-bill views.
                    val (amount, first, second) = DuckCalcHelper.getTransferUIData(bill)
                    tv_amount.text = amount
                    tv_child_bill_anchor1.text = first.first
                    tv_child_amount1.text = first.second
                    tv_child_bill_anchor2.text = second.first
                    tv_child_amount2.text = second.second
                }
            }
        }

        // Uses the date-and-time format unless the pc_precise_time setting is false, in which case
        // only the date is shown. The setting defaults to true.
        tv_date.text = formatTime(
            bill.createDate.local(),
            if (MMKVUtil.get("pc_precise_time", true)) TimeUtils.getSlashYearMonthDayTimeFormat()
            else TimeUtils.getSlashYearMonthDayFormat()
        )
        // The book name is left unchanged when the book id is not found.
        dataManager.bookMap[bill.accountBookId]?.run {
            tv_book.text = name
        }

    }

    /**
     * Passes the bill id and the tapped image position (0 to 2) to the preview screen.
     */
    fun clickImage(index: Int) {
        PreviewImageActivity.start(this, bill.localId, index)
    }

    override fun initListener() {

        // Tapping the panel opens the refund detail for attributes 1, 2 and 4. For attribute 3 the
        // tap does nothing.
        child_bill_panel.setOnClickListener {
            when (bill.attribute) {
                1, 2, 4 -> {
                    UMUtils.onEvent(
                        "bill_refund_view",
                        if (bill.attribute == 4) "退款" else "账单"
                    )
                    // A refund switches bill and billFlag to its parent before leaving. finish
                    // then compares the parent with a flag just copied from it, so nothing is
                    // saved.
                    bill = if (bill.attribute == 4) {
                        billFlag = bill.parentBill.public1
                        bill.parentBill
                    } else {
                        bill
                    }

                    if (fromRefundDetail) {
                        finish()
                    } else {
                        RefundDetailActivity.start(this, bill.localId)
                    }
                }
            }
        }
        iv_image_1.setOnClickListener { clickImage(0) }
        iv_image_2.setOnClickListener { clickImage(1) }
        iv_image_3.setOnClickListener { clickImage(2) }

        // The checks run in a fixed order: the book must exist, then the refund count must be
        // under the limit, then the user must be VIP. Only after all three is the refund editor
        // opened.
        iv_refund.setOnFastClickListener {
            UMUtils.onEvent("bill_refund", UMUtils.getIsVIPValue())
            val book = dataManager.books.firstOrNull { it.localId == bill.accountBookId }
            if (book == null) {
                toast { "账本不存在" }
                return@setOnFastClickListener
            }
            if (bill.isRefundOverCount()) {
                toast { "退款次数已达上限" }
                return@setOnFastClickListener
            }
            if (!VIPHelper.isVIP()) {
                VIPIntroSingleActivity.start(
                    this,
                    20,
                    "账单退款"
                )
                return@setOnFastClickListener
            }
            RefundEditActivity.start(this, bill.localId)

        }

        ll_exclude_budget.setOnClickListener {

            // The missing-budget toast does not return, so the box is still toggled.
            val budget = BudgetDataManager.getInstance().budgetMap[bill.accountBookId]
            if (budget == null) {
                toast { "当前账本未设置预算" }
            }
            iv_exclude_budget.isSelected = !iv_exclude_budget.isSelected
            iv_exclude_budget.setImageResource(
                if (iv_exclude_budget.isSelected) R.mipmap.ic_checked_white else 0
            )
            iv_exclude_budget.drawable?.run {
                tint(SkinManager.textOnBg())
            }

            // Only billFlag changes here. The database write waits for finish.
            if (iv_exclude_budget.isSelected) {
                UMUtils.onEvent("bill_budget")
                billFlag = addFlags(billFlag, 1)
            } else {
                billFlag = removeFlags(billFlag, 1)
            }
        }

        ll_refundable.setOnClickListener {
            // VIP is needed only to tick the box. Unticking it is always allowed.
            if (!iv_refundable.isSelected && !VIPHelper.isVIP()) {
                VIPIntroSingleActivity.start(
                    this,
                    20,
                    "勾选待报销"
                )
                return@setOnClickListener
            }
            iv_refundable.isSelected = !iv_refundable.isSelected
            iv_refundable.setImageResource(
                if (iv_refundable.isSelected) R.mipmap.ic_checked_white else 0
            )
            iv_refundable.drawable?.run {
                tint(SkinManager.textOnBg())
            }
            if (iv_refundable.isSelected) {
                UMUtils.onEvent("bill_refundbill")
                billFlag = addFlags(billFlag, 2)
            } else {
                billFlag = removeFlags(billFlag, 2)
            }
        }

        iv_update.setOnFastClickListener {
            // For a debt bill opened without an account, the account comes from DebtHelper. A type
            // of 1 or lower leaves it null.
            if (capital == null && bill.isDebtBill()) {
                val (type, account) = DebtHelper.getTypeAndAccount(bill)
                capital = if (type <= 1) null else account
            }
            val book = dataManager.books.firstOrNull { it.localId == bill.accountBookId }
            if (book == null) {
                toast { "账本不存在" }
                return@setOnFastClickListener
            }
            val currentCapital = capital
            // An account that is not bound to the bill's book blocks editing.
            if (currentCapital != null && !currentCapital.isBind(bill.accountBookId)) {
                if (capital == null) {
                    toast { "资产账户不存在" }
                } else {
                    toast { "资产账户未关联当前账本" }
                }
                return@setOnFastClickListener
            }

            // Refunds open the refund editor. Transfers map their debt type to an edit type, and
            // any other transfer type uses the plain transfer update.
            if (bill.attribute == 4) {
                RefundEditActivity.start(this, bill.localId)
            } else {
                val editType = if (bill.attribute == 3) {
                    when (getTransferType(bill)) {
                        DebtHelper.BORROW_IN -> BillEditActivity2.TYPE_BORROW_IN
                        DebtHelper.BORROW_OUT -> BillEditActivity2.TYPE_BORROW_OUT
                        DebtHelper.LEND_OUT -> BillEditActivity2.TYPE_LEND_OUT
                        DebtHelper.LEND_IN -> BillEditActivity2.TYPE_LEND_IN
                        else -> BillEditActivity2.TYPE_UPDATE_TRANSFER
                    }
                } else {
                    // Income or expense bills that already have refunds open in refund update
                    // mode.
                    if (bill.reverseAmount!! > 0) BillEditActivity2.TYPE_UPDATE_REFUND else BillEditActivity2.TYPE_UPDATE_IE
                }
                BillEditActivity2.start(this, bill.localId, type = editType)
            }
        }

        // Deletion runs only after the user confirms in the dialog.
        iv_delete.setOnFastClickListener {
            AppDialog.showMessageDialog(
                this,
                80,
                "删除账单",
                "确认删除吗，删除后不可恢复",
                "删除",
                "取消"
            ) {
                BillDeleteHelper.deleteSingleBill(bill = bill)
            }
        }

        // Places the bottom pattern at the smaller of the content height and the scroll view
        // height. For example, content of 2000px in a 1500px scroll view gives a top margin of
        // 1500.
        cl_container.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
            (iv_bottom_pattern.layoutParams as ConstraintLayout.LayoutParams).also { params ->
                params.topMargin =
                    if (cl_container.height > scroll_view.height) scroll_view.height else cl_container.height
                iv_bottom_pattern.layoutParams = params

            }

        }

    }

    /**
     * Only logs the back action.
     */
    override fun onBack() {
        UMUtils.onEvent("bill_return")
    }

    override fun getLayoutId() = R.layout.activity_bill_detail

    /**
     * super.finish runs first, then the flag save and the exit animation. bill is the shared
     * instance, so writing public1 updates the copy held in dataManager.bills as well.
     */
    override fun finish() {
        super.finish()
        if (bill.public1 != billFlag) {
            bill.public1 = billFlag
            BillDBHelper2.save(bill)
        }
        TLog.e(
            TAG,
            "bill.public1：${bill.public1}  flag:${billFlag}  localId:${bill.localId}"
        )

        overridePendingTransition(
            R.anim.anim_stay_static,
            R.anim.bill_detail_out
        )
    }

    /**
     * && binds tighter than ||, so the back icon is white and the background visible when bgType
     * is not 2, 3 or 4, or in night mode. For example, bgType 3 in day mode gives a black icon and
     * a hidden background, while bgType 3 at night gives white.
     */
    override fun onLoadSkin() {
        if (SkinManager.skinBean.bgType != 3 &&
            SkinManager.skinBean.bgType != 2 &&
            SkinManager.skinBean.bgType != 4 ||
            SkinManager.isNightMode()
        ) {
            iv_back.drawable.tint(Color.WHITE)
            view_background.invisible(false)
        } else {
            iv_back.drawable.tint(Color.BLACK)
            view_background.invisible(true)
        }
    }

    companion object {
        const val TAG = "BillDetailActivity"

        /**
         * The bill extra only needs a valid localId, because initData replaces it with the shared
         * instance. The enter animation pairs with the exit animation set in finish.
         */
        @JvmStatic
        fun start(
            context: Activity,
            bill: Bill,
            capital: CapitalAccount? = null,
            fromRefundDetail: Boolean = false
        ) {
            val intent = Intent(context, BillDetailActivity::class.java)
            intent.putExtra("bill", bill)
            intent.putExtra("capital", capital)
            intent.putExtra("from_refund_detail", fromRefundDetail)
            context.startActivity(intent)
            context.overridePendingTransition(
                R.anim.bill_detail_in,
                R.anim.anim_stay_static
            )
        }
    }
}
