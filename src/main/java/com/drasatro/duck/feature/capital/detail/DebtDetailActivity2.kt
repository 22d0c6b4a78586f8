/*
 * Shows one debt account, either money borrowed (type 5) or money lent out, with its totals and a
 * filterable list of its records. initData takes the account from the launching intent and swaps
 * in the cached copy when one exists; loadData calls reloadCapital, which fills the header, loads
 * the account's real-time records off the main thread into rawData and then calls processRawData.
 * processRawData filters rawData by the selected tab and book, computes the totals and hands the
 * rows to the adapter. Tab and book changes call only processRawData and reuse rawData, while
 * matching event-bus data broadcasts refresh the account and reload everything.
 */
package com.drasatro.duck.feature.capital.detail

import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.RecyclerView

import com.drasatro.duck.R
import com.drasatro.duck.base.BaseActivity2
import com.drasatro.duck.data.model.Bill
import com.drasatro.duck.data.model.Book
import com.drasatro.duck.data.model.CapitalAccount
import com.drasatro.duck.data.model.CapitalAmountUpdateRecordBean
import com.drasatro.duck.data.model.RTAmountWrapper
import com.drasatro.duck.event.Event
import com.drasatro.duck.feature.adapter.BillRVAdapter
import com.drasatro.duck.feature.bill.edit.BillEditActivity2
import com.drasatro.duck.feature.capital.edit.CapitalEditDebtActivity2
import com.drasatro.duck.feature.common.BillListProvider
import com.drasatro.duck.feature.dialog.dialogs.Book2Dialog
import com.drasatro.duck.feature.skin.SkinManager
import com.drasatro.duck.feature.user.vip.VIPIntroSingleActivity
import com.drasatro.duck.manager.StaticDataManager
import com.drasatro.duck.util.DuckCalcHelper
import com.drasatro.duck.util.PCUtils
import com.drasatro.duck.util.TimeUtils
import com.drasatro.duck.util.UMUtils
import com.drasatro.duck.util.add
import com.drasatro.duck.util.gone
import com.drasatro.duck.util.hex2Color
import com.drasatro.duck.util.invisible
import com.drasatro.duck.util.string
import com.drasatro.duck.util.sub
import com.drasatro.duck.util.tint
import com.drasatro.duck.util.toast
import com.drasatro.duck.util.ext.alpha
import com.drasatro.duck.util.ext.getAmountOffset
import com.drasatro.duck.util.ext.getBookList
import com.drasatro.duck.util.ext.getIcon
import com.drasatro.duck.util.ext.hasFlags
import com.drasatro.duck.util.ext.parseDebt
import com.drasatro.duck.util.ext.setColorTIcon
import com.drasatro.duck.util.ext.withDefault
import com.drasatro.duck.widget.FloatFreezePanel
import com.google.android.material.appbar.AppBarLayout

import kotlin.math.abs

