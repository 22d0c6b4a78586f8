/*
 * Shows the detail page of one book's budget and lets the user page between its budget cycles.
 * initView reads the book id from the intent, loads the book and budget, picks the starting cycle
 * index, and builds the header and two footers. initData then replaces the book with
 * StaticDataManager's book and attaches the adapter. loadData calls process, which reads the
 * per-cycle maps of BudgetDataManager keyed by book.localId and index to fill the header, status
 * badge, group list and footer. The arrow clicks change index and call process again, and a
 * refresh event reloads the budget before calling process.
 */
package com.drasatro.duck.feature.budget2.category

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.drasatro.duck.R
import com.drasatro.duck.base.BaseActivity2
import com.drasatro.duck.data.model.Book
import com.drasatro.duck.data.model.BudgetBean
import com.drasatro.duck.event.Event
import com.drasatro.duck.feature.bill.BillList2Activity
import com.drasatro.duck.feature.budget2.BudgetDataManager
import com.drasatro.duck.feature.budget2.BudgetDetailHeader
import com.drasatro.duck.feature.budget2.BudgetEditActivity2
import com.drasatro.duck.feature.budget2.cycleType
import com.drasatro.duck.feature.budget2.report.BudgetShareActivity
import com.drasatro.duck.feature.skin.SkinManager
import com.drasatro.duck.helper.db.BookDBHelper2
import com.drasatro.duck.manager.StaticDataManager
import com.drasatro.duck.util.TLog
import com.drasatro.duck.util.TimeUtils
import com.drasatro.duck.util.UMUtils
import com.drasatro.duck.util.invisible
import com.drasatro.duck.util.gone
import com.drasatro.duck.util.string
import com.drasatro.duck.util.sub
import com.drasatro.duck.util.divide
import com.drasatro.duck.util.color
import com.drasatro.duck.util.tint
import com.drasatro.duck.util.toast
import com.drasatro.duck.util.formatTime
import com.drasatro.duck.util.getYear
import com.drasatro.duck.util.getMonth
import com.drasatro.duck.util.ext.alpha
import com.drasatro.duck.util.ext.isNoneCycleEnded
import com.drasatro.duck.util.ext.getCurLastStr
import com.drasatro.duck.util.ext.getCurStr
import com.drasatro.duck.util.ext.filterNotNoneIds
import com.drasatro.duck.widget.ProgressCircle
import com.drasatro.duck.widget.ProgressLine
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import kotlin.math.abs

/**
 * Every per-cycle value is read from BudgetDataManager's maps. This class only chooses the index
 * and renders what the maps hold.
 */
class BudgetGroupDetailActivity : BaseActivity2() {
    companion object {
        const val TAG = "BudgetGroupDetailActivity"

        @JvmStatic
        fun start(context: Context,bookId:String? = null, index: Int? = null) {
            val starter = Intent(context, BudgetGroupDetailActivity::class.java)
            starter.putExtra("book_id", bookId)
            starter.putExtra("index", index)
            context.startActivity(starter)
        }
    }

    /**
     * Lazy, so the adapter is first built in initView when the header is attached.
     */
    val adapter: BudgetGroupRVAdapter by lazy { BudgetGroupRVAdapter(this) }
    val dataManager: StaticDataManager = StaticDataManager.getInstance()

    /**
     * Cycle shown on screen. The arrows keep it within 0..curIndex by hiding themselves at either
     * end.
     */
    var index: Int = 0
    /**
     * Only starts as false here. It chooses between the two anchor labels in process and sets the
     * budget type reported by the settings click.
     */
    var isTotalBudget = false
    lateinit var budget: BudgetBean

    var budgetManager: BudgetDataManager = BudgetDataManager.getInstance()

    lateinit var book: Book

    /**
     * Start and end strings of the shown cycle. The end may be empty, and both are passed to the
     * bill list when a group panel is tapped.
     */
    var dateSpan: Pair<String, String> = Pair("", "")

