/*
 * Builds the home screen header: a two-page ViewPager of cards plus a separate default summary
 * header, each showing either all-time or current-period income, expense and surplus.
 * processRawData chooses between the budget and default headers. For the default one,
 * refreshDefault totals the bills off the main thread, stores the results as view tags, then calls
 * switchDefaultHeader to copy the tagged values into the text views. The default header and the
 * first pager card toggle one shared stored flag, show_all_home_surplus, which picks totals or
 * current-period figures. The selected pager page is stored under last_home_card_index and
 * restored on construction.
 */
package com.drasatro.duck.widget

import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.drasatro.duck.R
import com.drasatro.duck.base.BaseActivity2
import com.drasatro.duck.common.UserHelper
import com.drasatro.duck.data.model.Bill
import com.drasatro.duck.data.model.Book
import com.drasatro.duck.feature.budget2.BudgetDetailActivity2
import com.drasatro.duck.feature.budget2.category.BudgetGroupDetailActivity
import com.drasatro.duck.feature.dialog.dialogs.AppDialog
import com.drasatro.duck.feature.dialog.dialogs.BudgetDialog
import com.drasatro.duck.feature.skin.SkinManager
import com.drasatro.duck.helper.BudgetDataHelper
import com.drasatro.duck.manager.StaticDataManager
import com.drasatro.duck.util.DuckDateHelper
import com.drasatro.duck.util.DuckUtils
import com.drasatro.duck.util.PCUtils
import com.drasatro.duck.util.TLog
import com.drasatro.duck.util.TimeUtils
import com.drasatro.duck.util.UMUtils
import com.drasatro.duck.util.context
import com.drasatro.duck.util.curTime
import com.drasatro.duck.util.curUTCTime
import com.drasatro.duck.util.gone
import com.drasatro.duck.util.invisible
import com.drasatro.duck.util.string
import com.drasatro.duck.util.tint
import com.drasatro.duck.util.utc
import com.drasatro.duck.util.ext.MMKVUtil
import com.drasatro.duck.util.ext.getIES
import com.drasatro.duck.util.ext.isOpenBudget
import com.drasatro.duck.util.ext.setDefaultItem
import com.drasatro.duck.util.ext.setOnFastClickListener
import kotlinx.android.synthetic.main.item_header_home3.view.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The activity is kept as context_ for launching coroutines and dialogs, while FrameLayout itself
 * is constructed with the imported util context, not with context_.
 */
class HomeHeader2(val context_: BaseActivity2, attrs: AttributeSet? = null, defStyleAttr: Int = 0):FrameLayout(com.drasatro.duck.util.context, attrs, defStyleAttr) {

    /**
     * Both secondary constructors delegate to the primary one, filling attrs with null and
     * defStyleAttr with 0 where they are omitted.
     */
    constructor(context_: BaseActivity2): this(context_, null, 0)
    constructor(context_: BaseActivity2, attrs: AttributeSet?): this(context_, attrs, 0)

    /**
     * Created once per header and held in a property, so the same two pages back the pager for the
     * header's lifetime.
     */
    val adapter = Adapter(context_)
    val dataManager: StaticDataManager = StaticDataManager.getInstance()

    init {
        // attachToRoot is true, so the layout becomes this FrameLayout's child and the synthetic
        // view_pager, view_card and tv_default_* accessors used later resolve against it.
        val view = LayoutInflater.from(context).inflate(R.layout.item_header_home3, this, true)
        // The indicator draws dots of radius 11/4 = 2.75 and spacing 6.67, colored from the
        // current skin, with the theme-light color for the selected page.
        val indicatorView = IndicatorView(context).setIndicatorStyle(2)
                .setIndicatorRadius(11.0f / 4)
                .setIndicatorRadius(11.0f / 4)
                .setIndicatorSpacing(6.67f)
                .setIndicatorColor(SkinManager.point())
                .setIndicatorSelectorColor(SkinManager.colorThemeLight())
        indicatorView.bind(view.findViewById<MainChildViewPager>(R.id.view_pager))
        view.findViewById<RelativeLayout>(R.id.indicator).addView(indicatorView, indicatorView.params)
        // Two dots, matching the two pages Adapter.getCount returns.
        indicatorView.initIndicatorCount(2)

        view.findViewById<MainChildViewPager>(R.id.view_pager).adapter = adapter

        // Defaults to page 0 on first launch; the value is written by onPageSelected, so the
        // header reopens on the card last shown.
        val lastIndex = MMKVUtil.get("last_home_card_index", 0)
        indicatorView.setSelectedPage(lastIndex)
        view.findViewById<MainChildViewPager>(R.id.view_pager).setDefaultItem(adapter, lastIndex)

        initListener()

        // Initial choice between the two headers; processRawData repeats it later through
        // isOpenBudget(). With no user, header_default gets false and header_budget true. With a
        // user, the flags come from isOpenBudget == 0 and == 1, so a value other than 0 or 1
        // passes false to both.
        val user = UserHelper.getInstance().getUser()
        if(user == null){
            view.findViewById<ConstraintLayout>(R.id.header_default).gone(false)
            view.findViewById<ConstraintLayout>(R.id.header_budget).gone(true)
        }else{
            view.findViewById<ConstraintLayout>(R.id.header_budget).gone(user.isOpenBudget == 0)
            view.findViewById<ConstraintLayout>(R.id.header_default).gone(user.isOpenBudget == 1)
        }
    }

