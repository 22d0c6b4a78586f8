/*
 * Shows one budget's report screen for the current book, with category rows in a list and a
 * summary panel above them. loadData reads the book and its budget, works out which cycle index to
 * show, and calls refresh. refresh hands the budget, book and index to
 * Budget2DataHelper.getBudgetReportData, which reports back through a series of callbacks. Each
 * callback fills part of the panel, and the last one lays the panel out from flags set by the
 * earlier ones. An UpdateBudgetEvent reloads the budget and refreshes again, and onDestroy
 * interrupts the report thread.
 */
package com.drasatro.duck.feature.budget.category

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.Space
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.drasatro.duck.R
import com.drasatro.duck.base.BaseActivity2
import com.drasatro.duck.data.model.Book
import com.drasatro.duck.data.model.Budget2
import com.drasatro.duck.event.UpdateBudgetEvent
import com.drasatro.duck.feature.bill.BillList2Activity
import com.drasatro.duck.helper.Budget2DataHelper
import com.drasatro.duck.manager.StaticDataManager
import com.drasatro.duck.manager.SyncManager2
import com.drasatro.duck.util.TLog
import com.drasatro.duck.util.string
import com.drasatro.duck.util.sub
import com.drasatro.duck.util.toast
import com.drasatro.duck.util.UMUtils
import com.drasatro.duck.widget.CircleProgress
import com.drasatro.duck.widget.LineProgress

import kotlin.math.abs

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 分类预算详情
 */
class CategoryBudgetDetailActivity : BaseActivity2() {
    /**
     * start opens the screen without extras, so the book and budget always come from
     * StaticDataManager and Budget2DataHelper rather than from the caller.
     */
    companion object {
        const val TAG = "CategoryBudgetDetailActivity"

        @JvmStatic
        fun start(context: Context) {
            val starter = Intent(context, CategoryBudgetDetailActivity::class.java)
            context.startActivity(starter)
        }
    }

    val dataManager = StaticDataManager.getInstance()
    /**
     * Assigned in loadData; onEvent and refresh read it, so neither may run before loadData.
     */
    lateinit var book: Book
    /**
     * May be null; refresh falls back to the default slogan and still passes the null on to the
     * report helper.
     */
    var budget: Budget2? = null
    val adapter by lazy {
        CategoryGroupReportRVAdapter()
    }
    /**
     * Cycle index being displayed; it is passed to the report helper and to the edit screen.
     */
    var index = 0
    /**
     * Cycle index that getIndex returns for the budget and the book's start day; remaining days
     * are shown only while index equals it.
     */
    var curIndex = 0
    /**
     * Kept so onDestroy can interrupt the report work still running when the screen closes.
     */
    var budgetReportDataThread: Thread? = null
    /**
     * Period received from the report callback; item clicks open the bill list only once this is
     * set.
     */
    var dateSpan: Array<String>? = null

    // views
    lateinit var tvSlogan: TextView
    lateinit var recyclerView: RecyclerView
    lateinit var tvAllBudgetAmount: TextView
    /**
     * Its tag holds the carry-over amount, which the click toast reads back.
     */
    lateinit var ivCarryOverAmount: ImageView// 可结转数额
    lateinit var tvRemindAmount: TextView
    lateinit var tvAlreadyExpenseAmount: TextView
    lateinit var tvRemindAnchor: TextView
    lateinit var tvRemind: TextView
    lateinit var tvCanPayAnchor: TextView
    lateinit var tvCanPay: TextView
    lateinit var tvRemindAveAnchor: TextView
    lateinit var tvRemindAve: TextView
    lateinit var progressRemind: LineProgress
    lateinit var progressCanPay: LineProgress
    lateinit var groupRemindDate: Group
    lateinit var tvCanPay2: TextView
    lateinit var tvCanPay2Anchor1: TextView
    lateinit var tvCanPay2Anchor2: TextView
    lateinit var tvOverspendAmount3: TextView
    lateinit var llLastHint: View
    lateinit var tvDate: TextView
    lateinit var tvDateSpan: TextView
    lateinit var progressAmount: CircleProgress
    lateinit var ivArrowLeft: ImageView
    lateinit var ivArrowRight: ImageView
    lateinit var tvRemindAmountAnchor: TextView
    lateinit var llOverspend: View
    lateinit var tvOverspendCount: TextView
    lateinit var tvOverspendAmount: TextView
    lateinit var spacePanelPart5: Space