import kotlinx.coroutines.launch

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class DebtDetailActivity2 : BaseActivity2() {

    /**
     * When true, selectBook is left null so every book's records show, and the not-in-total marker
     * can become visible.
     */
    val fromTotal by lazy { intent.getBooleanExtra("from_total", false) }
    lateinit var capital: CapitalAccount
    /**
     * Null means no book filter; only Bill items are checked against it.
     */
    var selectBook: Book? = null
    val dataManager by lazy { StaticDataManager.getInstance() }
    var startDay = 1
    /**
     * Replaced by the icon colour in reloadCapital when the account has an icon.
     */
    var capitalHexColor = "FFC200"
    val eColor by lazy { PCUtils.getEColor() }
    val iColor by lazy { PCUtils.getIColor() }
    val adapter by lazy { BillRVAdapter(mutableListOf(), 6, this) }
    /**
     * Set only in reloadCapital; processRawData returns early until it is initialized.
     */
    lateinit var rawData: List<RTAmountWrapper<*>>
    /**
     * Header row that processRawData hides whenever the built list has any rows.
     */
    lateinit var emptyView: View

    override fun getLayoutId(): Int = R.layout.activity_capital_debt_detail

    override fun initView() {
        findViewById<TextView>(R.id.tv_append).background.tint(SkinManager.bgCard().alpha(0.3f))
        findViewById<TextView>(R.id.tv_repay).background.tint(SkinManager.bgCard().alpha(0.3f))

        // Inflated without a parent because the adapter attaches it as a header.
        emptyView = LayoutInflater.from(this).inflate(R.layout.item_empty_debt, null, false)
        adapter.addHeaderView(emptyView)
        val footer2 = LayoutInflater.from(this).inflate(
            R.layout.item_footer_space_bottom_50,
            findViewById<RecyclerView>(R.id.recycler_view), false
        )
        adapter.addFooterView(footer2)
        findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
        // Outside the total view, the list starts filtered to the current book from
        // StaticDataManager.
        if (!fromTotal) {
            selectBook = dataManager.book
        }

        // The same value 12 is passed to VIPIntroSingleActivity when a frozen account's buttons
        // are tapped.
        findViewById<FloatFreezePanel>(R.id.float_freeze_panel).payFrom = 12

        // The bill-record tab starts selected; processRawData reads the selected state of the
        // update-record tab to choose its filter.
        findViewById<TextView>(R.id.tv_bill_record).isSelected = true
    }

    override fun isRegisterEventBus() = true

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: Event) {
        when (event.type) {
            // Finishes only when the event's data is this exact activity class.
            Event.TYPE_FINISH_ACTIVITY -> if (this::class.java == event.data) finish()
            Event.TYPE_DISPATCH_MAIN_DATA -> if (event.flags.hasFlags(Event.FLAG_DISPATCH_BOOK, Event.FLAG_DISPATCH_BILL, Event.FLAG_DISPATCH_CAPITAL, Event.FLAG_DISPATCH_AMOUNT_RECORD)) {
                // If the account is no longer in the cache, the old copy is kept and still
                // reloaded.
                dataManager.capitalMap[capital.localId]?.let {
                    capital = it
                }
                reloadCapital()
            }
        }
    }

    override fun initData() {
        // Throws if the activity was started without the "capital" extra; start always supplies
        // it.
        capital = intent.getParcelableExtra<CapitalAccount>("capital")!!
        // Prefers the cached instance so the page shows the latest balances, not the copy frozen
        // into the intent.
        dataManager.capitalMap[capital.localId]?.let {
            capital = it
        }
    }

    override fun loadData() {
        reloadCapital()
    }

    override fun initListener() {
        findViewById<TextView>(R.id.tv_append).setOnClickListener {
            clickAppend()
        }

        findViewById<TextView>(R.id.tv_append2).setOnClickListener {
            clickAppend()
        }

        findViewById<TextView>(R.id.tv_repay).setOnClickListener {
            clickRepay()
        }

        findViewById<TextView>(R.id.tv_repay2).setOnClickListener {
            clickRepay()
        }

        findViewById<ImageView>(R.id.iv_setting).setOnClickListener {
            UMUtils.onEvent("account_setting")
            CapitalEditDebtActivity2.start(this, capital.localId)
        }

        // The two record tabs are kept mutually exclusive, and switching only refilters the loaded
        // records.
        findViewById<TextView>(R.id.tv_bill_record).setOnClickListener {
            it.isSelected = true
            findViewById<TextView>(R.id.tv_update_record).isSelected = false
            processRawData()
        }

        findViewById<TextView>(R.id.tv_update_record).setOnClickListener {
            it.isSelected = true
            findViewById<TextView>(R.id.tv_bill_record).isSelected = false
            processRawData()
        }

        findViewById<TextView>(R.id.tv_book).setOnClickListener {
            // The book chosen in the dialog replaces the filter and the list is rebuilt from
            // rawData.
            Book2Dialog.showBindListDialog(this, capital, selectBook) {
                selectBook = it
                processRawData()
            }
        }

        findViewById<AppBarLayout>(R.id.appbar_layout).addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
            // 注意vOff是负数
            val abs = abs(verticalOffset)
            findViewById<Group>(R.id.group_bottom_button).gone(
                abs < findViewById<TextView>(
                    R.id.tv_append
                ).bottom || capital.isFreeze
            )
            // The toolbar title appears only once the large account name has scrolled out of view.
            findViewById<TextView>(R.id.tv_title).invisible(
                abs < findViewById<TextView>(R.id.tv_capital_name).bottom
            )
        })
    }

    fun reloadCapital() {
        // The view updates run in a coroutine so the record query below can suspend on the default
        // dispatcher.
        launch {
            findViewById<TextView>(R.id.tv_title).text = capital.name
            // The marker shows only when opened from the total view and the account is not counted
            // in the total (isInAll != 1).
            findViewById<ImageView>(R.id.iv_ban_capital_not_in_all).gone(
                !fromTotal || capital.isInAll == 1
            )

            findViewById<TextView>(R.id.tv_capital_name).text = capital.name
            findViewById<TextView>(R.id.tv_remark).text = capital.remarks
            findViewById<TextView>(R.id.tv_amount).text = capital.theoryAmount.string()
            // The freeze panel is visible only for frozen accounts.
            findViewById<FloatFreezePanel>(R.id.float_freeze_panel).gone(!capital.isFreeze)

            // Bank accounts leave the generic icon view invisible but keep its space.
            val isBankAccount = capital.bankId > 0
            findViewById<ImageView>(R.id.iv_capital_icon).invisible(isBankAccount)
            // Without an icon, the panel and secondary buttons keep their previous tint.
            capital.getIcon()?.let { icon ->
                capitalHexColor = icon.colorHex
                val capitalColor = icon.colorHex.hex2Color()
                val capitalPanel = findViewById<View>(R.id.panel)
                val panelDrawable = capitalPanel.background
                panelDrawable.tint(capitalColor)
                val imageView = findViewById<ImageView>(R.id.iv_capital_icon)
                imageView.setColorTIcon(icon, SkinManager.textOnBg())

                findViewById<TextView>(R.id.tv_append2).apply {
                    background.tint(capitalColor)
                }
                findViewById<TextView>(R.id.tv_repay2).apply {
                    background.tint(capitalColor)
                }
            }

            // With no parsed debt info, the date views are left as they are; otherwise each date
            // is shown in slash year-month-day form.
            val debt = capital.parseDebt()
            debt?.let {
                findViewById<Group>(R.id.group_repay_date).gone(it.repayDate)
                findViewById<TextView>(R.id.tv_borrow_date).gone(it.borrowDate)

                it.repayDate?.let { repayDate ->
                    findViewById<TextView>(R.id.tv_repay_date).text =
                        TimeUtils.format(repayDate, TimeUtils.getSlashYearMonthDayFormat())
                }

                it.borrowDate?.let { borrowDate ->
                    findViewById<TextView>(R.id.tv_borrow_date).text =
                        TimeUtils.format(borrowDate, TimeUtils.getSlashYearMonthDayFormat())
                }
            }

            // Only type 6 swaps the header and button labels to lending wording; other types keep
            // the layout's text.
            if (capital.type == 6) {//借出
                findViewById<TextView>(R.id.tv_anchor).text = "借出总额"
                findViewById<TextView>(R.id.tv_anchor2).text = "已收款"
                findViewById<TextView>(R.id.tv_append).text = "借出一笔"
                findViewById<TextView>(R.id.tv_append2).text = "借出一笔"
                findViewById<TextView>(R.id.tv_repay).text = "收款"
                findViewById<TextView>(R.id.tv_repay2).text = "收款"
            }

            // Set before the list is rebuilt so rows bind with this account and tag.
            adapter.surplusTag = "借款"
            adapter.capital = capital

            // Assigned before processRawData runs, so its initialization guard passes.
            rawData = withDefault {
                DuckCalcHelper.getRealTimeRecords(capital.localId)
            }
            processRawData()
        }
    }

    fun processRawData() {
        // Tab or book clicks before the first load finishes do nothing.
        if (!this::rawData.isInitialized) return
        launch {
            findViewById<TextView>(R.id.tv_book).text = if (selectBook == null) {
                "全部记录"
            } else {
                "${selectBook?.name}账本"
            }
            val res = mutableListOf<RTAmountWrapper<*>>()
            run filter@{
                rawData.forEach {
                    val item = it.item
                    // 修正记录页只显示账户修正
                    var flag = if (findViewById<TextView>(R.id.tv_update_record).isSelected) {
                        item is CapitalAmountUpdateRecordBean
                    } else {
                        true
                    }

                    // The book filter applies only to bills, so correction records stay visible
                    // for any selected book.
                    if (flag && item is Bill) {
                        // 过滤账本
                        if (selectBook != null && selectBook?.localId != item.accountBookId) {
                            flag = false
                        }
                    }

                    if (flag) res.add(it)
                }
            }

            // Only the filtered rows reach the list; the account id and type are passed along to
            // BillListProvider.addDateItem.
            val list = withDefault { BillListProvider.addDateItem(res, capital.localId, capital.type) }

            val isBorrow = capital.type == 5

            // Totals are summed over all of rawData, so they ignore the tab and book filters.
            val (borrowSum, repaySum, interestSum) = withDefault {
                var borrow = 0.0// 借入
                var repay = 0.0// 还出
                var interest = 0.0
                rawData.forEach {
                    val item = it.item
                    if (item is Bill) {
                        // Example: offset -500 adds 500 to borrow and offset 200 adds 200 to
                        // repay; an offset of 0 adds nothing to borrow.
                        val offset = item.getAmountOffset(capital.localId)
                        if (offset > 0) {
                            repay = repay.add(offset)
                        } else {
                            borrow = borrow.add(kotlin.math.abs(offset))
                        }

                        // 计算利息
                        if (item.childList?.isNotEmpty() == true) {
                            // Interest comes only from the first child bill, counted when its
                            // attribute is 1 on a borrowed account or 2 on a lent account.
                            if (isBorrow && (item.childList!![0] as Bill).attribute == 1
                                || (!isBorrow && (item.childList!![0] as Bill).attribute == 2)
                            ) {
                                interest = interest.add((item.childList!![0] as Bill).amount)
                            }
                        }
                    } else if (item is CapitalAmountUpdateRecordBean) {
                        // On a borrowed account a correction of +100 lowers borrow by 100 and -100
                        // raises it by 100; on a lent account the signed amount is added to repay.
                        if (isBorrow) {
                            if (item.amount > 0) {
                                borrow = borrow.sub(kotlin.math.abs(item.amount))
                            } else {
                                borrow = borrow.add(kotlin.math.abs(item.amount))
                            }
                        } else {
                            repay = repay.add(item.amount)
                        }
                    }
                }

                Triple(borrow, repay, interest)
            }

            // A borrowed account shows borrowed then repaid; a lent account shows repaid then
            // borrowed.
            findViewById<TextView>(R.id.tv_amount_1).text =
                if (isBorrow) borrowSum.string() else repaySum.string()
            findViewById<TextView>(R.id.tv_amount_2).text =
                if (isBorrow) repaySum.string() else borrowSum.string()

            findViewById<TextView>(R.id.tv_divi_anchor).text = if (isBorrow) "利息支出" else "利息收入"

            // A positive interest total shows the interest row, changes the repaid label and makes
            // the ticket panel's height ratio taller (88 instead of 70 against 322.67).
            if (interestSum > 0) {
                findViewById<TextView>(R.id.tv_divi_value).text = interestSum.string()
                findViewById<Group>(R.id.group_divi).gone(false)
                findViewById<TextView>(R.id.tv_anchor2).text =
                    if (capital.type == 5) "实还款" else "实收款"
                (findViewById<View>(R.id.panel_ticket).layoutParams as ConstraintLayout.LayoutParams).apply {
                    dimensionRatio = "h,322.67:88"
                }
            } else {
                findViewById<Group>(R.id.group_divi).gone(true)
                findViewById<TextView>(R.id.tv_anchor2).text =
                    if (capital.type == 5) "已还款" else "已收款"
                (findViewById<View>(R.id.panel_ticket).layoutParams as ConstraintLayout.LayoutParams).apply {
                    dimensionRatio = "h,322.67:70"
                }
            }

            emptyView.gone(list.size > 0)
            adapter.setNewInstance(list)
        }
    }

    /**
     * Frozen accounts open the VIP intro instead of the editor.
     */
    fun clickAppend() {
        if (capital.isFreeze) {
            VIPIntroSingleActivity.start(this, 12)
        } else {
            // 当前资金账户是否关联了账本
            if (capital.getBookList().isNotEmpty()) {
                UMUtils.onEvent("account_debt_add")
                BillEditActivity2.start(
                    this,
                    capitalId = capital.localId,
                    type = if (capital.type == 5) BillEditActivity2.TYPE_BORROW_IN else BillEditActivity2.TYPE_LEND_OUT
                )
            } else {
                toast { "请先关联账本再记账哦" }
            }
        }
    }

    fun clickRepay() {
        if (capital.isFreeze) {
            VIPIntroSingleActivity.start(this, 12)
        } else {
            if (capital.getBookList().isNotEmpty()) {
                // Prefills the open balance, for example theoryAmount -800 on a borrowed account
                // gives 800 and 300 on a lent account gives 300; a balance of the other sign gives
                // 0.
                val defaultAmount = if (capital.type == 5) {
                    if (capital.theoryAmount < 0) kotlin.math.abs(capital.theoryAmount) else 0.0
                } else {
                    if (capital.theoryAmount > 0) capital.theoryAmount else 0.0
                }
                UMUtils.onEvent("account_debt_return")
                BillEditActivity2.start(
                    this,
                    capitalId = capital.localId,
                    type = if (capital.type == 5) BillEditActivity2.TYPE_BORROW_OUT else BillEditActivity2.TYPE_LEND_IN,
                    initAmount = defaultAmount
                )
            } else {
                toast { "请先关联账本再记账哦" }
            }
        }
    }

    companion object {
        @JvmStatic
        fun start(context: Activity, capital: CapitalAccount, fromTotal: Boolean = false) {
            val intent = Intent(context, DebtDetailActivity2::class.java)
            intent.putExtra("capital", capital)
            intent.putExtra("from_total", fromTotal)
            context.startActivity(intent)
        }
    }
}