    fun initListener(){
        // Flips the shared show_all_home_surplus flag and redraws only the default header; the
        // first pager card reads the same key but is refreshed by its own click handler.
        view_card.setOnClickListener {
            MMKVUtil.put("show_all_home_surplus", !MMKVUtil.get("show_all_home_surplus", false))
            switchDefaultHeader()
            UMUtils.onEvent("homepage_balance")
        }
        view_pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                // Stored so the constructor can restore this page next time.
                MMKVUtil.put("last_home_card_index", position)
                // Page 0 reports one label and every other page the other; with two pages, page 1
                // is the only other case.
                UMUtils.onEvent("homepage_card", if (position == 0) "结余" else "预算")
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })
    }

    /**
     * Entry point for new bill data. In budget mode only the header visibility changes; totals are
     * recomputed only when budget mode is off, so the default header's tags stay as they were
     * while budget mode is on.
     */
    fun processRawData(bills: List<Bill>){
        header_budget.gone(!isOpenBudget())
        header_default.gone(isOpenBudget())
        if(!isOpenBudget()){
            refreshDefault(bills)
        }
    }

    private fun refreshDefault(list: List<Bill>){
        // Runs in the activity's coroutine scope; the book and start day are read on the launching
        // thread, and a null book ends the job with the header unchanged.
        context_.launch {
            val book = dataManager.book
            val startDay = dataManager.startDay
            book ?: return@launch
            // Totalling and filtering run on Dispatchers.Default, keeping the loop over the bill
            // list off the main thread; only the three results come back.
            val (all, region, currentMonth) = withContext(Dispatchers.Default) {
                val all = list.getIES()
                // region holds the period start at index 0 and the end at index 1, computed from
                // the current time and the book's start day.
                val region = DuckDateHelper.getMonthLimit(curTime(), startDay)
                val startUtc = region[0].utc()
                val endUtc = region[1].utc()
                // The range is inclusive at both ends, so a bill whose createDate equals endUtc
                // still counts toward the current period.
                val currentMonthList = list.filter { it.createDate in startUtc..endUtc }
                val currentMonth = currentMonthList.getIES()
                // Judging by the tags set below, first is income, second expense and third
                // surplus, for both all and currentMonth.
                Triple(all, region, currentMonth)
            }

            // All six values are stored as tags on the three amount views so switchDefaultHeader
            // can switch between totals and the current period without recomputing.
            tv_default_header_income.setTag(R.id.income_all, all.first)
            tv_default_header_income.setTag(R.id.income_current_month, currentMonth.first)
            tv_default_header_expense.setTag(R.id.expense_all, all.second)
            tv_default_header_expense.setTag(R.id.expense_current_month, currentMonth.second)
            tv_default_header_surplus.setTag(R.id.surplus_all, all.third)
            tv_default_header_surplus.setTag(R.id.surplus_current_month, currentMonth.third)
            tv_default_tag_expense.background.tint(PCUtils.getEColor())
            tv_default_tag_income.background.tint(PCUtils.getIColor())
            // Both ends are formatted with the slash month/day pattern and joined with a hyphen.
            tv_default_start_end_date.text = "${TimeUtils.format(region[0], TimeUtils.getSlashMonthDayFormat())}-${TimeUtils.format(region[1], TimeUtils.getSlashMonthDayFormat())}"
            // Must come after the tags are set, since it reads them to fill in the amounts.
            switchDefaultHeader()
        }
    }

    /**
     * Amounts are updated only once refreshDefault has stored the tags; until then they keep their
     * previous text.
     */
    fun switchDefaultHeader(){
        TLog.e("HomeHeader", " ---> currentThread:${Thread.currentThread()}")
        // Only the expense tag is type-checked; the income and surplus tags are cast directly,
        // which holds because refreshDefault stores all six together.
        if(MMKVUtil.get("show_all_home_surplus", false)){
            tv_default_date.text = "总计结余"
            TLog.e("HomeHeader", "1 tv_date.text:${tv_default_date.text}")
            tv_default_tag_income.text = "总收入"
            tv_default_tag_expense.text = "总支出"
            tv_default_start_end_date.gone(true)
            if(tv_default_header_expense.getTag(R.id.expense_all) is Double){
                tv_default_header_expense.text = (tv_default_header_expense.getTag(R.id.expense_all) as Double).string()
                tv_default_header_income.text = (tv_default_header_income.getTag(R.id.income_all) as Double).string()
                tv_default_header_surplus.text = (tv_default_header_surplus.getTag(R.id.surplus_all) as Double).string()
            }
        }else{
            // Current-period mode reads the start day fresh from the data manager rather than
            // using refreshDefault's copy.
            val startDay = dataManager.startDay
            val currentMonth = DuckDateHelper.getCurrentMonth(startDay)
            tv_default_date.text = string(R.string.format_month_surplus, currentMonth)
            TLog.e("HomeHeader", "2 tv_date.text:${tv_default_date.text}")
            tv_default_tag_income.text = "收入"
            tv_default_tag_expense.text = "支出"
            // The flag is true only for a start day of 1; for example a start day of 15 passes
            // false, keeping the date span shown.
            tv_default_start_end_date.gone(startDay == 1)
            if(tv_default_header_expense.getTag(R.id.expense_current_month) is Double){
                tv_default_header_expense.text = (tv_default_header_expense.getTag(R.id.expense_current_month) as Double).string()
                tv_default_header_income.text = (tv_default_header_income.getTag(R.id.income_current_month) as Double).string()
                tv_default_header_surplus.text = (tv_default_header_surplus.getTag(R.id.surplus_current_month) as Double).string()
            }
        }
    }

    /**
     * Serves two fixed pages whose views are inflated once in init and reused; position 0 maps to
     * header1 and every other position to header2.
     */
    class Adapter(val context_: BaseActivity2): PagerAdapter(), CoroutineScope by MainScope(){

        /**
         * Read only by switchHeader1 for its start day; when null the start day falls back to 1.
         */
        var book: Book? = null
        lateinit var header1: View
        lateinit var header1TvDate: TextView
        lateinit var header1TvSurplus: TextView
        lateinit var header1TvIncome: TextView
        lateinit var header1TvExpense: TextView
        lateinit var header1TvDateSpan: TextView
        lateinit var header1TvTagIncome: TextView
        lateinit var header1TvTagExpense: TextView

        lateinit var header2: View
        lateinit var header2ArcSeekBar: ArcSeekBar
        lateinit var header2TvTitle: TextView
        lateinit var header2IvFlag: ImageView
        lateinit var header2TvSlogan: TextView
        lateinit var header2TvDateSpan: TextView

        lateinit var header2TvRemindAmount: TextView
        lateinit var header2TvRemindAmountAnchor: TextView

        lateinit var header2TvCanPay: TextView
        lateinit var header2TvCanPayAnchor: TextView

        lateinit var header2TvAlreadyAmount: TextView
        lateinit var header2TvAlreadyAmountAnchor: TextView

        lateinit var header2IvAveDown: ImageView
        lateinit var header2LlOverSpend: LinearLayout
        lateinit var header2TvOverSpendCount: TextView
        init {
            // Inflated with no parent so the pager can attach and detach the view in
            // instantiateItem and destroyItem.
            header1 = LayoutInflater.from(context).inflate(R.layout.item_header_budget_1, null, false)
            header1TvDate = header1.findViewById(R.id.tv_date)
            header1TvSurplus = header1.findViewById(R.id.tv_header_surplus)
            header1TvIncome = header1.findViewById(R.id.tv_header_income)
            header1TvExpense = header1.findViewById(R.id.tv_header_expense)
            header1TvDateSpan = header1.findViewById(R.id.tv_start_end_date)
            header1TvTagIncome = header1.findViewById(R.id.tv_tag_income)
            header1TvTagExpense = header1.findViewById(R.id.tv_tag_expense)

            header2 = LayoutInflater.from(context).inflate(R.layout.item_header_budget_2, null, false)
            header2ArcSeekBar = header2.findViewById(R.id.arc_seek_bar)
            header2TvTitle = header2.findViewById(R.id.tv_title)
            header2IvFlag = header2.findViewById(R.id.iv_flag)
            header2TvSlogan = header2.findViewById(R.id.tv_slogan)
            header2TvDateSpan = header2.findViewById(R.id.tv_date_span)
            header2TvRemindAmount = header2.findViewById(R.id.tv_remind_amount)
            header2TvRemindAmountAnchor = header2.findViewById(R.id.tv_remind_amount_anchor)
            header2TvCanPay = header2.findViewById(R.id.tv_can_pay)
            header2TvCanPayAnchor = header2.findViewById(R.id.tv_can_pay_anchor)

            header2TvAlreadyAmount = header2.findViewById(R.id.tv_already_amount)
            header2TvAlreadyAmountAnchor = header2.findViewById(R.id.tv_already_amount_anchor)
            header2IvAveDown = header2.findViewById(R.id.iv_ave_down)
            header2LlOverSpend = header2.findViewById(R.id.ll_overspend)
            header2TvOverSpendCount = header2.findViewById(R.id.tv_overspend_count)

            initListener()
        }

        override fun isViewFromObject(view: View, any: Any): Boolean {
            // Pages are identified by the view itself, which is what instantiateItem returns.
            return view == any
        }

        override fun getCount(): Int {
            return 2
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val view = if(position == 0) header1 else header2
            // The same view instance is added every time, so it must have been removed by
            // destroyItem first; adding a view that still has a parent throws
            // IllegalStateException.
            container.addView(view)
            return view
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            container.removeView(obj as View)
        }

        /**
         * Tints only the tag backgrounds, leaving label texts and amounts alone.
         */
        fun refreshIEColor() {
            header1TvTagExpense.background.tint(PCUtils.getEColor())
            header1TvTagIncome.background.tint(PCUtils.getIColor())
        }

        /**
         * Mirrors switchDefaultHeader for the first pager card, but reads the start day from book
         * and uses invisible instead of gone for the date span, so the span keeps its space.
         */
        fun switchHeader1(){
            val toAll = MMKVUtil.get("show_all_home_surplus", false)
            if (toAll) {
                header1TvDate.text = "总计结余"
                header1TvTagExpense.text = "总支出"
                header1TvTagIncome.text = "总收入"
                // As in switchDefaultHeader, only the expense tag's type guards all three casts;
                // when it is not a Double the amounts keep their previous text.
                if(header1TvExpense.getTag(R.id.expense_all) is Double){
                    header1TvExpense.text = (header1TvExpense.getTag(R.id.expense_all) as Double).string()
                    header1TvIncome.text = (header1TvIncome.getTag(R.id.income_all) as Double).string()
                    header1TvSurplus.text = (header1TvSurplus.getTag(R.id.surplus_all) as Double).string()
                }
                header1TvDateSpan.invisible(true)
            } else {
                header1TvTagExpense.text = "支出"
                header1TvTagIncome.text = "收入"
                header1TvDate.text = String.format(string(R.string.format_month_surplus), DuckUtils.getCurrentMonth(book?.startDay ?: 1))
                if(header1TvExpense.getTag(R.id.expense_current_month) is Double){
                    header1TvExpense.text = (header1TvExpense.getTag(R.id.expense_current_month) as Double).string()
                    header1TvIncome.text = (header1TvIncome.getTag(R.id.income_current_month) as Double).string()
                    header1TvSurplus.text = (header1TvSurplus.getTag(R.id.surplus_current_month) as Double).string()
                }
                // With a null book this passes true, the same as a start day of 1.
                header1TvDateSpan.invisible((book?.startDay ?: 1) == 1)
            }
        }

        private fun initListener(){
            // Shares the show_all_home_surplus key with the outer view_card click, but only
            // refreshes this card.
            header1.findViewById<View>(R.id.view_click).setOnClickListener {
                MMKVUtil.put("show_all_home_surplus", !MMKVUtil.get("show_all_home_surplus", false))
                switchHeader1()
                UMUtils.onEvent("homepage_balance")
            }
            header2.setOnFastClickListener {
                // Runs in the activity's scope rather than this adapter's MainScope, and does
                // nothing when no book is loaded.
                context_.launch {
                    val book = StaticDataManager.getInstance().book
                    if(book != null){
                        UMUtils.onEvent("homepage_card_budget")
                        // Three outcomes follow: no budget opens the budget type dialog, a budget
                        // created later than now offers deletion, and otherwise a detail screen
                        // opens.
                        val budgeting = BudgetDataHelper.getBudgeting(book.localId)
                        if(budgeting == null){
                            //budget setting
                            BudgetDialog.showBudgetTypeDialog(context_)
                        }else{
                            //detail
                            val currentUtcTime = curUTCTime()
                            // A ct greater than the current UTC time by any amount, even one unit,
                            // brings up the deletion prompt instead of a detail screen.
                            if(budgeting.ct > currentUtcTime){
                                //delete
                                AppDialog.showMessageDialog(context, Gravity.BOTTOM,
                                        "删除预算", "检测到您当前的预算是在未来时间创建的，是否进行删除？", "删除"){
                                    // This deletion prompt is the only place here that passes true
                                    // as the third argument.
                                    BudgetDataHelper.save(book.localId, budgeting, true)
                                }
                            }else{
                                // A null or empty g opens the plain budget detail; any non-empty g
                                // opens the group detail.
                                if(budgeting.g.isNullOrEmpty()){
                                    BudgetDetailActivity2.start(context_, book.localId)
                                }else{
                                    BudgetGroupDetailActivity.start(context_, book.localId)
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