    override fun getLayoutId(): Int {
        return R.layout.activity_category_budget_detail
    }

    override fun isRegisterEventBus(): Boolean {
        return true
    }

    /**
     * Only the budget is reloaded here; curIndex and index keep the values that loadData set.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: UpdateBudgetEvent) {
        val bookSid = book.localId
        budget = Budget2DataHelper.getBudgeting(bookSid)
        refresh()
    }

    /**
     * Every lateinit view is bound here, so this must run before loadData, refresh or initListener
     * touch them.
     */
    override fun initView() {
        tvSlogan = findViewById(R.id.tv_slogan)
        recyclerView = findViewById(R.id.recycler_view)
        tvAllBudgetAmount = findViewById(R.id.tv_budget_amount)
        ivCarryOverAmount = findViewById(R.id.iv_budget_amount_hint)
        tvRemindAmount = findViewById(R.id.tv_remind_amount)
        tvAlreadyExpenseAmount = findViewById(R.id.tv_already_amount)
        tvRemindAnchor = findViewById(R.id.tv_remind_anchor)
        tvRemind = findViewById(R.id.tv_remind)
        tvCanPayAnchor = findViewById(R.id.tv_can_pay_anchor)
        tvCanPay = findViewById(R.id.tv_can_pay)
        tvRemindAveAnchor = findViewById(R.id.tv_remind_ave_anchor)
        tvRemindAve = findViewById(R.id.tv_remind_ave)
        progressRemind = findViewById(R.id.view_progress_remind)
        progressCanPay = findViewById(R.id.view_progress_can_pay)
        llLastHint = findViewById(R.id.ll_last_hint)
        groupRemindDate = findViewById(R.id.group_remind_data)
        tvCanPay2 = findViewById(R.id.tv_can_pay_2)
        tvCanPay2Anchor1 = findViewById(R.id.tv_can_pay_2_anchor1)
        tvCanPay2Anchor2 = findViewById(R.id.tv_can_pay_2_anchor2)
        tvOverspendAmount3 = findViewById(R.id.tv_overspend_amount3)
        tvDate = findViewById(R.id.tv_date)
        tvDateSpan = findViewById(R.id.tv_date_span)
        progressAmount = findViewById(R.id.view_progress_amount)
        ivArrowLeft = findViewById(R.id.iv_arrow_left)
        ivArrowRight = findViewById(R.id.iv_arrow_right)
        tvRemindAmountAnchor = findViewById(R.id.tv_remind_amount_anchor)
        llOverspend = findViewById(R.id.ll_group_overspend)
        tvOverspendCount = findViewById(R.id.tv_overspend_count)
        tvOverspendAmount = findViewById(R.id.tv_overspend_amount)
        spacePanelPart5 = findViewById(R.id.space_panel_part5)
        // Both colour maps have a single stop at 1.0f, so the remaining bar is drawn in one flat
        // colour over one flat track.
        progressRemind.setProgressColors(hashMapOf(1.0f to Color.parseColor("#85A1FF")))
        progressRemind.setBackgroundColors(hashMapOf(1.0f to Color.parseColor("#E0E8FF")))

        UMUtils.onEvent("budget_report", UMUtils.getBudgetType(false))
    }

    /**
     * The !! throws if no book is selected. The adapter is attached before refresh so that the
     * list callback has somewhere to put its rows.
     */
    override fun loadData() {
        // 获得当前账本
        book = dataManager.book!!
        recyclerView.adapter = adapter
        val bookSid = book.localId
        budget = Budget2DataHelper.getBudgeting(bookSid)
        curIndex = Budget2DataHelper.getIndex(budget, book.startDay)
        // The view starts on the current cycle, which makes the remaining-days condition in
        // refresh true whenever the cycle type is not 0.
        index = curIndex
        refresh()
    }

