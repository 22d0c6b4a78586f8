/*
 * Shows a report for one book's budget over one period, chosen by an index into per-period data
 * that BudgetDataManager already holds in maps keyed by the book's local id. initView loads the
 * book, the budget, the current period index and the requested index, and builds the header and
 * footer views. process reads that period's date span, bills, excluded bills and amounts, fills
 * the header, and then calls reloadList. reloadList moves the shared header and footer views onto
 * whichever ranking adapter is in use. Arrow clicks and event-bus events change the index or the
 * budget and run process again.
 */
package com.drasatro.duck.feature.budget2

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.drasatro.duck.R
import com.drasatro.duck.base.BaseActivity2
import com.drasatro.duck.data.model.Bill
import com.drasatro.duck.data.model.Book
import com.drasatro.duck.data.model.BudgetBean
import com.drasatro.duck.event.Event
import com.drasatro.duck.feature.bill.BillDetailActivity
import com.drasatro.duck.feature.bill.BillList2Activity
import com.drasatro.duck.feature.budget.RankingAmountRVAdapter2
import com.drasatro.duck.feature.budget.RankingFreqRVAdapter
import com.drasatro.duck.feature.budget2.report.BudgetShareActivity
import com.drasatro.duck.feature.skin.SkinManager
import com.drasatro.duck.helper.db.BookDBHelper2
import com.drasatro.duck.manager.StaticDataManager
import com.drasatro.duck.util.TLog
import com.drasatro.duck.util.TimeUtils
import com.drasatro.duck.util.UMUtils
import com.drasatro.duck.util.color
import com.drasatro.duck.util.divide
import com.drasatro.duck.util.formatTime
import com.drasatro.duck.util.getMonth
import com.drasatro.duck.util.getYear
import com.drasatro.duck.util.gone
import com.drasatro.duck.util.invisible
import com.drasatro.duck.util.string
import com.drasatro.duck.util.sub
import com.drasatro.duck.util.tint
import com.drasatro.duck.util.toast
import com.drasatro.duck.util.ext.alpha
import com.drasatro.duck.util.ext.getCurLastStr
import com.drasatro.duck.util.ext.getCurStr
import com.drasatro.duck.util.ext.getRealAmount
import com.drasatro.duck.util.ext.hasFlags
import com.drasatro.duck.util.ext.isNoneCycleEnded
import com.drasatro.duck.widget.ProgressCircle
import com.drasatro.duck.widget.ProgressLine
import kotlin.math.abs
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class BudgetDetailActivity2 : BaseActivity2() {

    /**
     * Summary header, shared by both ranking adapters. reloadList detaches it and attaches it
     * again on every redraw.
     */
    lateinit var header: BudgetDetailHeader
    lateinit var headerRanking: View
    lateinit var footerEmpty: View

    lateinit var footerSpace: View

    lateinit var footerExclude: View

    lateinit var llExclude: View

    /**
     * Ranks single bills by amount. Its items are Bill objects, which the item click passes to
     * BillDetailActivity.
     */
    val adapterRankingAmount by lazy { RankingAmountRVAdapter2(this) }
    /**
     * Ranks top-level categories by bill count. Each item is a Triple of category id, summed
     * amount and bill count.
     */
    var adapterRankingFreq = RankingFreqRVAdapter()

    lateinit var tvDateTitle: TextView
    lateinit var tvDateSpan: TextView
    lateinit var ivArrowLeft: ImageView
    lateinit var ivArrowRight: ImageView
    lateinit var tvRankingAmount: TextView
    lateinit var tvRankingFreq: TextView

    /**
     * Read from the "book_id" extra in initView. It must name a book that exists in BookDBHelper2
     * and has an entry in budgetMap, or the !! calls throw.
     */
    var bookId: String? = null
    lateinit var book: Book
    lateinit var budget: BudgetBean
    var isTotalBudget = false

    var budgetManager = BudgetDataManager.getInstance()
    val dataManager = StaticDataManager.getInstance()
    /**
     * Index of the running period, taken from curIndexMap. The right arrow is hidden once index
     * reaches it, so arrow paging never goes past it.
     */
    var curIndex = 0
    /**
     * Holds 0 until initView replaces it with the "index" extra, or with curIndex when that extra
     * is absent.
     */
    var index = curIndex
    var bills: List<Bill> = ArrayList()

    /**
     * Start and end of the shown period. process refreshes it, and the frequency-ranking click
     * passes it on as the bill list's date range.
     */
    var dateSpan: Pair<String, String> = Pair("", "")

    override fun getLayoutId(): Int {
        return R.layout.activity_budget_detail2
    }

    override fun initData() {

    }

    override fun initView() {
        adapterRankingFreq.activity = this
        bookId = intent.getStringExtra("book_id")
        // Both lookups are forced with !!, so a missing book or budget ends the activity with an
        // exception.
        book = BookDBHelper2.queryById(bookId!!)!!
        budget = budgetManager.budgetMap[bookId]!!
        curIndex = budgetManager.curIndexMap[bookId] ?: 0
        // start() may pass a null index. In that case the extra carries no integer and the page
        // opens at the running period.
        index = intent.getIntExtra("index", curIndex)
        TLog.e(TAG, "process-index initView curIndex:" + curIndex)

        header = BudgetDetailHeader(this)
        header.apply {
            tvDateTitle = findViewById(R.id.tv_date_title)
            tvDateSpan = findViewById(R.id.tv_date_span)
            ivArrowLeft = findViewById(R.id.iv_arrow_left)
            ivArrowRight = findViewById(R.id.iv_arrow_right)
        }

        headerRanking = LayoutInflater.from(this)
            .inflate(R.layout.item_header_budget_switch_ranking, null, false)
        headerRanking.apply {
            tvRankingAmount = findViewById(R.id.tv_ranking_amount)
            tvRankingFreq = findViewById(R.id.tv_ranking_freq)
        }

        footerEmpty = LayoutInflater.from(this)
            .inflate(
                R.layout.item_footer_budget_empty,
                findViewById(R.id.recycler_view),
                false
            )
            .also { view ->
                view.findViewById<TextView>(R.id.tv_none).apply {
                    // Tints the empty-state label's background and text with skin colors, so it
                    // matches the current theme.
                    background.tint(SkinManager.textLevel8())
                    setTextColor(SkinManager.textOnBg())
                }
            }

        footerSpace = LayoutInflater.from(this)
            .inflate(
                R.layout.item_footer_radius_6,
                findViewById(R.id.recycler_view),
                false
            )

        footerExclude = LayoutInflater.from(this)
            .inflate(
                R.layout.item_footer_budget_exclude_budget,
                findViewById(R.id.recycler_view),
                false
            )

        llExclude = footerExclude.findViewById(R.id.ll_exclude_budget)

        // A budget whose g is null or empty is handled as a total budget. Only total budgets get
        // the ranking switch, the ranking lists and the listeners in initTotalListener.
        isTotalBudget = budget.g.isNullOrEmpty()
        UMUtils.onEvent("budget_report", UMUtils.getBudgetType(isTotalBudget))
        // Starts with the amount ranking selected. reloadList reads tvRankingAmount.isSelected to
        // pick an adapter, so this must happen before the first process call.
        if (isTotalBudget) {
            tvRankingAmount.apply {
                isSelected = true
                typeface = Typeface.DEFAULT_BOLD
            }
        }
        refreshVisibility()

        // loadSkin reads header, budget and the footers, so it runs only after all of them have
        // been assigned above.
        loadSkin()
    }

    fun refreshVisibility() {
        // Hides the ranking switch header for category budgets.
        headerRanking.gone(!isTotalBudget)
    }

    override fun loadData() {
        process()
    }

    override fun isRegisterEventBus(): Boolean {
        return true
    }

    /**
     * Runs on the main thread because both branches end in process, which updates views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: Event) {
        when (event.type) {
            Event.TYPE_REFRESH_BUDGET -> {
                // Rereads the budget before redrawing, because a refresh event may carry edited
                // budget settings in the manager's map.
                budget = budgetManager.budgetMap[book.getLocalId()]!!
                process()
            }
            Event.TYPE_DISPATCH_MAIN_DATA -> {
                // Only main-data dispatches flagged as bill changes trigger a redraw. Other
                // dispatches are ignored.
                if (event.flags.hasFlags(Event.FLAG_DISPATCH_BILL)) {
                    process()
                }
            }
        }
    }

    fun process() {
        // Every lookup below is forced with !!, so each index map must hold an entry for this book
        // and this index before process runs.
        launch {
            TLog.e(TAG, "process-index:" + index)
            dateSpan =
                budgetManager.dateSpanIndexMap[book.getLocalId()]!!.get(index)!!
            val bills =
                budgetManager.billsIndexMap[book.getLocalId()]!!.get(index)!!
            val excludeBills =
                budgetManager.excludeBillsIndexMap[book.getLocalId()]!!.get(index)!!
            TLog.e(TAG, "bills.size-->:" + bills.size)
            // The triple holds the budget amount, the report amount and the expense amount. The
            // report amount is only used by the hint icon and its toast.
            val amount =
                budgetManager.amountIndexMap[book.getLocalId()]!!.get(index)!!
            var budgetAmount = amount.first.toDouble()
            var reportAmount = amount.second.toDouble()
            val expenseAmount = amount.third.toDouble()
            findViewById<TextView>(R.id.tv_slogan).apply {
                text = if (budget.s.isNullOrEmpty()) "再吃土就剁手" else budget.s
            }
            val tabName = if (isTotalBudget) "总预算" else "分类预算"

            // The cycle type picks the title and date format. 1 is monthly and titles with the
            // month, 2 is yearly and titles with the year, 3 is daily and shows only the start
            // date, 4 is weekly. 0 has no cycle and shows the end date only when one is set.
            when (budget.cycleType()) {
                1 -> {
                    tvDateTitle.text = "${getMonth(dateSpan.first)}月${tabName}"
                    tvDateSpan.text =
                        formatTime(dateSpan.first, TimeUtils.getSlashMonthDayFormat()) + "-" +
                                formatTime(dateSpan.second, TimeUtils.getSlashMonthDayFormat())
                }
                2 -> {
                    tvDateTitle.text = "${getYear(dateSpan.first)}年${tabName}"
                    tvDateSpan.text =
                        formatTime(dateSpan.first, TimeUtils.getSlashYearMonthDayFormat()) + "-" +
                                formatTime(dateSpan.second, TimeUtils.getSlashYearMonthDayFormat())
                }
                3 -> {
                    tvDateTitle.text = "每日${tabName}"
                    tvDateSpan.text =
                        formatTime(dateSpan.first, TimeUtils.getSlashMonthDayFormat())
                }
                4 -> {
                    tvDateTitle.text = "每周${tabName}"
                    tvDateSpan.text =
                        formatTime(dateSpan.first, TimeUtils.getSlashMonthDayFormat()) + "-" +
                                formatTime(dateSpan.second, TimeUtils.getSlashMonthDayFormat())
                }
                0 -> {
                    tvDateTitle.text = tabName
                    tvDateSpan.text =
                        formatTime(dateSpan.first, TimeUtils.getSlashYearMonthDayFormat())
                    if (dateSpan.second.isNotEmpty()) {
                        tvDateSpan.append(
                            "-" + formatTime(
                                dateSpan.second,
                                TimeUtils.getSlashYearMonthDayFormat()
                            )
                        )
                    }
                }
            }

            // Hiding the arrows at 0 and at curIndex keeps arrow paging within 0..curIndex.
            ivArrowLeft.invisible(index == 0)
            ivArrowRight.invisible(index == curIndex)

            TLog.e(TAG, "index:" + index)
            TLog.e(TAG, "curIndex:" + curIndex)

            header.findViewById<TextView>(R.id.tv_budget_amount).text = budgetAmount.string()
            header.findViewById<TextView>(R.id.tv_expense_amount).text = expenseAmount.string()

            // A negative remainder means overspending. For example, a budget of 1000 and an
            // expense of 1200 show the overspend title with 200 in red.
            val remindAmount = budgetAmount.sub(expenseAmount)
            if (budgetAmount < expenseAmount) {
                header.findViewById<TextView>(R.id.tv_remind_amount_title).text = "超支"
                header.findViewById<TextView>(R.id.tv_remind_amount).text =
                    abs(budgetAmount - expenseAmount).string()
                header.findViewById<TextView>(R.id.tv_remind_amount)
                    .setTextColor(color(R.color.red_FF8266))
            } else {
                header.findViewById<TextView>(R.id.tv_remind_amount_title).text = "剩余"
                header.findViewById<TextView>(R.id.tv_remind_amount)
                    .setTextColor(SkinManager.textLevel1())
                header.findViewById<TextView>(R.id.tv_remind_amount).text = remindAmount.string()
            }
            // The circle shows the fraction of budget left. A budget of 1000 with 250 spent gives
            // 750/1000 = 0.75. A remainder of zero or less passes -1f.
            header.findViewById<ProgressCircle>(R.id.circle_progress).present = (
                if (remindAmount > 0)
                    remindAmount.divide(budgetAmount).toFloat()
                else
                    -1f
            )

            // The hint icon is hidden when there is no report amount. The amount is stored as the
            // icon's tag, keyed by its own id, for the click toast in initTotalListener.
            header.findViewById<ImageView>(R.id.iv_budget_amount_hint)
                .apply {
                    invisible(reportAmount == 0.0)
                }
                .apply {
                    setTag(R.id.iv_budget_amount_hint, reportAmount)
                }

            // Computed once and reused for the progress block, the share button and the status
            // badge. The progress block stays hidden for past or future periods, for daily budgets
            // and for ended no-cycle budgets. A no-cycle budget also hides it when c.ave is null
            // or 0.
            val isNoneCycleEnd = isNoneCycleEnded(budget)
            // The daily progress block only shows for the running cycle
            header.findViewById<LinearLayout>(R.id.ll_progress).gone(
                if (curIndex != index || budget.cycleType() == 3 || isNoneCycleEnd) true
                else
                    if (budget.cycleType() == 0)
                        (budget.c.ave ?: 0) == 0
                    else
                        false
            )
            // Hidden by default. It is shown only below, when no counted days remain in the
            // running period.
            header.findViewById<LinearLayout>(R.id.ll_last_hint).gone(true)
            // The detailed figures exist only for the running, non-daily period, and are skipped
            // when curIndexDataMap has no entry for the book.
            if (curIndex == index && budget.cycleType() != 3) {
                budgetManager.curIndexDataMap[book.getLocalId()]?.let { curIndexData ->
                    header.findViewById<TextView>(R.id.tv_remind_count_title).text =
                        curIndexData.remindCountAnchor
                    header.findViewById<TextView>(R.id.tv_can_pay_title).text =
                        curIndexData.curCanPayAnchor
                    header.findViewById<TextView>(R.id.tv_ave_title).text =
                        curIndexData.remindAveAnchor
                    header.findViewById<TextView>(R.id.tv_remind_day_count).text =
                        curIndexData.remindCount.toString()
                    header.findViewById<TextView>(R.id.tv_can_pay_amount).text =
                        curIndexData.curCanPay.string()
                    header.findViewById<TextView>(R.id.tv_ave_amount).text =
                        curIndexData.remindAve.string()
                    header.findViewById<ProgressLine>(R.id.progress_remind_day_count)
                        .present = curIndexData.remindCountPresent
                    header.findViewById<ProgressLine>(R.id.progress_cur_can_pay)
                        .present = curIndexData.curPayPresent

                    // With no counted days left, the progress rows are swapped for a closing
                    // sentence. That sentence states either the overspent amount or a last-stretch
                    // message.
                    if (curIndexData.remindCount == 0) {
                        header.findViewById<LinearLayout>(R.id.ll_progress).gone(true)
                        header.findViewById<LinearLayout>(R.id.ll_last_hint).gone(false)
                        header.findViewById<TextView>(R.id.tv_can_pay_2).text =
                            curIndexData.curCanPay.string()

                        // The overspend figure is shown only when the remainder is negative,
                        // matching the branch below that sets its text.
                        header.findViewById<TextView>(R.id.tv_overspend_amount3).gone(
                            remindAmount >= 0.0
                        )

                        header.findViewById<TextView>(R.id.tv_can_pay_2_anchor1).text =
                            "${getCurLastStr(budget)}还能消费"

                        if (remindAmount < 0) {
                            header.findViewById<TextView>(R.id.tv_overspend_amount3).text =
                                abs(remindAmount).string()
                            header.findViewById<TextView>(R.id.tv_can_pay_2_anchor2).text =
                                "，${getCurStr(budget)}预算已超支"
                        } else {
                            header.findViewById<TextView>(R.id.tv_can_pay_2_anchor2).text =
                                "，最后一${if (budget.cycleType() == 2) "月" else "天"}要加油啦！"
                        }
                    }
                }
            }

            // The share button shows for any past period. For the running period or later, it
            // shows only once a no-cycle budget has ended.
            findViewById<LinearLayout>(R.id.ll_share).gone(
                if (index < curIndex) false
                else {
                    !isNoneCycleEnd
                }
            )
            // Badge priority: running first, then overspent when the expense exceeds the budget,
            // otherwise completed. An expense exactly equal to the budget counts as completed.
            if (curIndex == index && !isNoneCycleEnd) {
                header.findViewById<TextView>(R.id.tv_status).apply {
                    setTextColor(SkinManager.colorThemeLight())
                }
                header.findViewById<LinearLayout>(R.id.ll_status)
                    .background.tint(SkinManager.colorThemeLight().alpha(0.12f))
                header.findViewById<ImageView>(R.id.iv_status)
                    .setImageResource(R.mipmap.ic_budget_status_doing)
                header.findViewById<TextView>(R.id.tv_status).text = "预算进行中"
                header.findViewById<ImageView>(R.id.iv_status)
                    .drawable
                    .tint(SkinManager.colorThemeLight())
            } else if (expenseAmount > budgetAmount) {
                header.findViewById<TextView>(R.id.tv_status).setTextColor(color(R.color.red_FF8266))
                header.findViewById<LinearLayout>(R.id.ll_status)
                    .background
                    .tint(color(R.color.red_29FF8266))
                header.findViewById<ImageView>(R.id.iv_status)
                    .setImageResource(R.mipmap.ic_budget_status_over)
                header.findViewById<TextView>(R.id.tv_status).text = "预算超支"
                // Both finished states mark the circle as a report. The completed branch also
                // recolors the circle's paints green.
                header.findViewById<ProgressCircle>(R.id.circle_progress).isReport = true
            } else {
                header.findViewById<TextView>(R.id.tv_status).setTextColor(color(R.color.green_6ACC56))
                header.findViewById<LinearLayout>(R.id.ll_status)
                    .background
                    .tint(color(R.color.green_6ACC56).alpha(0.12f))
                header.findViewById<ProgressCircle>(R.id.circle_progress).isReport = true
                header.findViewById<ProgressCircle>(R.id.circle_progress).backgroundPaint.color =
                    color(R.color.green_6ACC56).alpha(0.12f)
                header.findViewById<ProgressCircle>(R.id.circle_progress).progressPaint.color =
                    color(R.color.green_6ACC56)
                header.findViewById<ImageView>(R.id.iv_status)
                    .setImageResource(R.mipmap.ic_budget_status_ok)
                header.findViewById<TextView>(R.id.tv_status).text = "预算完成"
            }

            // reloadList attaches footerExclude again, so its visibility is set only after that
            // call.
            reloadList(bills)
            footerExclude.gone(excludeBills.isEmpty())
        }
    }

    /**
     * The default bills come from the same map as in process, so the ranking tab clicks can redraw
     * without passing the list.
     */
    fun reloadList(bills:List<Bill> = budgetManager.billsIndexMap[book.getLocalId()]!!.get(index)!!){
        // Each shared header and footer is detached from both adapters first, so no view ends up
        // attached twice when the adapter in use changes.
        adapterRankingAmount.removeHeaderView(header)
        adapterRankingAmount.removeHeaderView(headerRanking)
        adapterRankingAmount.removeFooterView(footerEmpty)
        adapterRankingAmount.removeFooterView(footerSpace)
        adapterRankingAmount.removeFooterView(footerExclude)
        adapterRankingFreq.removeHeaderView(header)
        adapterRankingFreq.removeHeaderView(headerRanking)
        adapterRankingFreq.removeFooterView(footerEmpty)
        adapterRankingFreq.removeFooterView(footerSpace)
        adapterRankingFreq.removeFooterView(footerExclude)
        // Category budgets get only the summary header and footers, without the rankings.
        if(isTotalBudget) {
            if (tvRankingAmount.isSelected) {
                adapterRankingAmount.addHeaderView(header)
                adapterRankingAmount.addHeaderView(headerRanking)
                adapterRankingAmount.addFooterView(footerEmpty)
                adapterRankingAmount.addFooterView(footerSpace)
                adapterRankingAmount.addFooterView(footerExclude)
                // Keeps the five bills with the largest real amount. Seven bills leave the five
                // largest, in descending order.
                adapterRankingAmount.setNewInstance(
                    bills.sortedByDescending {
                        it.getRealAmount()
                    }
                        .take(5)
                        .toMutableList()
                )
                findViewById<RecyclerView>(R.id.recycler_view).adapter =
                    adapterRankingAmount

                // The empty footer shows only when the ranking has no items.
                footerEmpty.gone(!adapterRankingAmount.data.isNullOrEmpty())
            } else {
                adapterRankingFreq.addHeaderView(header)
                adapterRankingFreq.addHeaderView(headerRanking)
                adapterRankingFreq.addFooterView(footerEmpty)
                adapterRankingFreq.addFooterView(footerSpace)
                adapterRankingFreq.addFooterView(footerExclude)
                findViewById<RecyclerView>(R.id.recycler_view).adapter =
                    adapterRankingFreq
                // Group bills by top-level category: (category id, total amount, bill count)
                adapterRankingFreq.setNewInstance(
                    bills.groupBy { bill ->
                        dataManager.categoryMap[bill.categoryId]?.let { category ->
                            (if (category.localParentId.isNullOrEmpty()) category.localId else category.localParentId)
                                ?: bill.categoryId
                        } ?: bill.categoryId
                    }.map {
                        // For example, two bills in subcategories with parent A and one bill in
                        // category B give (A, sum, 2) and (B, sum, 1). A bill whose category is
                        // missing from categoryMap is grouped under its own categoryId. The groups
                        // are ranked by count, not by amount.
                        Triple(
                            it.key,
                            it.value.sumOf { bill ->
                                bill.getRealAmount()
                            },
                            it.value.size
                        )
                    }
                        .sortedByDescending { it.third }
                        .take(5)
                        .toMutableList()
                )
                // The empty footer shows only when the frequency ranking has no items.
                footerEmpty.gone(!adapterRankingFreq.data.isNullOrEmpty())
            }
        } else {
            // Category budgets always use the amount adapter, with only the header and two footers
            // attached.
            adapterRankingAmount.addHeaderView(header)
            adapterRankingAmount.addFooterView(footerSpace)
            adapterRankingAmount.addFooterView(footerExclude)
            findViewById<RecyclerView>(R.id.recycler_view).adapter =
                adapterRankingAmount
        }
    }

    override fun initListener() {
        // Paging only changes index and redraws. process hides the arrow that would leave
        // 0..curIndex.
        ivArrowLeft.setOnClickListener {
            UMUtils.onEvent("budget_report_pageturn")
            index--
            process()
        }

        ivArrowRight.setOnClickListener {
            UMUtils.onEvent("budget_report_pageturn")
            index++
            process()
        }

        findViewById<ImageView>(R.id.iv_setting).setOnClickListener {
            UMUtils.onEvent("budget_report_setting",UMUtils.getBudgetType(isTotalBudget))
            BudgetEditActivity2.start(this, budget)
        }

        // Passes the book and the shown index, so the excluded-bill list matches the period on
        // screen.
        llExclude.setOnClickListener {
            BillList2Activity.start(
                this,
                15,
                book.getLocalId(),
                index,
                "不计入预算"
            )
        }

        findViewById<LinearLayout>(R.id.ll_share).setOnClickListener {
            UMUtils.onEvent("budget_share")
            // Passes the shown index, so the share screen reports the same period.
            BudgetShareActivity.start(this@BudgetDetailActivity2, index)
        }

        // Relies on isTotalBudget already being set by initView. Otherwise the ranking and hint
        // listeners are never attached.
        initTotalListener()
    }

    /**
     * Everything below is wired only for total budgets, including the carry-over hint and both
     * rankings' item clicks.
     */
    fun initTotalListener() {
        if (!isTotalBudget) {
            return
        }
        // The selection flag set here is what reloadList reads to choose the amount adapter.
        tvRankingAmount.setOnClickListener {
            tvRankingAmount.isSelected = true
            tvRankingFreq.isSelected = false
            tvRankingAmount.typeface = Typeface.DEFAULT_BOLD
            tvRankingFreq.typeface = Typeface.DEFAULT
            reloadList()
        }

        // Clearing tvRankingAmount's selection sends reloadList down the frequency branch.
        tvRankingFreq.setOnClickListener {
            tvRankingAmount.isSelected = false
            tvRankingFreq.isSelected = true
            tvRankingAmount.typeface = Typeface.DEFAULT
            tvRankingFreq.typeface = Typeface.DEFAULT_BOLD
            reloadList()
        }

        // Reads the amount stored as the tag in process. A positive value shows the carried-over
        // message. Zero or a negative value shows the deducted message with the absolute amount,
        // so -30.0 reports 30.
        header.findViewById<ImageView>(R.id.iv_budget_amount_hint).setOnClickListener { view ->
            (view.getTag(R.id.iv_budget_amount_hint) as? Double ?: 0.0).let {
                if (it > 0.0) {
                    toast { "已结转剩余预算${it.string()}" }
                } else {
                    toast {
                        "已扣除超支预算${
                            abs(it).string()
                        }"
                    }
                }
            }
        }

        // i is the item position, and getItem returns the clicked Bill.
        adapterRankingAmount.setOnItemClickListener { _, _, i ->
            BillDetailActivity.start(
                this@BudgetDetailActivity2, adapterRankingAmount.getItem(i)
            )
        }
        // Opens the bill list for the clicked top-level category over the shown date span. The
        // category name falls back to an empty string when the id is not in categoryMap.
        adapterRankingFreq.setOnItemClickListener { _, _, i ->
            BillList2Activity.start(
                this,
                7,
                arrayOf(dateSpan.first, dateSpan.second),
                adapterRankingFreq.getItem(i).first,
                "",
                1,
                dataManager.categoryMap[adapterRankingFreq.getItem(i).first]?.name
                    ?: ""
            )
        }
    }

    /**
     * Only logs. The new intent's extras are not read, so the shown book and period stay the same.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        TLog.e(TAG, "process-index onNewIntent")

    }

    /**
     * Repeats the theme tint of the running badge, because that badge is the only one drawn with
     * skin colors. The finished badges use fixed red and green colors and are left alone.
     */
    override fun loadSkin() {
        super.loadSkin()
        val isNoneCycleEnd = isNoneCycleEnded(budget)
        if (curIndex == index && !isNoneCycleEnd) {
            header.findViewById<TextView>(R.id.tv_status).apply {
                setTextColor(SkinManager.colorThemeLight())
            }
            header.findViewById<LinearLayout>(R.id.ll_status)
                .background
                .tint(SkinManager.colorThemeLight().alpha(0.12f))
        }

        // The footers are tinted here rather than in initView, so they follow skin changes as
        // well.
        footerSpace.findViewById<View>(R.id.panel).background.tint(SkinManager.colorCardBackground())
        footerExclude.findViewById<View>(R.id.ll_exclude_budget).background.tint(SkinManager.bgOnBodyBase1())
    }

    companion object {
        const val TAG = "BudgetDetailActivity2"

        /**
         * Both extras are optional. Without an index the report opens at the running period, but a
         * missing book id makes initView throw.
         */
        @JvmStatic
        fun start(
            context: Context, bookId: String? = null, index: Int? = null
        ) {
            val intent = Intent(context, BudgetDetailActivity2::class.java)
            intent.putExtra("book_id", bookId)
            intent.putExtra("index", index)
            context.startActivity(intent)
        }
    }
}