    var bookId: String? = null
    /**
     * Index of the current cycle. Progress rows, the share button, the status badge and the right
     * arrow are all decided by comparing index with it.
     */
    var curIndex: Int = 0

    override fun initView() {
        UMUtils.onEvent("budget_report", UMUtils.getBudgetType(false))

        bookId = intent.getStringExtra("book_id")
        // Both lookups throw if the id is missing or has no book or budget entry, so the caller
        // must pass a valid book_id.
        book = BookDBHelper2.queryById(bookId!!)!!
        budget = budgetManager.budgetMap[bookId]!!

        // A missing entry becomes 0.
        curIndex = budgetManager.curIndexMap[bookId] ?: 0

        // Without an index extra, the page opens on the current cycle.
        index = intent.getIntExtra("index", curIndex)

        // Header views are cached in lateinit fields, because process and loadSkin read them on
        // every render.
        header = BudgetDetailHeader(this)
        tvDateTitle = header.findViewById(R.id.tv_date_title)
        tvDateSpan = header.findViewById(R.id.tv_date_span)
        ivArrowLeft = header.findViewById(R.id.iv_arrow_left)
        ivArrowRight = header.findViewById(R.id.iv_arrow_right)
        adapter.addHeaderView(header)


        // Inflated against the RecyclerView so the footer gets its layout params, but attachToRoot
        // is false, so the adapter adds it as a footer.
        footerSpace = LayoutInflater.from(this)
            .inflate(R.layout.item_footer_radius_6, findViewById<RecyclerView>(R.id.recycler_view), false)

        footerExclude = LayoutInflater.from(this)
            .inflate(R.layout.item_footer_budget_exclude_budget, findViewById<RecyclerView>(R.id.recycler_view), false)
        llExclude = footerExclude.findViewById(R.id.ll_exclude_budget)

        adapter.addFooterView(footerSpace)
        adapter.addFooterView(footerExclude)

        // Must run after header, footerSpace, footerExclude and budget are set, because loadSkin
        // reads all of them.
        loadSkin()
    }