    fun refresh() {
        val cycleType = budget?.c?.t
        // 是否要显示还有几天结算
        var shouldShowRemainDay = cycleType != 0 && curIndex == index
        // 本周期是否要显示提醒
        var shouldShowSlogan = false
        // 是否要显示超支提示
        var shouldShowOverspend = false

        // A null budget or an empty summary both fall back to the fixed slogan.
        val summary = budget?.s ?: ""
        tvSlogan.text = if (TextUtils.isEmpty(summary)) {
            "再吃土就剁手"
        } else {
            summary
        }
        // The callbacks below run in this order of parameters: list rows, overspend, title dates,
        // amounts, progress, remaining count, spendable amounts, period, and finally layout.
        budgetReportDataThread = Budget2DataHelper.getBudgetReportData(budget, book, index, false, { listData ->
            adapter.setNewInstance(listData.toMutableList())
        }, { overspend ->
            if (overspend != null && overspend.first > 0) {
                shouldShowOverspend = true
                tvOverspendCount.text = "${overspend.first}个分类预算"
                tvOverspendAmount.text = string(abs(overspend.second))
            }
        }, { titleDateRange ->
            tvDate.text = titleDateRange.first
            tvDateSpan.text = titleDateRange.second
            // 日、月替换文字
            when (titleDateRange.third) {
                1 -> {
                    tvRemindAnchor.text = "剩余天数"
                    tvCanPayAnchor.text = "今日还能消费"
                    tvRemindAveAnchor.text = "剩余日均可消费"
                    tvCanPay2Anchor1.text = "今天还能消费"
                }
                2 -> {
                    tvRemindAnchor.text = "剩余月数"
                    tvCanPayAnchor.text = "本月还能消费"
                    tvRemindAveAnchor.text = "剩余月均可消费"
                    tvCanPay2Anchor1.text = "本月还能消费"
                }
            }
        }, { dataLeft ->
            tvAllBudgetAmount.text = string(dataLeft.first)
            tvAlreadyExpenseAmount.text = string(dataLeft.third)
            ivCarryOverAmount.tag = dataLeft.second
            ivCarryOverAmount.visibility = if (dataLeft.second > 0) View.VISIBLE else View.GONE
            // Remaining is the total minus the spent amount. For example, a total of 1000 with
            // 1200 spent gives -200, which takes the overspend branch and shows 200 in red.
            val remind = sub(dataLeft.first, dataLeft.third)
            if (remind < 0) {
                progressAmount.setOverspend(true)
                // Cycle types other than 1 and 2 leave the overspent suffix unchanged.
                when (cycleType) {
                    1 -> {
                        tvCanPay2Anchor2.text = "，今日预算已超支"
                    }
                    2 -> {
                        tvCanPay2Anchor2.text = "，本月预算已超支"
                    }
                }
                tvRemindAmountAnchor.text = "超支"
                tvRemindAmount.setTextColor(ContextCompat.getColor(this, R.color.red_FF8266))
                tvOverspendAmount3.visibility = View.VISIBLE
                tvOverspendAmount3.text = string(abs(remind))
                tvRemindAmount.text = string(abs(remind))
            } else {
                tvRemindAmountAnchor.text = "剩余"
                tvRemindAmount.setTextColor(ContextCompat.getColor(this, R.color.black_333333))
                progressAmount.setOverspend(false)
                tvOverspendAmount3.visibility = View.GONE
                // Every type other than 1, including null, gets the monthly wording.
                tvCanPay2Anchor2.text = if (cycleType == 1) {
                    "，最后一天要加油啦！"
                } else {
                    "，最后一个月要加油啦！"
                }
                tvRemindAmount.text = string(remind)
            }
        }, { progressData ->
            progressAmount.setPresent(progressData.first.toFloat())
            // When the second value is null, the remaining bar keeps its previous value.
            progressData.second?.let {
                progressRemind.setPresent(it.toFloat())
            }
            progressCanPay.setPresent(progressData.third.toFloat())
        }, { remindCount ->
            tvRemind.text = remindCount.first.toString()
            TLog.e(TAG, "剩余数量：${remindCount.first}")
            // A remaining count of 0 turns on the final-period hint in the layout callback.
            if (remindCount.first == 0) {
                shouldShowSlogan = true
            }
        }, { left ->
            tvCanPay2.text = string(left.first)
            tvCanPay.text = string(left.first)
            tvRemindAve.text = string(left.second)
        }, { period -> dateSpan = period }, {
            // All three blocks are hidden first, so each refresh starts clean and only the chosen
            // combination becomes visible. The flags only reflect the other callbacks if those ran
            // before this one.
            groupRemindDate.visibility = View.GONE
            llLastHint.visibility = View.GONE
            llOverspend.visibility = View.GONE
            val shouldShowRemainDayParams: ConstraintLayout.LayoutParams = groupRemindDate.layoutParams as ConstraintLayout.LayoutParams
            val shouldShowSloganParams: ConstraintLayout.LayoutParams = llLastHint.layoutParams as ConstraintLayout.LayoutParams
            val shouldShowOverspendParams: ConstraintLayout.LayoutParams = llOverspend.layoutParams as ConstraintLayout.LayoutParams
            val part5Params = spacePanelPart5.layoutParams as ConstraintLayout.LayoutParams
            // Only two pairings show two blocks. Slogan takes priority over remaining days: with
            // slogan and remaining days both true but no overspend, only the slogan shows. With
            // nothing true, the panel shrinks to its shortest ratio.
            if (shouldShowSlogan && shouldShowOverspend) {
                llLastHint.visibility = View.VISIBLE
                llOverspend.visibility = View.VISIBLE
                part5Params.dimensionRatio = "h,322.67:123"
                shouldShowOverspendParams.verticalBias = 0.3433f
                shouldShowSloganParams.verticalBias = 0.610f
            } else if (shouldShowRemainDay && shouldShowOverspend) {
                groupRemindDate.visibility = View.VISIBLE
                llOverspend.visibility = View.VISIBLE
                part5Params.dimensionRatio = "h,322.67:135.33"
                shouldShowRemainDayParams.verticalBias = 0f
                shouldShowOverspendParams.verticalBias = 0.8115f
            } else {
                when {
                    shouldShowSlogan -> {
                        llLastHint.visibility = View.VISIBLE
                        part5Params.dimensionRatio = "h,322.67:104.67"
                    }
                    shouldShowRemainDay -> {
                        groupRemindDate.visibility = View.VISIBLE
                        part5Params.dimensionRatio = "h,322.67:103.67"
                    }
                    shouldShowOverspend -> {
                        llOverspend.visibility = View.VISIBLE
                        part5Params.dimensionRatio = "h,322.67:104.67"
                    }
                    else -> {
                        part5Params.dimensionRatio = "h,322.67:41"
                    }
                }
            }
            // The params objects were edited in place, and setting them back makes each view
            // request a new layout with the new ratio and biases.
            groupRemindDate.layoutParams = shouldShowRemainDayParams
            llLastHint.layoutParams = shouldShowSloganParams
            llOverspend.layoutParams = shouldShowOverspendParams
            spacePanelPart5.layoutParams = part5Params
        })
    }

