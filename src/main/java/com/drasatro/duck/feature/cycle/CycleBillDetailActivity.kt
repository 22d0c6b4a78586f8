/*
 * Shows one recurring bill, handed in through the intent, as a read-only detail screen with its
 * header, amounts, accounts, schedule and book, plus edit and delete actions. start() puts the
 * bill into the intent and plays the enter animation; onCreateBefore reads it back into `bill`,
 * and loadData draws every section from that field. A TYPE_REFRESH_CYCLE event replaces `bill` and
 * runs loadData again, so a redraw has to reset whatever the previous bill turned on. Deleting
 * goes to the server first, then posts the refresh event and closes without the exit animation
 * that the finish override adds.
 */
package com.drasatro.duck.feature.cycle

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout

import com.drasatro.duck.R
import com.drasatro.duck.base.BaseActivity2
import com.drasatro.duck.data.model.Book
import com.drasatro.duck.data.model.CapitalAccount
import com.drasatro.duck.data.model.Category
import com.drasatro.duck.data.model.CycleBill
import com.drasatro.duck.data.model.TIcon
import com.drasatro.duck.event.Event
import com.drasatro.duck.feature.common.PreviewImageActivity
import com.drasatro.duck.feature.dialog.dialogs.AppDialog
import com.drasatro.duck.feature.skin.SkinManager
import com.drasatro.duck.helper.CycleCalcHelper
import com.drasatro.duck.manager.HttpCycleBill
import com.drasatro.duck.manager.StaticDataManager
import com.drasatro.duck.util.BarUtils
import com.drasatro.duck.util.TimeUtils
import com.drasatro.duck.util.UMUtils
import com.drasatro.duck.util.add
import com.drasatro.duck.util.getDp
import com.drasatro.duck.util.gone
import com.drasatro.duck.util.hex2Color
import com.drasatro.duck.util.idIdentifier
import com.drasatro.duck.util.invisible
import com.drasatro.duck.util.local
import com.drasatro.duck.util.string
import com.drasatro.duck.util.tint
import com.drasatro.duck.util.ext.MMKVUtil
import com.drasatro.duck.util.ext.toast
import com.drasatro.duck.util.ext.post
import com.drasatro.duck.util.ext.getIcon
import com.drasatro.duck.util.ext.getTransferColor
import com.drasatro.duck.util.ext.getTransferStr
import com.drasatro.duck.util.ext.isOpenCapital
import com.drasatro.duck.util.ext.isOpenSecondary
import com.drasatro.duck.util.ext.setColorTIcon
import com.drasatro.duck.util.ext.setOnFastClickListener

import java.text.SimpleDateFormat