    /**
     * Re-reads the budget under book.localId and re-renders the same index, so edits made on the
     * settings screen show up here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: Event) {
        when (event.type) {
            Event.TYPE_REFRESH_BUDGET -> {
                budget = budgetManager.budgetMap[book.localId]!!
                process()
            }
        }
    }

    override fun initData() {
        // Overwrites the book loaded in initView. From here on, all map lookups use this book's
        // localId.
        book = dataManager.book!!
        findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
    }

    override fun loadData() {
        process()
    }

    /**
     * Renders the cycle at index. The !! lookups require every map to hold an entry for this book
     * and index, or the coroutine throws.
     */
    fun process() {
        launch {

            dateSpan = budgetManager.dateSpanIndexMap[book.localId]!![index]!!
            val listCategoryBudget =
                budgetManager.billsIndexMap[book.localId]!![index]!!
            val listExcludeBudget =
                budgetManager.excludeBillsIndexMap[book.localId]!![index]!!


            // first is the budget, second is the amount behind the header hint icon, and third is
            // the amount spent.
            val triple = budgetManager.amountIndexMap[book.localId]!![index]!!
            val budgetAmount = triple.first
            val breakoutAmount = triple.second
            val spentAmount: Double = triple.third


            val tvSlogan: TextView = findViewById(R.id.tv_slogan)


            // Falls back to a fixed slogan when the budget's s is null or empty.
            tvSlogan.text = if (budget.s.isNullOrEmpty()) "再吃土就剁手" else budget.s

            val budgetAnchor = if (isTotalBudget) "总预算" else "分类预算"

            // 1 monthly, 2 yearly, 3 daily and 4 weekly are handled by the when. 0 is handled
            // right after it with full dates.
            val cycleType = budget.cycleType()

            when (cycleType) {
                1 -> {
                    tvDateTitle.text = "${getMonth(dateSpan.first)}月${budgetAnchor}"

                    // A monthly span with no end date shows only the start date.
                    tvDateSpan.text =
                        if (dateSpan.second.isEmpty()) {
                            dateSpan.first.formatTime(TimeUtils.getSlashMonthDayFormat())
                        } else {
                            "${dateSpan.first.formatTime(TimeUtils.getSlashMonthDayFormat())}" + "-" + dateSpan.second.formatTime(
                                TimeUtils.getSlashMonthDayFormat()
                            )
                        }
                }

                2 -> {
                    tvDateTitle.text = "${getYear(dateSpan.first)}年${budgetAnchor}"
                    tvDateSpan.text =
                        "${dateSpan.first.formatTime(TimeUtils.getSlashYearMonthDayFormat())}" + "-" + dateSpan.second.formatTime(
                            TimeUtils.getSlashYearMonthDayFormat()
                        )
                }

                3 -> {
                    tvDateTitle.text = "每日${budgetAnchor}"
                    tvDateSpan.text = "${dateSpan.first.formatTime(TimeUtils.getSlashMonthDayFormat())}"
                }

                4 -> {
                    tvDateTitle.text = "每周${budgetAnchor}"
                    tvDateSpan.text =
                        "${dateSpan.first.formatTime(TimeUtils.getSlashMonthDayFormat())}" + "-" + dateSpan.second.formatTime(
                            TimeUtils.getSlashMonthDayFormat()
                        )
                }
            }
            // Cycle 0 shows only the anchor as title, with year-month-day dates. The end date is
            // appended only when present.
            if (cycleType == 0) {
                tvDateTitle.text = budgetAnchor


                tvDateSpan.text = dateSpan.first.formatTime(TimeUtils.getSlashYearMonthDayFormat())
                if (dateSpan.second.isNotEmpty())
                    tvDateSpan.append("-" + dateSpan.second.formatTime(TimeUtils.getSlashYearMonthDayFormat()))

            }



            TLog.e(
                TAG,
                "index:" + index + " curIndex:" + curIndex
            )

            // Hides the left arrow on the first cycle and the right arrow on the current one. This
            // is the only thing that keeps the click handlers from paging outside 0..curIndex.
            ivArrowLeft.invisible(index == 0)
            ivArrowRight.invisible(index == curIndex)

            header.findViewById<TextView>(R.id.tv_budget_amount).text =
                string(budgetAmount)

            header.findViewById<TextView>(R.id.tv_expense_amount).text =
                string(spentAmount)

            header.findViewById<TextView>(R.id.tv_budget_amount_anchor).text =
                "总预算"

            // Example: a budget of 1000 with 1200 spent gives -200. The header then shows the
            // overspend title with 200 in red.
            val surplusAmount = sub(budgetAmount, spentAmount)

            if (budgetAmount < spentAmount) {

                header.findViewById<TextView>(R.id.tv_remind_amount_title).text =
                    "超支"


                header.findViewById<TextView>(R.id.tv_remind_amount).text =
                    string(abs(budgetAmount - spentAmount))

                header.findViewById<TextView>(R.id.tv_remind_amount).setTextColor(
                    color(R.color.red_FF8266)
                )
            } else {

                header.findViewById<TextView>(R.id.tv_remind_amount_title).text =
                    "剩余"

                header.findViewById<TextView>(R.id.tv_remind_amount).setTextColor(
                    SkinManager.textLevel1()
                )

                header.findViewById<TextView>(R.id.tv_remind_amount).text =
                    string(surplusAmount)
            }

            // Fraction of the budget left. Example: 300 left of 1000 gives 0.3f. Zero or a
            // negative surplus gives -1f.
            header.findViewById<ProgressCircle>(R.id.circle_progress).present = (
                if (surplusAmount > 0) divide(surplusAmount, budgetAmount).toFloat() else -1f
            )


            // The hint shows only when the second triple value is non-zero. The tag stores that
            // value for the header click handler in initListener.
            header.findViewById<ImageView>(R.id.iv_budget_amount_hint).invisible(breakoutAmount == 0.0)
            header.findViewById<ImageView>(R.id.iv_budget_amount_hint).setTag(
                R.id.iv_budget_amount_hint,
                breakoutAmount
            )



            val cycleEnd = isNoneCycleEnded(budget)

            // Progress rows appear only on the current, non-daily cycle that has not ended. Cycle
            // 0 also hides them when budget.c.ave is null or 0.
            val showProgress = curIndex == index
                    && cycleType != 3
                    && !cycleEnd

            header.findViewById<LinearLayout>(R.id.ll_progress)
                .gone(!showProgress || (cycleType == 0 && (budget.c.ave ?: 0) == 0))

            // Hidden by default, so paging away from a last-period state clears it. Only the
            // remindCount == 0 branch below shows it again.
            header.findViewById<LinearLayout>(R.id.ll_last_hint).gone(true)

            if (curIndex == index && cycleType != 3) {


                // May be null. The progress texts are then left as the previous render set them.
                val curIndexDataBean = budgetManager.curIndexDataMap[book.localId]

                curIndexDataBean?.run {
                    header.findViewById<TextView>(R.id.tv_remind_count_title).text = remindCountAnchor
                    header.findViewById<TextView>(R.id.tv_can_pay_title).text = curCanPayAnchor
                    header.findViewById<TextView>(R.id.tv_ave_title).text = remindAveAnchor

                    header.findViewById<TextView>(R.id.tv_remind_day_count).text =
                        remindCount.toString()

                    header.findViewById<TextView>(R.id.tv_can_pay_amount).text = string(curCanPay)
                    header.findViewById<TextView>(R.id.tv_ave_amount).text = string(remindAve)


                    header.findViewById<ProgressLine>(R.id.progress_remind_day_count)
                        .present = remindCountPresent


                    header.findViewById<ProgressLine>(R.id.progress_cur_can_pay)
                        .present = curPayPresent

                    // With zero periods left, the progress rows give way to a last-period hint.
                    // The overspend figure appears only when surplusAmount is negative.
                    if (remindCount == 0) {
                        header.findViewById<LinearLayout>(R.id.ll_progress)
                            .gone(true)

                        header.findViewById<LinearLayout>(R.id.ll_last_hint).gone(
                            false
                        )

                        header.findViewById<TextView>(R.id.tv_can_pay_2).text =
                            string(curCanPay)

                        header.findViewById<TextView>(R.id.tv_overspend_amount3)
                            .gone(surplusAmount >= 0)


                        header.findViewById<TextView>(R.id.tv_can_pay_2_anchor1).text =
                            "${getCurLastStr(budget)}还能消费"
                        if (surplusAmount < 0) {
                            header.findViewById<TextView>(R.id.tv_overspend_amount3).text =
                                string(abs(surplusAmount))
                            header.findViewById<TextView>(R.id.tv_can_pay_2_anchor2).text =
                                "，${getCurStr(budget)}预算已超支"
                        } else {
                            // A yearly cycle says last month, and every other cycle says last day.
                            header.findViewById<TextView>(R.id.tv_can_pay_2_anchor2).text =
                                "，最后一${if (cycleType == 2) "月" else "天"}要加油啦！"
                        }
                    }
                }

            }


            // Shared reports are offered for past cycles, and for the current one once it has
            // ended. Example: with index 2 and curIndex 3, the button is visible.
            findViewById<LinearLayout>(R.id.ll_share)
                .gone(index >= curIndex && !cycleEnd)
            // The adapter's report mode always follows the share button's visibility.
            adapter.isReport = findViewById<LinearLayout>(R.id.ll_share).visibility == View.VISIBLE


            val statusPair: Pair<Int, String>

            // The badge has three states. It is in progress on the unfinished current cycle,
            // otherwise overspent when spent exceeds the budget, otherwise complete. Spent equal
            // to the budget counts as complete.
            if (curIndex == index && !cycleEnd) {
                header.findViewById<TextView>(R.id.tv_status).setTextColor(
                    SkinManager.colorThemeLight()
                )
                header.findViewById<LinearLayout>(R.id.ll_status).background.tint(
                    SkinManager.colorThemeLight().alpha(
                        0.12f
                    )
                )
                statusPair = R.mipmap.ic_budget_status_doing to "预算进行中"
            } else if (spentAmount > budgetAmount) {

                header.findViewById<TextView>(R.id.tv_status).setTextColor(
                    color(R.color.red_FF8266)
                )
                header.findViewById<LinearLayout>(R.id.ll_status).background.tint(
                    color(R.color.red_29FF8266)
                )
                statusPair = R.mipmap.ic_budget_status_over to "预算超支"
            } else {
                header.findViewById<TextView>(R.id.tv_status).setTextColor(
                    color(R.color.green_6ACC56)
                )
                header.findViewById<LinearLayout>(R.id.ll_status).background.tint(
                    color(R.color.green_6ACC56).alpha(0.12f)
                )
                // Only the complete state recolors the circle's paints, to green.
                header.findViewById<ProgressCircle>(R.id.circle_progress).backgroundPaint.color =
                    color(R.color.green_6ACC56).alpha(0.12f)
                header.findViewById<ProgressCircle>(R.id.circle_progress).progressPaint.color =
                    color(R.color.green_6ACC56)
                statusPair = R.mipmap.ic_budget_status_ok to "预算完成"
            }
            header.findViewById<ImageView>(R.id.iv_status).setImageResource(statusPair.first)
            // The status icon takes the theme tint only in the in-progress state.
            if (curIndex == index && !cycleEnd) {
                header.findViewById<ImageView>(R.id.iv_status).drawable.tint(SkinManager.colorThemeLight())
            }

            header.findViewById<TextView>(R.id.tv_status).text = statusPair.second

            // A missing entry for this index gives an empty list, so the group section and adapter
            // still render.
            val listGroupBudget = budgetManager
                .groupAmountIndexMap[book.localId]!![index]
                ?.filterNotNoneIds()
                ?.toMutableList()?: mutableListOf()


            // Counts overspent groups and sums their excess. Example: groups (budget 500, spent
            // 600) and (300, 200) give 1 group and 100.
            var groupCount = 0

            var groupAmount = 0.0
            for (bean in listGroupBudget) {
                if (bean.budgetAmount < bean.expenseAmount) {
                    groupCount += 1
                    groupAmount += abs(bean.budgetAmount - bean.expenseAmount)
                }
            }

            if (groupCount > 0) {
                header.findViewById<LinearLayout>(R.id.ll_group_overspend).gone(false)
                header.findViewById<TextView>(R.id.tv_overspend_count).text =
                    "${groupCount}个分类预算"
                header.findViewById<TextView>(R.id.tv_overspend_amount).text =
                    string(groupAmount)
            } else {
                header.findViewById<LinearLayout>(R.id.ll_group_overspend).gone(true)
            }

            // Replaces the adapter's items with this cycle's groups.
            adapter.setNewInstance(listGroupBudget)


            // The excluded-bills footer shows only when this cycle has excluded bills.
            footerExclude.gone(listExcludeBudget.isEmpty())
        }
    }