    override fun initListener() {
        // Child clicks are enabled only for the carry-over icon inside each row; the toast reads
        // that row's carry-over amount from item.second.second.
        adapter.addChildClickViewIds(R.id.iv_budget_amount_hint)
        adapter.setOnItemChildClickListener { _, view, position ->
            val item = adapter.getItem(position)
            when (view.id) {
                R.id.iv_budget_amount_hint -> {
                    toast("已结转剩余预算${string(item.second.second)}")
                }
            }
        }
        // The displayed index is passed on, so the edit screen opens on the same cycle.
        findViewById<View>(R.id.iv_setting_kt).setOnClickListener {
            UMUtils.onEvent("budget_report_setting", UMUtils.getBudgetType(false))
            CategoryBudgetEditActivity.start(this, index)
        }
        ivCarryOverAmount.setOnClickListener { v ->
            toast("已结转剩余预算${(v.tag as Double?)?.let { string(it) }}")
        }
        adapter.setOnItemClickListener { _, _, position ->
            // 进入类别账单
            val item = adapter.getItem(position)
            // Rows with an empty third list, or any click before the period has arrived, do
            // nothing.
            if (item.third.isNotEmpty()) {
                this.dateSpan?.let {
                    TLog.e("logcat", "item.first.first.l：" + item.first.first.l)
                    val label = item.first.first.l
                    val name = item.first.first.n
                    BillList2Activity.start(
                        this,
                        8,
                        dateSpan = it,
                        categoryIds = label,
                        attr = 1,
                        title = name
                    )
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Sync is started as the screen closes, and then the pending report thread is interrupted
        // and released.
        SyncManager2.start(false)
        budgetReportDataThread?.interrupt()
        budgetReportDataThread = null
    }
}