import kotlinx.android.synthetic.main.activity_bill_detail.*
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CycleBillDetailActivity : BaseActivity2() {
    /**
     * Source of the lookup maps (categoryMap, capitalMap, bookMap). loadData resolves the bill's
     * ids through them, and an id with no entry leaves that section hidden or marked as deleted.
     */
    val dataManager = StaticDataManager.getInstance()

    var isCycleBill = false
    /**
     * Set in onCreateBefore before any view work and replaced by onEvent. Reading it before
     * onCreateBefore throws UninitializedPropertyAccessException.
     */
    lateinit var bill: CycleBill
    override fun getLayoutId(): Int {
        return R.layout.activity_bill_detail
    }

    override fun isRegisterEventBus(): Boolean {
        return true
    }

    override fun onCreateBefore() {
        BarUtils.setStatusBarLightMode(this, false)
        // The extra must be a CycleBill under the key "bill", as start() writes it. A missing
        // extra is null, and the non-null cast then throws, so the screen cannot open.
        bill = intent.getSerializableExtra("bill") as CycleBill
    }

    /**
     * Tints the ticket edges and the action icons from the current skin. This runs once, apart
     * from the per-bill colors that loadData applies.
     */
    override fun initView() {
        view_1.background.tint(SkinManager.billTicketOutLet())
        view_2.background.tint(SkinManager.billTicketInLet())
        iv_refund.drawable.tint(SkinManager.textLevel4())
        iv_update.drawable.tint(SkinManager.textLevel4())
        iv_delete.drawable.tint(SkinManager.textLevel4())
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: Event) {
        // TYPE_REFRESH_CYCLE carries a CycleBill. The screen swaps in that bill and redraws. The delete
        // handler below posts the same type with the deleted bill.
        if (event.type == Event.TYPE_REFRESH_CYCLE) {
            // The event data has to be a CycleBill, or this cast throws on the main thread.
            bill = event.data as CycleBill
            loadData()
        }
    }

    /**
     * Hides the optional sections first, because a second call after an event would otherwise keep
     * rows from the previous bill. Each branch below turns back on only what the current bill
     * fills.
     */
    override fun loadData() {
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
        ll_book.gone(true)
        rv_tags.gone(true)
        line3.gone(true)
        ll_exclude_budget.gone(true)
        ll_refundable.gone(true)
        val images = arrayOf<ImageView>(
            iv_image_1,
            iv_image_2,
            iv_image_3
        )
        iv_image_1.gone(true)
        iv_image_2.gone(true)
        iv_image_3.gone(true)
        // Attributes 1 and 2 draw a category header, and 3 draws the transfer header. Any other
        // value leaves the header as the layout or the previous draw left it.
        when (bill.attribute) {
            1, 2 -> {
                // When the bill's category has a localParentId it is a sub-category. For example,
                // category C with parent P gives child = C and parent = P. A category without a
                // parent stays as the parent with no child.
                var parent =
                    dataManager.categoryMap[bill.categoryId]
                var child: Category? = null
                if (parent != null) {
                    if (parent.localParentId.isNullOrEmpty()) {
                        child = null
                    } else {
                        child = parent
                        parent =
                            dataManager.categoryMap[parent.localParentId]
                    }
                }
                // If either lookup fails, parent is null and the header keeps its previous colors
                // and name.
                if (parent != null) {
                    val color = hex2Color(parent.colorHex)
                    view_background.background.tint(
                        color
                    )
                    category_view.setCategory(parent)
                    tv_category_name.setTextColor(color)
                    tv_category_name.text = parent.name
                    // Puts 0F in front of the category hex, so the panel gets the category color
                    // at low alpha when the value is read as AARRGGBB.
                    cycle_panel.background.tint(hex2Color("0F" + parent.colorHex))
                    // Resolves border_cycle_1 through border_cycle_7 by name at run time. Each of
                    // these ids must exist in the layout, or findViewById yields null and the tint
                    // call throws.
                    for (i in 1..7) {
                        val view =
                            findViewById<View>("border_cycle_$i".idIdentifier())
                        view.background.tint(color)
                    }
                }
                // The sub-category row appears only when secondary categories are enabled and the
                // category resolved to a child.
                if (isOpenSecondary() && child != null) {
                    ll_child_category.gone(false)
                    category_child_view.style = 2
                    category_child_view.setCategory(child, true)
                    tv_child_name.text = child.name
                }
            }
            3 -> {
                // Transfers use fixed style 1 for the icon, label and color instead of a category
                // lookup.
                category_view.transferType = 1
                tv_category_name.text = getTransferStr(1)
                val color = getTransferColor(1)
                view_background.background.tint(color)
                tv_category_name.setTextColor(color)
                for (i in 1..7) {
                    val view =
                        findViewById<View>("border_cycle_$i".idIdentifier())
                    view.background.tint(color)
                }
            }
        }
        // 服务费或优惠
        group_child_bill.gone(bill.serviceFee == 0.0 && bill.serviceDiscount == 0.0)
        child_bill_panel.gone(bill.serviceFee == 0.0 && bill.serviceDiscount == 0.0)
        (child_bill_panel.layoutParams as ConstraintLayout.LayoutParams).dimensionRatio =
            "h,274.67:60.67"

        // 备注
        tv_remark.gone(bill.remarks.isNullOrEmpty())
        // The text is assigned even when the view is hidden. A null remark simply clears it.
        tv_remark.text = bill.remarks
        // 图片
        view_image_height.gone(true)
        images[0].gone(true)
        images[1].gone(true)
        images[2].gone(true)
        // 分割线
        line2.gone(bill.remarks.isNullOrEmpty())

        when (bill.attribute) {
            1, 2 -> {
                // Attribute 1 shows a minus sign and 2 shows a plus sign. The amount is appended
                // after the sign.
                tv_amount.text = if (bill.attribute ==
                    1
                ) "-" else "+"
                tv_amount.append(string(bill.amount))
                // 账户
                if (isOpenCapital()) {
                    val capital: CapitalAccount? = dataManager.capitalMap[bill.capitalAccountId]
                    ll_capital.gone(capital)
                    // Accounts linked to a bank (bankId > 0) get a 5dp inset on all four sides for
                    // the icon, and others get none. The same rule applies to both transfer
                    // accounts below.
                    if (capital != null) {
                        tv_capital_name.text = capital.name
                        // 银行
                        iv_capital.setPadding(
                            if (capital.bankId > 0) getDp(5) else 0,
                            if (capital.bankId > 0) getDp(5) else 0,
                            if (capital.bankId >
                                0
                            ) getDp(5) else 0,
                            if (capital.bankId > 0) getDp(5) else 0
                        )
                        // Text and icon take the icon's color. Without an icon, the name keeps its
                        // current color.
                        val icon: TIcon? = getIcon(capital)
                        if (icon != null) {
                            val color: Int = hex2Color(icon.colorHex)
                            tv_capital_name.setTextColor(color)
                            iv_capital.setColorTIcon(icon, color)
                        }
                    }
                }
            }
            // Transfer account rows are filled only when capital accounts are enabled. Otherwise
            // they stay hidden from the reset above.
            3 ->
                if (isOpenCapital()) {
                    // 转账
                    ll_transfer_from.gone(false)
                    ll_transfer_to.gone(false)
                    val from: CapitalAccount? = dataManager.capitalMap[bill.transferFrom]
                    val to: CapitalAccount? = dataManager.capitalMap[bill.transferTo]
                    iv_transfer_from.gone(from)
                    iv_transfer_to.gone(to)
                    if (from == null) {
                        // An account id missing from capitalMap shows the deleted-account label in
                        // place of a name.
                        tv_transfer_from.text = "[已删除]"
                    } else {
                        // 银行
                        iv_transfer_from.setPadding(
                            if (from.bankId > 0) getDp(5) else 0,
                            if (from.bankId > 0) getDp(5) else 0,
                            if (from.bankId > 0) getDp(5) else 0,
                            if (from.bankId > 0) getDp(5) else 0
                        )
                        tv_transfer_from.text = from.name
                        val icon: TIcon? = getIcon(from)
                        if (icon != null) {
                            val color: Int = hex2Color(icon.colorHex)
                            tv_transfer_from.setTextColor(color)
                            iv_transfer_from.setColorTIcon(icon, color)
                        }
                    }
                    if (to == null) {
                        tv_transfer_to.text = "[已删除]"
                    } else {
                        // 银行
                        iv_transfer_to.setPadding(
                            if (to.bankId > 0) getDp(5) else 0,
                            if (to.bankId > 0) getDp(5) else 0,
                            if (to.bankId > 0) getDp(5) else 0,
                            if (to.bankId > 0) getDp(5) else 0
                        )
                        tv_transfer_to.text = to.name
                        val icon: TIcon? = getIcon(to)
                        if (icon != null) {
                            val color: Int = hex2Color(icon.colorHex)
                            tv_transfer_to.setTextColor(color)
                            iv_transfer_to.setColorTIcon(icon, color)
                        }
                    }
                    if (bill.serviceFee > 0) {
                        tv_child_bill_anchor1.text = "手续费"
                        tv_child_amount1.text = "-" + string(bill.serviceFee)
                        tv_child_amount2.text = string(bill.amount)
                        tv_amount.text = string(
                            add(
                                bill.amount,
                                bill.serviceFee
                            )
                        )
                    } else {
                        tv_child_bill_anchor1.text = "优惠"
                        tv_child_amount1.text = "+" + string(bill.serviceDiscount)
                        tv_child_amount2.text = string(
                            add(
                                bill.amount,
                                bill.serviceDiscount
                            )
                        )
                        tv_amount.text = string(bill.amount)
                    }
                }
        }
        // 日期区域
        ll_date.gone(true)
        ll_cycle.gone(false)
        group_cycle.gone(false)
        // The repeat description comes entirely from CycleCalcHelper, based on the bill.
        tv_repeat_cycle.text = CycleCalcHelper.getCycleString(bill)
        // The "pc_precise_time" preference, true by default, picks a date-and-time format over a
        // date-only one. It applies to both the start and end dates.
        val sdf: SimpleDateFormat =
            if (MMKVUtil.get("pc_precise_time", true)) TimeUtils.getSlashYearMonthDayTimeFormat() else TimeUtils.getSlashYearMonthDayFormat()
        tv_start_day.text = TimeUtils.format(bill.startDate.local(), sdf)
        val end = bill.endDate
        // A null or empty endDate means the cycle has no end, so the fixed label is shown instead
        // of a date.
        tv_end_day.text = if (end.isNullOrEmpty()) "永不结束" else TimeUtils.format(end.local(), sdf)
        // 账本
        val book: Book? = dataManager.bookMap[bill.accountBookId]
        if (book != null) {
            ll_book.gone(false)
            tv_book.text = book.name
        }
    }

    /**
     * Opens the preview for this bill's localId at image index i, which is 0 to 2 for the three
     * thumbnails.
     */
    fun clickImage(i: Int) {
        PreviewImageActivity.start(this, bill.localId, i)
    }

    override fun initListener() {
        iv_image_1.setOnClickListener { clickImage(0) }
        iv_image_2.setOnClickListener { clickImage(1) }
        iv_image_3.setOnClickListener { clickImage(2) }

        // Passes the current bill, so edits start from whatever onEvent last loaded.
        iv_update.setOnFastClickListener {
            CycleBillEditActivity.start(this, bill)
        }

        // Deletion starts only after the confirmation dialog's positive button.
        iv_delete.setOnFastClickListener {
            AppDialog.showMessageDialog(
                this,
                80,
                "删除周期账单", "确认删除吗，已自动生成的账单不会受到影响",
                "删除"
            ) {
                launch {
                    try {
                        // The loading dialog opens inside try, so a failure reaches the catch,
                        // which dismisses it.
                        showLoadingDialog("删除中")
                        // Any exception here skips the event and the close. The user sees a toast
                        // and the screen stays open.
                        HttpCycleBill.deleteCycleBill(bill)
                        UMUtils.onEvent("cycle_bill_delete")
                        dismissLoadingDialog()
                        // Posted only after the server delete succeeds, so listeners of this type can
                        // drop or refresh this bill.
                        Event(
                            Event.TYPE_REFRESH_CYCLE,
                            data = bill
                        ).post()
                        // closes without the detail exit animation
                        super.finish()
                        // Calling super.finish bypasses this class's finish override. The 0, 0
                        // transition therefore replaces the exit animation instead of following
                        // it.
                        overridePendingTransition(0, 0)
                    } catch (e: Exception) {
                        dismissLoadingDialog()
                        e.toast()
                    }
                }
            }
        }
        // Sets the bottom pattern's top margin to the smaller of the content height and the scroll
        // view height. For example, content of 1500 and a viewport of 1200 gives 1200, while
        // content of 800 gives 800.
        cl_container.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
            val params = iv_bottom_pattern.layoutParams as ConstraintLayout.LayoutParams
            params.topMargin = if (cl_container.height > scroll_view.height) scroll_view.height else cl_container.height
            iv_bottom_pattern.layoutParams = params
        }
    }

    /**
     * Every normal close, such as back, gets the slide-out animation that pairs with start().
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.anim_stay_static, R.anim.bill_detail_out)
    }

    /**
     * Skin background types 2, 3 and 4 depend on night mode: at night the back icon is white and
     * the background is shown, by day it is black and the background is hidden. All other types
     * use a white icon with the background shown.
     */
    override fun onLoadSkin() {
        if (SkinManager.skinBean.bgType == 3 ||
            SkinManager.skinBean.bgType == 2 ||
            SkinManager.skinBean.bgType == 4
        ) {
            if (SkinManager.isNightMode()) {
                iv_back.drawable.tint(Color.WHITE)
                view_background.invisible(false)
            } else {
                iv_back.drawable.tint(Color.BLACK)
                view_background.invisible(true)
            }
        } else {
            iv_back.drawable.tint(Color.WHITE)
            view_background.invisible(false)
        }
    }

    companion object {
        @JvmStatic
        fun start(
            context: Activity,
            bill: CycleBill
        ) {
            // Stores the bill as a serializable extra under "bill", the key onCreateBefore reads.
            // The calling activity then plays the enter animation while staying static itself.
            val intent = Intent(context, CycleBillDetailActivity::class.java)
            intent.putExtra("bill", bill)
            context.startActivity(intent)
            context.overridePendingTransition(R.anim.bill_detail_in, R.anim.anim_stay_static)
        }
    }
}