    /**
     * Assigned in initView. Reading any of these before initView throws
     * UninitializedPropertyAccessException.
     */
    lateinit var ivArrowLeft: ImageView
    lateinit var ivArrowRight: ImageView
    lateinit var tvDateTitle: TextView
    lateinit var tvDateSpan: TextView
    lateinit var header: BudgetDetailHeader
    lateinit var footerSpace: View
    lateinit var footerExclude: View
    lateinit var llExclude: View


    /**
     * The arrow handlers change index without bounds checks and re-render through process.
     */
    override fun initListener() {
        ivArrowLeft.setOnClickListener {
            UMUtils.onEvent("budget_report_pageturn")
            --index
            process()
        }
        ivArrowRight.setOnClickListener {
            UMUtils.onEvent("budget_report_pageturn")
            ++index
            process()
        }


        // Child clicks are delivered only for the view ids registered here.
        adapter.addChildClickViewIds(R.id.iv_budget_amount_hint, R.id.panel)
        adapter.setOnItemChildClickListener { _, view, position ->
            val model = adapter.getItem(position)
            when (view.id) {
                R.id.iv_budget_amount_hint -> {
                    // A positive carry-over means the remainder was rolled over. Zero or a
                    // negative value goes to the deducted-overspend message.
                    if (model.carryOverAmount > 0)
                        toast { "已结转剩余预算" + string(model.carryOverAmount) }
                    else
                        toast { "已扣除超支预算" + string(abs(model.carryOverAmount)) }
                }
                R.id.panel -> {
                    // Opens the bill list for this cycle's span, filtered to the group's category
                    // localIds joined with commas. Groups with no categories do nothing.
                    if (model.categories.isNotEmpty()) {
                        val indexSpan = arrayOf(dateSpan.first, dateSpan.second)
                        val ids = model.categories.joinToString(",") { it.localId }
                        BillList2Activity.start(
                            this,
                            8,
                            indexSpan,
                            ids,
                            null,
                            1,
                            model.name
                        )
                    }
                }
            }
        }


        // Reads the amount that process stored in the tag. A missing or non-Double tag counts as
        // 0.0 and shows the deducted message.
        header.findViewById<ImageView>(R.id.iv_budget_amount_hint).setOnClickListener {
            val carryOverAmount = it.getTag(R.id.iv_budget_amount_hint) as? Double ?: 0.0
            if (carryOverAmount > 0)
                toast { "已结转剩余预算" + string(carryOverAmount) }
            else
                toast { "已扣除超支预算" + string(abs(carryOverAmount)) }
        }

        findViewById<LinearLayout>(R.id.ll_share).setOnClickListener {
            UMUtils.onEvent("budget_share")
            // Passes only index, so the share screen finds its cycle by that index.
            BudgetShareActivity.start(this, index)
        }


        findViewById<ImageView>(R.id.iv_setting).setOnClickListener {
            UMUtils.onEvent("budget_report_setting", UMUtils.getBudgetType(isTotalBudget))

            BudgetEditActivity2.start(this, budget)
        }

        llExclude.setOnClickListener {
            // Opens the bills excluded from the budget for this book and cycle.
            BillList2Activity.start(this, 15, book.localId, index, "不计入预算")
        }
    }

    /**
     * Re-applies the skin's colors to the status badge, but only in the in-progress state, and to
     * both footers' backgrounds.
     */
    override fun loadSkin() {
        super.loadSkin()

        val cycleEnd = isNoneCycleEnded(budget)

        if (curIndex == index && !cycleEnd) {
            header.findViewById<TextView>(R.id.tv_status).setTextColor(
                SkinManager.colorThemeLight()
            )
            header.findViewById<LinearLayout>(R.id.ll_status).background.tint(
                SkinManager.colorThemeLight().alpha(
                    0.12f
                )
            )
        }

        footerSpace.findViewById<View>(R.id.panel).background.tint(
            SkinManager.colorCardBackground()
        )

        footerExclude.findViewById<View>(R.id.ll_exclude_budget).background.tint(
            SkinManager.bgOnBodyBase1()
        )
    }

    override fun getLayoutId(): Int = R.layout.activity_budget_detail2

    /**
     * Required for onEvent to receive the refresh events.
     */
    override fun isRegisterEventBus(): Boolean = true
}
