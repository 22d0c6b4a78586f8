/*
 * Drives a calendar screen: a month grid whose day cells carry heat-map, income, repayment and
 * type markers, and below it the selected day's bills under a header showing budget figures and
 * the accounts due that day. Work runs in the fragment's MainScope: calcRepay fills repayMap on a
 * background dispatcher, processRawData redraws the book name and the day list, getScheme builds
 * the cell markers under schemeMutex, and then the budget header and month title are refreshed.
 * repayMap has to be rebuilt first, because reloadList and getScheme both read it. Data changes
 * arrive as EventBus events and rerun parts of the same sequence.
 */
package com.drasatro.duck.feature.calendar

import android.graphics.Color
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.drasatro.duck.R
import com.drasatro.duck.base.BaseActivity2
import com.drasatro.duck.base.BaseFragment
import com.drasatro.duck.base.mvp.BaseContract
import com.drasatro.duck.common.UserHelper
import com.drasatro.duck.data.enums.CapitalAccountType
import com.drasatro.duck.data.model.Bill
import com.drasatro.duck.data.model.CapitalAccount
import com.drasatro.duck.event.Event
import com.drasatro.duck.feature.adapter.BillRVAdapter
import com.drasatro.duck.feature.bill.edit.BillEditActivity2
import com.drasatro.duck.feature.budget2.BudgetDataHelper
import com.drasatro.duck.feature.budget2.BudgetDataManager
import com.drasatro.duck.feature.budget2.BudgetDetailActivity2
import com.drasatro.duck.feature.budget2.cycleType
import com.drasatro.duck.feature.budget2.category.BudgetGroupDetailActivity
import com.drasatro.duck.feature.capital.CreditManager
import com.drasatro.duck.feature.capital.detail.CapitalDetailActivity
import com.drasatro.duck.feature.capital.detail.DebtDetailActivity2
import com.drasatro.duck.feature.dialog.dialogs.AppDialog
import com.drasatro.duck.feature.dialog.dialogs.Book2Dialog
import com.drasatro.duck.feature.dialog.dialogs.BudgetDialog
import com.drasatro.duck.feature.dialog.dialogs.Time2Dialog
import com.drasatro.duck.feature.main.MainActivity
import com.drasatro.duck.feature.refundable.RefundableActivity
import com.drasatro.duck.feature.search.SearchActivity
import com.drasatro.duck.feature.skin.SkinManager
import com.drasatro.duck.feature.user.vip.VIPIntroSingleActivity
import com.drasatro.duck.helper.Budget2DataHelper
import com.drasatro.duck.helper.VIPHelper
import com.drasatro.duck.manager.StaticDataManager
import com.drasatro.duck.manager.SyncManager2
import com.drasatro.duck.util.DuckDateHelper
import com.drasatro.duck.util.SPUtils
import com.drasatro.duck.util.TLog
import com.drasatro.duck.util.TimeUtils
import com.drasatro.duck.util.UMUtils
import com.drasatro.duck.util.add
import com.drasatro.duck.util.appendGuid
import com.drasatro.duck.util.color
import com.drasatro.duck.util.curTime
import com.drasatro.duck.util.curUTCTime
import com.drasatro.duck.util.dayMax
import com.drasatro.duck.util.dayMin
import com.drasatro.duck.util.daySpan
import com.drasatro.duck.util.dp
import com.drasatro.duck.util.drawable
import com.drasatro.duck.util.formatTime
import com.drasatro.duck.util.gone
import com.drasatro.duck.util.invisible
import com.drasatro.duck.util.local
import com.drasatro.duck.util.runDelayed
import com.drasatro.duck.util.screenWidth
import com.drasatro.duck.util.selectorTint
import com.drasatro.duck.util.string
import com.drasatro.duck.util.sub
import com.drasatro.duck.util.tint
import com.drasatro.duck.util.utc
import com.drasatro.duck.util.ext.MMKVUtil
import com.drasatro.duck.util.ext.addFlags
import com.drasatro.duck.util.ext.alpha
import com.drasatro.duck.util.ext.filterCapital
import com.drasatro.duck.util.ext.filterNotNoneIds
import com.drasatro.duck.util.ext.getCapitalList
import com.drasatro.duck.util.ext.getCurLastStr
import com.drasatro.duck.util.ext.getCycleStr
import com.drasatro.duck.util.ext.getRealAmount
import com.drasatro.duck.util.ext.hasFlags
import com.drasatro.duck.util.ext.isNoneCycleEnded
import com.drasatro.duck.util.ext.isNoneCycleHasAve
import com.drasatro.duck.util.ext.isOpenBudget
import com.drasatro.duck.util.ext.isOpenCapital
import com.drasatro.duck.util.ext.isRefundable
import com.drasatro.duck.util.ext.matchJsonValue
import com.drasatro.duck.util.ext.parseDebt
import com.drasatro.duck.util.ext.setCapital
import com.drasatro.duck.util.ext.setOnFastClickListener
import com.drasatro.duck.util.ext.withDefault
import com.google.gson.Gson
import com.haibin.calendarview.Calendar
import com.haibin.calendarview.CalendarView
import kotlinx.android.synthetic.main.fragment_calendar.*
import kotlinx.android.synthetic.main.item_header_calendar.ll_repay
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import kotlin.math.max

/**
 * Delegating CoroutineScope to MainScope makes every bare launch here start on the main dispatcher
 * under one shared job; heavy steps move off it through withDefault.
 */
class CalendarFragment : BaseFragment<BaseContract.Presenter>(), CoroutineScope by MainScope() {

    companion object {
        const val TAG = "CalendarFragment"
    }

    /**
     * Inflated in initView and attached to the bill adapter as its header. The lateinit views
     * below are its children, though reloadBudget looks several of them up again by id on every
     * call.
     */
    lateinit var header: View
    lateinit var headerRepay: LinearLayout
    lateinit var headerBudget: ConstraintLayout
    lateinit var tvKey1: TextView
    lateinit var tvKey2: TextView
    lateinit var tvValue1: TextView
    lateinit var tvValue2: TextView
    lateinit var groupOverspend: Group
    lateinit var groupKeyValue2: Group
    lateinit var tvOverCount: TextView
    lateinit var tvBudgetMore: TextView
    lateinit var rvRepay: androidx.recyclerview.widget.RecyclerView
    /**
     * Shows the repayMap entries for the selected day; reloadList fills it through setNewInstance.
     */
    lateinit var repayAdapter: RepayRVAdapter

    lateinit var viewHasBillHeader: View
    lateinit var tvSlogan: TextView
    lateinit var tvDayRepayAmountAnchor: TextView
    lateinit var tvDayRepayAmount: TextView
    lateinit var ivAveDown: ImageView

    /**
     * Created on first access, which happens in initView. It lists only the selected day's
     * non-refundable bills that pass filterCapital, with the header, the empty view and the footer
     * around them.
     */
    val adapter: BillRVAdapter by lazy {
        BillRVAdapter(ArrayList<MultiItemEntity>(), BillRVAdapter.ATTACH_CALENDAR, _mActivity as BaseActivity2)
    }

    lateinit var viewHasBillFooter: View
    lateinit var emptyView: View
    lateinit var tvEmpty: TextView

    /**
     * Marker cells keyed by Calendar.toString(). resetScheme clears and refills it, while
     * reloadSchemeByMonth only adds to it, so cells of previously visited months stay until the
     * next reset.
     */
    var calendarMap: MutableMap<String, Calendar> = mutableMapOf()

    /**
     * Serialises getScheme runs. They execute on a background dispatcher and rewrite the scheme of
     * the calendar view's own Calendar objects, so without the lock a reset and a month-load
     * refresh could modify the same cells at once.
     */
    private val schemeMutex = Mutex()

    val dataManager = StaticDataManager.getInstance()

    /**
     * Maps a day string (the first eight characters of the repay date) to the accounts due that
     * day. Each Triple holds the account plus two amounts: theoryAmount and 0.0 for types 5 and 6,
     * or billingAmount and unBillingAmount for type 2. Only reloadRepay assigns it, and always
     * with a fresh map.
     */
    var repayMap: MutableMap<String, MutableList<Triple<CapitalAccount, Double, Double>>> =
        mutableMapOf()


    override fun getLayoutRes(): Int {
        return R.layout.fragment_calendar
    }

    override fun isRegisterEventBus(): Boolean {
        return true
    }

    override fun initView() {
        // Row height follows the screen: the width minus 38dp, split over seven columns, times a
        // fixed ratio. For example, 966 px of remaining width gives 138 px per column and a height
        // of about 174 px.
        calendarView.setCalendarItemHeight(((screenWidth - 38.dp) / 7f * 1.26086956521739f).toInt())

        swipe_refresh_layout.setColorSchemeColors(color(R.color.base_color))
        // Pull-to-refresh starts switched off; the adapter's long-click listener sets it back to
        // enabled when selection mode ends.
        swipe_refresh_layout.isEnabled = false
        calendarLayout.setupSwipeRefreshLayout(swipe_refresh_layout)

        // Inflated without attaching to a parent, so the adapter can own it as a header view.
        header = LayoutInflater.from(context).inflate(R.layout.item_header_calendar, null, false)
        tvDayRepayAmountAnchor = header.findViewById(R.id.tv_repay_title)
        tvDayRepayAmount = header.findViewById(R.id.tv_repay_amount)
        viewHasBillHeader = header.findViewById(R.id.view_has_bill_header)
        tvSlogan = header.findViewById(R.id.tv_slogan)
        headerRepay = header.findViewById(R.id.ll_repay)
        headerBudget = header.findViewById(R.id.cl_budget)
        tvKey1 = headerBudget.findViewById(R.id.tv_key_1)
        tvKey2 = headerBudget.findViewById(R.id.tv_key_2)
        tvValue1 = headerBudget.findViewById(R.id.tv_value_1)
        tvValue2 = headerBudget.findViewById(R.id.tv_value_2)
        groupOverspend = header.findViewById(R.id.group_overspend)
        groupKeyValue2 = header.findViewById(R.id.group_key_value_2)
        tvOverCount = header.findViewById(R.id.tv_over_count)
        tvBudgetMore = header.findViewById(R.id.tv_more)
        rvRepay = header.findViewById(R.id.rv_repay)
        ivAveDown = header.findViewById(R.id.iv_ave_down)


        val footer = LayoutInflater.from(context).inflate(R.layout.item_footer_calendar, null, false)
        viewHasBillFooter = footer.findViewById(R.id.view_has_bill_footer)


        emptyView = LayoutInflater.from(context).inflate(R.layout.item_empty_calendar, null, false)
        // The empty-state text is found with an id from the calendar library's resources, so
        // item_empty_calendar must declare a view with that id.
        tvEmpty = emptyView.findViewById<TextView>(com.haibin.calendarview.R.id.tv_1)

        // Footers keep their insertion order, so the empty view sits above the regular footer.
        adapter.addHeaderView(header)
        adapter.addFooterView(emptyView)
        adapter.addFooterView(footer)
        recycler_view.adapter = adapter


        repayAdapter = RepayRVAdapter()
        rvRepay.adapter = repayAdapter

    }

    override fun onInvisible() {
        // Brings the floating button back in, in case long-press selection had moved it out.
        float_button.animateIn()

        showLayer(false)
    }

    override fun onResume() {
        super.onResume()

        // Lets the calendar re-evaluate today, so the current-day marking stays correct when the
        // date changes while the screen is paused.
        calendarView.updateCurrentDate()
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Only the children are cancelled. The MainScope job itself stays active, so coroutines
        // launched after the view is recreated still run.
        this.coroutineContext.cancelChildren()
    }


    override fun loadSkin() {
        // The month and week pagers are invalidated as well as the view itself, so cells drawn
        // with the previous skin colours repaint.
        calendarView.postInvalidate()
        calendarView.monthViewPager.invalidate()
        calendarView.weekViewPager.invalidate()

        // The "more" pill gets the dark theme colour at 10% alpha.
        header.findViewById<View>(R.id.tv_more).background.tint(
            SkinManager.colorThemeDark().alpha(0.1f)
        )

        tv_anchor1.setTextColor(SkinManager.colorThemeLight())

        iv_filter.background.selectorTint(SkinManager.colorThemeLight())

        (_mActivity as BaseActivity2).loadChildSkin(cl_container)

        (_mActivity as BaseActivity2).loadChildSkin(headerBudget)
        (_mActivity as BaseActivity2).loadChildSkin(header)

        (_mActivity as BaseActivity2).loadChildSkin(headerRepay)
        (_mActivity as BaseActivity2).loadChildSkin(emptyView)
    }

    override fun loadData() {
        // Full refresh in a fixed order: capital icon, repayMap off the main thread, filter icon,
        // list, markers, budget header and month title. Repay must come before processRawData and
        // resetScheme, because reloadList and getScheme read repayMap.
        launch {
            reloadCapitalIcon()

            withDefault {
                reloadRepay()
            }

            // The icon is selected when the stored filter string is non-empty. The default is
            // "123" for VIP users and empty otherwise, so a VIP user who never saved a filter sees
            // the icon selected.
            iv_filter.isSelected = MMKVUtil.get(
                "calendar_filter".appendGuid(),
                if (VIPHelper.isVIP()) "123" else ""
            ).isNotEmpty()

            processRawData()

            resetScheme()

            reloadBudget()

            reloadDate()
        }
    }

    suspend fun processRawData() {
        // Shared by loadData, the event handler and the filter dialog. It shows the floating
        // button, updates the book header and then rebuilds the day list.
        float_button.animateIn(true)
        reloadBook()


        reloadList()
    }

    // 事件和事件回调
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: Event) {
        // Runs on the main thread. Branches that do data work launch into the MainScope, so their
        // withDefault steps leave the main thread while view updates stay on it.
        when (event.type) {
            Event.TYPE_SYNC_DATA -> refreshSyncStatus()
            Event.TYPE_DISPATCH_MAIN_DATA -> {
                if (event.flags.hasFlags(Event.FLAG_DISPATCH_BOOK, Event.FLAG_DISPATCH_BILL, Event.FLAG_DISPATCH_CAPITAL, Event.FLAG_DISPATCH_CATEGORY)) {
                    // When FLAG_DISPATCH_BOOK is present the calendar jumps back to the current month and
                    // rebuilds all markers. Otherwise only the page on screen is refreshed and the
                    // selected day is kept.
                    launch {
                        withDefault {
                            reloadRepay()
                        }

                        processRawData()

                        if (event.flags.hasFlags(Event.FLAG_DISPATCH_BOOK)) {
                            resetScheme()
                        } else {
                            reloadSchemeByMonth(calendarView.currentMonthCalendars)
                        }

                        reloadBudget()
                    }
                }
            }

            // Unlike the other branches, this one calls reloadRepay directly on the main
            // dispatcher; the markers are then rebuilt from today's month.
            Event.TYPE_REFRESH_USER_BY_CHANGE_CAPITAL -> {
                launch {
                    reloadRepay()

                    processRawData()

                    resetScheme()
                }
            }

            // Only the book header and the day list are redrawn; markers and budget are left
            // untouched.
            Event.TYPE_DISPATCH_T_DATA -> {
                launch {
                    processRawData()
                }
            }

            Event.TYPE_PC_CHANGE_CAPITAL_ICON -> reloadCapitalIcon()

            Event.TYPE_REFRESH_BUDGET -> reloadBudget()

            Event.TYPE_REFRESH_USER -> {
                val floatActive = float_active
                // The check-in listener is optional, so the safe call does nothing when none is
                // set.
                floatActive.checkInUserListener?.invoke()
            }

            Event.TYPE_UPDATE_SKIN -> loadSkin()

            Event.TYPE_REFRESH_ACTIVE -> {
                val floatActive = float_active
                floatActive.loadData()

            }
        }
    }


    /**
     * Scrolls back to today's month, then rebuilds the markers for the visible page from scratch.
     * calendarMap is cleared before the lock is taken, so markers from other months disappear. The
     * rebuilt map goes to setSchemeDate, which replaces the view's marker set, whereas
     * reloadSchemeByMonth merges through addSchemeDate.
     */
    suspend fun resetScheme() {
        calendarView.scrollToCurrent()
        reloadDate()
        calendarMap.clear()
        val map = schemeMutex.withLock {
            withDefault {
                getScheme(calendarView.currentMonthCalendars)
            }
        }
        calendarMap.putAll(map)

        // The delayed block reads calendarMap when it runs, so cells merged in by
        // reloadSchemeByMonth in the meantime are included.
        runDelayed(100) {
            calendarView.setSchemeDate(calendarMap)
        }
    }

    /**
     * 刷新账户资产图标是否显示
     */
    fun reloadCapitalIcon() {
        // The asset icon is always visible while capital accounts are enabled; otherwise the
        // stored hide_capital_icon flag decides whether it shows.
        val visible = if (isOpenCapital()) {
            View.VISIBLE
        } else {
            if (MMKVUtil.get("hide_capital_icon", false)) {
                View.INVISIBLE
            } else {
                View.VISIBLE
            }
        }
        iv_capital.invisible(visible != View.VISIBLE)
    }

    fun reloadRepay() {
        // Replaces repayMap with a freshly computed map. Callers wrap this in withDefault, except
        // the capital-change event branch.
        repayMap = calcRepay()
    }

    /**
     * 刷新账本
     */
    private fun reloadBook() {
        // Returns when the fragment is detached, since the synthetic view fields below need its
        // view.
        if (!isAdded) return
        val book = dataManager.book
        if (book == null) {
            tv_book_name.text = "无账本"
        } else {
            tv_book_name.text = book.name

            // A frozen book swaps the floating add button for the freeze panel; with no book, both
            // keep their current state.
            float_button.gone(book.isFreeze)
            float_freeze_panel.gone(!book.isFreeze)

            // The book's start day goes to the calendar view; with no book, the previous value
            // stays.
            calendarView.setStartDay(dataManager.startDay, 0)
        }
    }


    /**
     * 加载列表
     */
    suspend fun reloadList() {
        // Rebuilds the day section for calendarView.selectedCalendar: first the repayment block in
        // the header, then the bill list and the refundable bar. It must run after reloadRepay so
        // that repayMap matches the current data.
        val selectedCalendar = calendarView.selectedCalendar
        TLog.e("logcat", "selectedCalendar:" + Gson().toJson(selectedCalendar))

        // 1、头部欠款信息
        if (ll_repay != null) {
            // The lookup only matches when Calendar.toString() has the same eight-character day
            // form that calcRepay uses for its keys.
            val repayInfo = repayMap.get(selectedCalendar.toString())
            val filterCalendar = MMKVUtil.get(
                "calendar_filter".appendGuid(),
                if (VIPHelper.isVIP()) "123" else ""
            )

            TLog.e(
                "logcat", "REPAY ："
                        + selectedCalendar

                        + "  repayInfo == null："
                        + (repayInfo == null)

                        + "  isOpenCapital:"
                        + isOpenCapital()

                        + "  !filterCalendar.contains(\"3\")"
                        + (!filterCalendar.contains("3"))
            )
            // Repayments appear only when the day has due accounts, capital accounts are enabled
            // and the filter contains "3". The VIP default "123" satisfies this; the empty non-VIP
            // default hides the block.
            if (repayInfo == null || !isOpenCapital() || !filterCalendar.contains("3")) {
                ll_repay.gone(true)
            } else {
                TLog.e("logcat", "REPAY 2")
                ll_repay.gone(false)

                repayAdapter.setNewInstance(repayInfo)

                // Absolute values are summed so that signed debts add up. First amounts of -200
                // and 0 give 200 and the still-to-pay wording; a total of exactly 0.0 selects the
                // settled wording and blanks the amount.
                var amount = withDefault {
                    repayInfo.sumOf { Math.abs(it.second) }
                }
                val title = if (selectedCalendar.isCurrentDay) "今日" else "本日"
                tvDayRepayAmountAnchor.text =
                    title + if (amount == 0.0) {
                        "欠款已结清"
                    } else {
                        "还需还款"
                    }
                tvDayRepayAmount.text =
                    if (amount == 0.0) {
                        ""
                    } else {
                        amount.string()
                    }
            }
        }

        // 2、当日账单及可退款账单
        val adapterList = ArrayList<Bill>()

        // Mutated inside the withDefault block below, together with adapterList; both are read
        // only after that block returns.
        var refundAmount = 0.0

        // daySpan gives the selected day's first and last moment. Both are converted to UTC to
        // match bill createDate, and both bounds are inclusive.
        val span = selectedCalendar.toString().daySpan()
        val startUTCDate = span.first.utc()
        val endUTCDate = span.second.utc()
        TLog.e("logcat", "startUTCDate:$startUTCDate -- endUTCDate:$endUTCDate")

        val result =
            withDefault {
                val dayBills = dataManager.bills.filter {
                    it.accountBookId == dataManager.book?.localId
                            && it.createDate >= startUTCDate
                            && it.createDate <= endUTCDate
                }
                // Refundable bills never reach the list; they only feed the refundable bar's count
                // and total. The list gets the remaining bills that also pass filterCapital.
                dayBills.filter { it.isRefundable() }.forEach {
                    adapterList.add(it)
                    refundAmount = refundAmount.add(it.amount)
                }
                dayBills.filter { !it.isRefundable() && it.filterCapital() }
                    .toMutableList<MultiItemEntity>()
            }

        // The empty view is hidden as soon as the list holds a single bill.
        emptyView.gone(result.size > 0)
        adapter.setNewInstance(result)

        // The refundable bar shows only when the day has refundable bills, and its amount is the
        // sum of their amounts.
        ll_refundable.gone(adapterList.isEmpty())
        tv_refundable_amount.text = refundAmount.string()
    }

    override fun initListener() {
        // In selection mode (it is true), pull-to-refresh and the sync icon are disabled and the
        // floating button moves out; leaving selection mode restores all three.
        adapter.longClickListener = {
            swipe_refresh_layout.isEnabled = !it

            iv_sync.invisible(it)

            if (it) {
                UMUtils.onEvent("choice_visit", "日历")

                float_button.animateOut()
            } else {
                float_button.animateIn()

            }
        }

        ll_refundable.setOnClickListener {
            UMUtils.onEvent("homepage_refundbill", "日历")

            RefundableActivity.start(_mActivity)
        }

        // 悬浮按钮记账时使用选中日期
        float_button.createDateListener = {
            calendarView?.selectedCalendar.toString() + curTime().substring(8)
        }
        // 列表滚动时通知悬浮按钮
        recycler_view.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            // Passes each vertical scroll delta to the floating button.
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                float_button.whenRecyclerViewScroll(dy)
            }
        })

        // Tapping the asset icon casts the host to MainActivity and switches it to page index 1,
        // so the host must be a MainActivity.
        iv_capital.setOnClickListener {
            UMUtils.onEvent("homepage_bookasset", "日历")

            (_mActivity as MainActivity).setCurrentItem(1)
        }
        swipe_refresh_layout.setOnRefreshListener {
            // Forces a sync. The spinner is stopped by refreshSyncStatus once a sync event reports
            // that syncing has ended.
            SyncManager2.start(true)
        }

        calendarView.setOnCalendarSelectListener(object : CalendarView.OnCalendarSelectListener {
            override fun onCalendarOutOfRange(calendar: Calendar?) {
            }

            // Selecting a day reruns getScheme for the visible page, because the selected cell is
            // handled specially there: it always joins the heat-map shape and gets no separate
            // expense or income strip. The list and the budget header then follow the new day.
            override fun onCalendarSelect(calendar: Calendar, isClick: Boolean) {
                TLog.e("logcat", "onCalendarSelect:$calendar--isClick:$isClick")
                // The empty-state wording depends on whether the selected day is today.
                tvEmpty.text =
                    (if (calendar.isCurrentDay) "今" else "本") + "日还没有记账哦~"

                reloadSchemeByMonth(calendarView.currentMonthCalendars)

                if (isClick) {
                    UMUtils.onEvent("calendar_date")
                }

                launch {
                    reloadList()
                    reloadBudget()
                }
            }

            override fun onMonthChangeIDLE() {
                launch {
                    reloadDate()
                }
            }
        })

        calendarView.setOnViewLoadListener(object : CalendarView.OnViewLoadListener {
            override fun onMonthLoad(year: Int, month: Int) {
                // A newly loaded month page gets its markers computed and merged into the existing
                // set.
                reloadSchemeByMonth(calendarView.currentMonthCalendars)
            }

            override fun onWeekLoad(calendars: MutableList<Calendar>?) {

            }
        })

        view_account_book.setOnFastClickListener {
            Book2Dialog.showBookChoiceDialog(_mActivity as BaseActivity2)
        }
        iv_search.setOnClickListener {
            UMUtils.onEvent("calendar_search", UMUtils.getIsVIPValue())
            SearchActivity.start(_mActivity)
        }

        tv_date.setOnClickListener {
            // The year-month picker opens at the start of the selected day and respects the book's
            // start day; the chosen month is then shown from its first day.
            showLayer(false)
            Time2Dialog.showYearMonthDialog(
                _mActivity,
                calendarView.selectedCalendar.toString().dayMin(),
                dataManager.startDay
            ) { year, month, _ ->
                calendarView.scrollToCalendar(year, month, 1)
            }
        }
        tv_anchor1.setOnClickListener {
            showLayer(false)

            UMUtils.onEvent("calendar_show", UMUtils.getIsVIPValue())

            // Reads the same "calendar_filter" key, with the guid appended, through SPUtils with
            // the same VIP-dependent default, and passes it to the dialog as the current
            // selection.
            val filterCalendar = SPUtils.get(
                context,
                "calendar_filter".appendGuid(),
                if (VIPHelper.isVIP()) "123" else ""
            ) as String

            Book2Dialog.showCalendarFilterDialog(
                _mActivity,
                filterCalendar
            ) { filter ->
                // stores the filter and redraws the month (VIP), or shows the VIP intro
                CalendarFilterSelectionListener(this@CalendarFragment)(filter)
                // After the listener has run, the icon mirrors the chosen filter. The list and
                // markers are then rebuilt, since reloadList reads the filter for the repayment
                // block.
                iv_filter.isSelected = filter.isNotEmpty()
                launch {
                    processRawData()
                    resetScheme()
                }
            }
        }
        // Picks the destination from the book's budget. No budget opens the budget type dialog; a
        // budget whose ct is later than curUTCTime offers deletion; one without g entries opens
        // the single budget detail; anything else opens the group detail. With no book, the lookup
        // uses an empty id.
        headerBudget.setOnClickListener {
            val localId = dataManager.book?.localId ?: ""

            UMUtils.onEvent("calendar_budget")

            val budgetBean = BudgetDataManager.getInstance().budgetMap[localId]
            if (budgetBean == null) {
                BudgetDialog.showBudgetTypeDialog(_mActivity)
            } else if (budgetBean.ct > curUTCTime()) {
                // 预算创建时间在未来，提示删除
                AppDialog.showMessageDialog(
                    _mActivity,
                    80,
                    "删除预算",
                    "检测到您当前的预算是在未来时间创建的，是否进行删除？",
                    "删除"
                ) {
                    BudgetDataHelper.saveBudget(localId, budgetBean, true)
                }
            } else if (budgetBean.g.isNullOrEmpty()) {
                BudgetDetailActivity2.start(_mActivity, localId)
            } else {
                BudgetGroupDetailActivity.start(_mActivity, localId)
            }
        }
        // Registering the child ids is what makes setOnItemChildClickListener fire for the card
        // and for the amount button.
        repayAdapter.addChildClickViewIds(R.id.ll_card_add, R.id.tv_repay_action)
        repayAdapter.setOnItemChildClickListener { _, view, position ->
            val info = repayAdapter.getItem(position)
            val capital = info.first

            when (view.id) {
                R.id.ll_card_add -> {
                    UMUtils.onEvent("calendar_account")

                    // Types 5 and 6 open the debt detail screen; every other type opens the
                    // general capital detail.
                    if (capital.type != 5 && capital.type != 6) {
                        CapitalDetailActivity.start(_mActivity, capital, false)
                    } else {
                        DebtDetailActivity2.start(_mActivity, capital, false)
                    }
                }
                R.id.tv_repay_action -> {
                    UMUtils.onEvent("calendar_repay")
                    val should = info.second
                    val notOutBill = info.third
                    TLog.e("CalendarFragment", "info.second：$should  info.third：$notOutBill")

                    // Opens the bill editor for this account, with a code of 4, 6 or 2 chosen by
                    // account type and an amount taken from the row.
                    BillEditActivity2.start(
                        _mActivity,
                        null,
                        capital.localId,
                        false,
                        run {
                            if (capital.type == 5) {
                                4
                            } else if (capital.type == 6) {
                                6
                            } else {
                                2
                            }
                        },
                        run {
                            // The billed amount is used when it is positive, otherwise the
                            // unbilled one, and the result is always made positive. For example,
                            // 0.0 and -350 give 350, while 120 and -50 give 120.
                            Math.abs(if (should > 0) should else notOutBill)
                        })
                }
            }
        }
    }

    fun reloadDate() {
        // Appends "000000" to form the start of the selected day, asks DuckDateHelper for the
        // month range under the book's start day, and formats the first element of that range as
        // year and month.
        tv_date.text = DuckDateHelper.getMonthLimit(
            calendarView.selectedCalendar.toString() + "000000",
            dataManager.startDay
        )[0].formatTime(TimeUtils.getCHYearMonthFormat())
    }

    fun reloadSchemeByMonth(calendars: MutableList<Calendar>?) {
        // Nothing happens without a page list or a loaded book.
        if (calendars == null) return
        if (dataManager.book == null) return

        // Unlike resetScheme, this merges: calendarMap keeps its other entries, addSchemeDate adds
        // the new cells, and nothing scrolls.
        launch {
            val map = schemeMutex.withLock {
                withDefault {
                    getScheme(calendars)
                }
            }

            calendarMap.putAll(map)
            calendarView.addSchemeDate(map)
        }
    }

    fun refreshSyncStatus() {
        if (!isAdded) return

        // While syncing, the icon is shown and rotating; otherwise the pull-to-refresh spinner
        // stops and the icon is hidden.
        if (SyncManager2.syncing()) {
            iv_sync.alpha = 1f
            iv_sync.startAnimation(AnimationUtils.loadAnimation(_mActivity, R.anim.rotate))
        } else {
            swipe_refresh_layout.isRefreshing = false
            iv_sync.alpha = 0f
            iv_sync.clearAnimation()
        }
    }

    fun reloadBudget3() {
        // Budget header variant built from BudgetDataManager and the selected day. It hides the
        // budget block when budgets are off, and also when the selected day falls outside the
        // current budget period.
        launch {
            val budgetManager = BudgetDataManager.getInstance()

            val localId = dataManager.book?.localId ?: ""
            dataManager.startDay

            val budgetBean = budgetManager.budgetMap.get(localId)

            // With budgets off, the block is hidden and the header card gets the rounded-top
            // background; when the block is shown, the square background is used instead.
            if (!isOpenBudget()) {
                headerBudget.gone(true)
                viewHasBillHeader.background = drawable(R.drawable.shape_round_top_white_radius_8)
                viewHasBillHeader.background.tint(SkinManager.colorCardBackground())
                return@launch
            }

            // Without a current period index for this book, the header is left as it was.
            val curIndex = budgetManager.curIndexMap[localId] ?: return@launch

            if (budgetBean == null) {
                // 该账本没有预算

                tvBudgetMore.text = "设置预算"
                tvKey1.text = "预算剩余"
                tvKey2.text = "今日还能消费"

                tvValue1.text = 0.0.string()
                tvValue2.text = 0.0.string()

                tvSlogan.text = "再吃土就剑手"

                ivAveDown.visibility = View.GONE
                groupKeyValue2.gone(false)
                tvValue1.setTextColor(color(R.color.gray_999999))
                tvValue2.setTextColor(color(R.color.gray_999999))
                groupOverspend.gone(true)
            } else {
                //有预算
                budgetBean.isNoneCycleEnded()

                val selectedCalendar = calendarView?.selectedCalendar.toString()

                // dateSpanIndexMap must contain the book, or the !! throws; a missing index entry
                // simply ends the update.
                val span =
                    budgetManager.dateSpanIndexMap[localId]!![curIndex] ?: return@launch

                TLog.e("reloadBudget", "span:${span.first} -- ${span.second}")

                // A cycle type 0 budget is treated as running from its first day up to today,
                // while other types use the period's own end. Only the yyyyMMdd part of each bound
                // is kept.
                val span2 = if (budgetBean.cycleType() == 0) {
                    span.first.substring(0, 8) to curTime().substring(0, 8)
                } else {
                    span.first.substring(0, 8) to span.second.substring(0, 8)
                }


                val startDay = span2.first
                val endDay = span2.second
                // Plain string comparison works here because both sides are fixed-width
                // eight-digit day strings, so lexical order equals date order; both ends are
                // inclusive.
                if (selectedCalendar.compareTo(endDay) <= 0 && selectedCalendar.compareTo(startDay) >= 0) {
                    headerBudget.gone(false)
                    viewHasBillHeader.background = drawable(R.drawable.shape_white)
                    viewHasBillHeader.background.tint(SkinManager.colorCardBackground())

                    val isTotal = budgetBean.g.isNullOrEmpty()

                    // 查看更多
                    tvBudgetMore.text = "查看更多"

                    // 提示语
                    tvSlogan.text = budgetBean.s?.takeUnless { it.isEmpty() }
                        ?: "再吃土就剑手"


                    var overCount = 0
                    if (!isTotal) {
                        // Counts the groups that spent more than their budget, ignoring those
                        // whose name starts with "none-"; a missing map entry counts as 0.
                        overCount = budgetManager.groupAmountIndexMap[localId]?.get(curIndex)
                            ?.filter { !it.name.startsWith("none-") }
                            ?.count { it.budgetAmount < it.expenseAmount }
                            ?: 0

                        groupOverspend.gone(overCount == 0)

                        tvOverCount.text = overCount.toString()
                    }


                    val curIndexData = budgetManager.curIndexDataMap[localId]
                    // Destructures the first and third numbers of the period's amount triple.
                    // amountIndexMap must contain the book, and a missing index entry ends the
                    // update.
                    val (shouldUse, _, subTract) = budgetManager.amountIndexMap[localId]!![curIndex]
                        ?: return@launch

                    // Remaining amount: for example, 3000 - 3200 = -200, which switches the labels
                    // to the overspent wording.
                    val remainer = shouldUse - subTract
                    val remindText = if (isTotal) "总" else ""
                    val remindLabel = if (remainer < 0) "超支" else "剩余"

                    // Labels are set for cycle types 0 to 4; any other value leaves the previous
                    // labels in place.
                    when (budgetBean.cycleType()) {
                        0 -> {
                            tvKey1.text = "总预算" + remindLabel
                            tvKey2.text = "已消费"
                        }

                        1 -> {
                            tvKey1.text = "月" + remindText + "预算" + remindLabel
                            tvKey2.text = if (remainer < 0) "剩余日均可消费" else "今日还能消费"
                        }

                        2 -> {
                            tvKey1.text = "年" + remindText + "预算" + remindLabel
                            tvKey2.text = if (remainer < 0) "剩余月均可消费" else "本月还能消费"
                        }

                        3 -> {
                            tvKey1.text = "日" + remindText + "预算" + remindLabel
                            tvKey2.text = if (remainer < 0) "剩余日均可消费" else "今日还能消费"
                        }

                        4 -> {
                            tvKey1.text = "周" + remindText + "预算" + remindLabel
                            tvKey2.text = if (remainer < 0) "剩余日均可消费" else "今日还能消费"
                        }
                    }

                    // The colour and the arrow follow isAveDown. For cycle type 0 the second value
                    // is the spent amount; otherwise it is remindAve.
                    if (curIndexData != null) {
                        if (curIndexData.isAveDown) {
                            tvValue2.setTextColor(color(R.color.red_FF8266))
                            ivAveDown.invisible(false)
                        } else {
                            tvValue2.setTextColor(color(R.color.black_444444))
                            ivAveDown.invisible(true)
                        }

                        if (budgetBean.cycleType() == 0) {
                            tvValue2.text = subTract.string()
                        } else {
                            tvValue2.text = curIndexData.remindAve.string()

                        }
                    }
                } else {
                    headerBudget.gone(true)
                    viewHasBillHeader.background =
                        drawable(R.drawable.shape_round_top_white_radius_8)
                    viewHasBillHeader.background.tint(SkinManager.colorCardBackground())
                }
            }
        }
    }

    fun reloadBudget2() {
        // Budget header variant driven by Budget2DataHelper's current budget and its period index.
        launch {
            val localId = dataManager.book?.localId ?: ""
            val startDay = dataManager.startDay

            val budget = Budget2DataHelper.getBudgeting(localId)
            val index = Budget2DataHelper.getIndex(budget, startDay)

            val user = UserHelper.getInstance().user
            var visiable = false

            // For cycle types 0 to 2, visibility depends on the selected day: type 0 only needs
            // the day to be on or after the period start, while types 1 and 2 need it within start
            // and end. A null budget or any other type falls back to whether the user's
            // isOpenBudget is 1.
            if (budget?.c?.t in 0..2) {
                // 周期预算
                val span = Budget2DataHelper.getDateSpanByIndex(budget!!, startDay)
                val selectedCalendar = calendarView?.selectedCalendar.toString()

                // The same suffix is appended to both sides, so the comparison behaves like a
                // comparison of the eight-character day prefixes.
                visiable = if (budget.c?.t == 0) {
                    selectedCalendar + "000000" >= span[0].substring(
                        0,
                        8
                    ) + "000000"
                } else {
                    selectedCalendar + "000000" >= span[0].substring(
                        0,
                        8
                    ) + "000000" && selectedCalendar + "235959" <= span[1].substring(
                        0,
                        8
                    ) + "235959"
                }
            } else {
                visiable = (user.isOpenBudget == 1)
            }

            // The block is hidden when budgets are on but the day is outside the period, or when
            // isOpenBudget is 0; every other combination shows it.
            if (user.isOpenBudget == 1 && !visiable || user.isOpenBudget == 0) {
                viewHasBillHeader.background =
                    ContextCompat.getDrawable(_mActivity, R.drawable.shape_round_top_white_radius_8)
                viewHasBillHeader.background.tint(SkinManager.colorCardBackground())
                headerBudget.visibility = View.GONE
            } else {
                headerBudget.visibility = View.VISIBLE
                viewHasBillHeader.background =
                    ContextCompat.getDrawable(_mActivity, R.drawable.shape_white)
                viewHasBillHeader.background.tint(SkinManager.colorCardBackground())

                val tSlogan = "再吃土就剑手"
                if (budget == null) {
                    tvBudgetMore.text = "设置预算"
                    tvKey1.text = "预算剩余"
                    tvKey2.text = "今日还能消费"
                    tvValue1.text = 0.0.string()
                    tvValue2.text = 0.0.string()
                    tvSlogan.text = tSlogan
                    ivAveDown.visibility = View.GONE
                    groupKeyValue2.gone(false)
                    tvValue1.setTextColor(color(R.color.gray_999999))
                    tvValue2.setTextColor(color(R.color.gray_999999))
                    groupOverspend.visibility = View.GONE
                } else {
                    // In this variant, isTotal is true when g has entries, and it then adds "总" to
                    // the key text.
                    val isTotal = budget.g?.isNotEmpty() == true
                    tvBudgetMore.text = "查看更多"
                    tvSlogan.text =
                        if (TextUtils.isEmpty(budget.s)) tSlogan else budget.s

                    val cycle = budget.c?.t
                    var keyText = ""
                    var valueText1 = ""
                    var valueText2 = ""
                    val totalText = if (isTotal) "总" else ""

                    // 获取预算相关数据（2.0）
                    Budget2DataHelper.getBudgetReportData(
                        budget,
                        dataManager.book!!, index, true, null,
                        { overspend: Pair<Int, Double>? ->
                            val overCount = overspend?.first ?: 0
                            // The overspend count defaults to 0 when the callback passes null.
                            tvOverCount.text = overCount.toString()
                        },
                        null,
                        { (total, expense, _): Triple<Double, Double, Double> ->
                            val remain = total - expense
                            // Cycles 1 and 2 get a prefix and other cycles none. The key text ends
                            // in the overspent or remaining wording according to the sign of total
                            // minus expense, and the first value is its absolute value; for
                            // example, 500 - 650 shows 150 as overspent.
                            val cycleName = when (cycle) {
                                1 -> "月"
                                2 -> "年"
                                else -> ""
                            }
                            keyText = cycleName + totalText + "预算" + if (remain < 0) "超支" else "剩余"
                            valueText1 = Math.abs(remain).string()
                            valueText2 = ""
                        },
                        null,
                        null,
                        { (average, _, _): Triple<Double, Double, Boolean> ->
                            valueText2 = if (cycle == 0) valueText1 else average.string()
                            // For cycle 0 the second value repeats the first; otherwise the
                            // callback's average is shown.
                            tvKey2.text = if (cycle == 0) "已消费" else "今日还能消费"
                        },
                        null,
                        {
                            // The texts gathered by the other callbacks reach tvKey1 and both
                            // value views only here.
                            tvKey1.text = keyText
                            tvValue1.text = valueText1
                            tvValue2.text = valueText2
                        }
                    )
                }
            }
        }
    }

    fun reloadBudget() {
        // Budget header variant used by the load and event paths. With budgets off, it hides the
        // block and returns; the card background switches between rounded-top and square to match.
        if (!isOpenBudget()) {
            viewHasBillHeader.background =
                drawable(R.drawable.shape_round_top_white_radius_8)
            viewHasBillHeader.background.tint(SkinManager.colorCardBackground())

            headerBudget.gone(true)

            return
        } else {
            viewHasBillHeader.background = drawable(R.drawable.shape_white)
            viewHasBillHeader.background.tint(SkinManager.colorCardBackground())

            headerBudget.gone(false)
        }

        val manager = BudgetDataManager.getInstance()
        // The rest of the method reads BudgetDataManager's maps for the current book; a missing
        // budget shows placeholder texts and zero values.
        val bean = manager.budgetMap[getBookId()]
        // 无预算情况
        if (bean == null) {
            // 查看更多
            header.findViewById<TextView>(R.id.tv_more).text = "设置预算"

            // 提示语
            header.findViewById<TextView>(R.id.tv_slogan).text = "再吃土就剑手"

            header.findViewById<TextView>(R.id.tv_key_1).text = "剩余预算"
            header.findViewById<TextView>(R.id.tv_key_2).text = "今日还能消费"

            header.findViewById<TextView>(R.id.tv_value_1).text = 0.0.string()
            header.findViewById<TextView>(R.id.tv_value_2).text = 0.0.string()
            header.findViewById<Group>(R.id.group_key_value_2).gone(false)

            header.findViewById<Group>(R.id.group_overspend).gone(true)

            return
        } else {
            // 查看更多
            header.findViewById<TextView>(R.id.tv_more).text = "查看更多"

            // 提示语
            header.findViewById<TextView>(R.id.tv_slogan).text =
                bean.s?.takeUnless { it.isEmpty() } ?: "再吃土就剑手"

            // Here isTotal means the budget has no g groups, in which case no overspent-group
            // count is shown.
            val isTotal = bean.g.isNullOrEmpty()

            val localId = dataManager.book?.localId ?: ""
            // curIndexMap must hold an entry for the book whenever the book has a budget;
            // otherwise the !! throws.
            val curIndex = manager.curIndexMap[localId]!!

            // 周期预算完成后不显示预算
            if (bean.isNoneCycleEnded()) {
                header.findViewById<TextView>(R.id.tv_key_1).text = "预算已结束"
                header.findViewById<TextView>(R.id.tv_value_1).text = ""
                header.findViewById<Group>(R.id.group_overspend).gone(true)

                header.findViewById<Group>(R.id.group_key_value_2).gone(true)

                header.findViewById<ImageView>(R.id.iv_ave_down).gone(true)

                return
            }


            // Without amount data for the period, the method stops here, after the "more" and
            // slogan texts have already been updated.
            val amountIndex = manager.amountIndexMap[localId]?.get(curIndex) ?: return

            val shouldUse = amountIndex.first
            val subtract = amountIndex.third

            val curIndexData = manager.curIndexDataMap[getBook().localId]

            // shouldUse minus subtract, computed via sub. For example, 3000 and 3200 give -200, so
            // the key ends in 超支, the value turns red and it shows 200.
            val remaining = shouldUse.sub(subtract)

            bean.isNoneCycleHasAve()
            val isTotallyNone = bean.cycleType() == 0

            // The "总" prefix is omitted only for total budgets whose cycle type is not 0. For
            // example, a total budget of type 1 reads getCycleStr followed by 预算剩余, while type 0
            // or a grouped budget adds 总.
            if (remaining < 0) {
                header.findViewById<TextView>(R.id.tv_key_1).text =
                    bean.getCycleStr() +
                            (if (isTotal && !isTotallyNone) "" else "总") +
                            "预算超支"
                header.findViewById<TextView>(R.id.tv_value_1).setTextColor(color(R.color.red_FF8266))
            } else {
                header.findViewById<TextView>(R.id.tv_key_1).text =
                    bean.getCycleStr() +
                            (if (isTotal && !isTotallyNone) "" else "总") +
                            "预算剩余"
                header.findViewById<TextView>(R.id.tv_value_1)
                    .setTextColor(SkinManager.textLevel1())
            }
            header.findViewById<TextView>(R.id.tv_value_1).text = Math.abs(remaining).string()

            // Without current-period data, and for cycle type 3, the second value is the spent
            // amount with no arrow. Otherwise it is remindAve in red when isAveDown is set, or
            // else curCanPay under the getCurLastStr label.
            if (curIndexData == null) {
                header.findViewById<TextView>(R.id.tv_key_2).text = "已消费"

                header.findViewById<TextView>(R.id.tv_value_2).text = subtract.string()
                header.findViewById<ImageView>(R.id.iv_ave_down).gone(true)
            } else {
                if (bean.cycleType() == 3) {
                    header.findViewById<TextView>(R.id.tv_key_2).text = "已消费"

                    header.findViewById<TextView>(R.id.tv_value_2).text = subtract.string()
                    header.findViewById<ImageView>(R.id.iv_ave_down).gone(true)

                } else {
                    if (curIndexData.isAveDown) {
                        header.findViewById<TextView>(R.id.tv_value_2).text =
                            curIndexData.remindAve.string()

                        header.findViewById<TextView>(R.id.tv_key_2).text =
                            curIndexData.remindAveAnchor

                        header.findViewById<TextView>(R.id.tv_value_2)
                            .setTextColor(color(R.color.red_FF8266))
                    } else {
                        header.findViewById<TextView>(R.id.tv_key_2).text =
                            bean.getCurLastStr() + "还能消费"
                        header.findViewById<TextView>(R.id.tv_value_2).text =
                            curIndexData.curCanPay.string()

                        header.findViewById<TextView>(R.id.tv_value_2)
                            .setTextColor(SkinManager.textLevel1())
                    }

                    header.findViewById<ImageView>(R.id.iv_ave_down)
                        .gone(!curIndexData.isAveDown)
                }

                header.findViewById<Group>(R.id.group_key_value_2).gone(false)


            }

            // 有分类预算时统计超支的分类数量
            if (isTotal) {
                // Total budgets never show the overspent group count.
                header.findViewById<Group>(R.id.group_overspend).gone(true)
            } else {
                var overCount = 0
                // Takes the current period's groups after filterNotNoneIds; a missing entry gives
                // an empty list and a count of 0.
                val groups = manager.groupAmountIndexMap[getBook().localId]
                    ?.get(curIndex)
                    ?.filterNotNoneIds()
                    ?.toMutableList()
                    ?: ArrayList()
                overCount = groups.count { it.budgetAmount < it.expenseAmount }

                if (overCount > 0) {
                    header.findViewById<TextView>(R.id.tv_over_count).text = overCount.toString()
                    header.findViewById<Group>(R.id.group_overspend).gone(false)
                } else {
                    header.findViewById<Group>(R.id.group_overspend).gone(true)
                }
            }
        }
    }

    fun getScheme(calendars: MutableList<Calendar>): MutableMap<String, Calendar> {
        // Builds the marker map for one calendar page. The grid is treated as six rows of seven
        // cells, with cell index i at row i / 7 and column i % 7 (index 9 is row 1, column 2), so
        // calendars is expected to hold at most 42 entries. Only cells of the current month get
        // markers. A first pass sums each day's bills, and a second pass derives heat-map level,
        // colour and corner flags.
        val curCalendar = calendarView.selectedCalendar

        // 查询账单
        val start = calendars[0].toString().dayMin().utc()
        // The range runs from the first cell to the last, converted to UTC; calendars must not be
        // empty.
        val end = calendars[calendars.size - 1].toString().dayMax().utc()
        TLog.e("logcat", "getScheme:$start-$end")

        val map_calendar: MutableMap<String, Calendar> = HashMap()

        // Uses the same bill selection as the day list: this book, non-refundable, passing
        // filterCapital, and inside the range.
        var filteredBills = dataManager.bills.filter {
            !it.isRefundable()
                    && it.filterCapital()
                    && it.accountBookId == dataManager.book?.localId
                    && it.createDate >= start
                    && it.createDate <= end
        }

        // Bills are grouped by the first eight characters of their local-time createDate, so they
        // can be matched against Calendar.toString().
        val billsWithSameDay = filteredBills.groupBy { it.createDate.local().substring(0, 8) }

        // 行、列，当前月份是否显示热力图
        val matrixBool = Array(6) { BooleanArray(7) { false } }
        // 行、列，当前月份是否显示收入标记
        val matrixIncomeBool = Array(6) { BooleanArray(7) { false } }
        // 行、列，当前月份是否显示支出标记
        val matrixBoolExpense = Array(6) { BooleanArray(7) { false } }

        // Holds one entry per day whose expense is above 0, used to build the heat-map scale.
        val expenseList = ArrayList<Double>()

        // First pass: resets each current-month cell, sums its bills and fills the three matrices.
        calendars.forEachIndexed { index, calendar ->
            if (!calendar.isCurrentMonth) return@forEachIndexed

            val col = index % 7
            val row = index / 7
            // 选中的位置，金额视正常绘制即可
            if (calendar == curCalendar) {
                // The selected cell always takes part in the heat-map shape, even when it has no
                // bills.
                matrixBool[row][col] = true
            }

            val oneDayBills = billsWithSameDay[calendar.toString()]
            // The scheme is reset so that markers from an earlier run do not survive.
            calendar.scheme = null

            // For a day without bills, only the selected cell stays in the heat-map matrix, and
            // both strip matrices are cleared for that cell.
            if (oneDayBills?.isNotEmpty() != true) {
                matrixBool[row][col] = calendar == curCalendar

                matrixBoolExpense[row][col] = false
                matrixIncomeBool[row][col] = false


                calendar.scheme = null

                map_calendar.remove(calendar.toString())
            } else {
                var expense = 0.0
                var income = 0.0

                // Attribute 1 adds getRealAmount to expense and 2 adds amount to income. Attribute
                // 3 sets type bit 16 and counts its first child by the same rule. Attribute 4 adds
                // refundIncomeAmount to income and sets bit 32. Other attributes are ignored.
                oneDayBills.forEach { bill ->
                    when (bill.attribute) {
                        1 ->
                            expense = expense.add(bill.getRealAmount())

                        2 ->
                            income = income.add(bill.amount)

                        3 -> {
                            calendar.scheme = calendar.ifNullNewScheme.apply {
                                typeFlags = typeFlags.addFlags(16)

                                if (!bill.childList.isNullOrEmpty()) {
                                    val child = bill.childList[0]

                                    when (child.attribute) {
                                        1 ->
                                            expense = expense.add(child.getRealAmount())

                                        2 ->
                                            income = income.add(child.amount)
                                    }
                                }
                            }
                        }

                        4 -> {
                            income = income.add(bill.refundIncomeAmount)

                            calendar.scheme = calendar.ifNullNewScheme.apply {
                                typeFlags = typeFlags.addFlags(32)
                            }
                        }
                    }


                }

                // The strip flags start cleared and are set below only by positive totals.
                matrixIncomeBool[row][col] = false
                matrixBoolExpense[row][col] = false

                // A positive expense sets type bits 1 and 2, stores the total on the scheme and
                // feeds expenseList. The cell then joins the heat-map matrix and, unless it is the
                // selected cell, the expense strip matrix.
                if (expense > 0) {
                    calendar.scheme = calendar.ifNullNewScheme.apply {
                        typeFlags = typeFlags.addFlags(1, 2)
                        this.expense = expense
                    }

                    expenseList.add(expense)

                    matrixBool[row][col] = true
                    matrixBoolExpense[row][col] = calendar != curCalendar
                }

                // A positive income sets bit 2 and stores the total; the selected cell again gets
                // no strip.
                if (income > 0) {
                    calendar.scheme = calendar.ifNullNewScheme.apply {
                        typeFlags = typeFlags.addFlags(2)
                        this.income = income
                    }
                    matrixIncomeBool[row][col] = calendar != curCalendar
                }
            }
        }

        // 取 80% 分位的支出作为热力图分级基准
        var maxExpense: Double = if (expenseList.size > 0) {
            // Takes the value at the 80% position of the sorted list as the top of the scale. Ten
            // values give index 8, the second largest; five values give index 4, the largest, so
            // no day lies above it.
            expenseList.sorted()[(expenseList.size * 0.8).toInt()]
        } else 0.0

        var maxSurplus = 0.0

        if (expenseList.size > 0) {
            // maxSurplus first becomes the largest expense and then the gap between it and the top
            // of the scale. With values 10 to 100 in steps of 10, the top is 90 and the gap is 10.
            maxSurplus = expenseList.first()
            expenseList.drop(1).toList().forEach {
                maxSurplus = max(maxSurplus, it)
            }
        }

        maxSurplus = maxSurplus - maxExpense

        // Second pass: turns the matrices into corner flags, heat-map level and colour, adds
        // repayment bits, and collects the cells.
        calendars.forEachIndexed { index, calendar ->
            val col = index % 7
            val row = index / 7

            if (!calendar.isCurrentMonth) return@forEachIndexed

            //计算支出圆角
            if (matrixBool[row][col]) {
                // Only cells in the heat-map matrix get heat-map flags, expense strip flags, a
                // level and a colour.
                calendar.scheme = calendar.ifNullNewScheme.apply {
                    heatmapFlags =
                        calcHeatmapRoundCorners(matrixBool, col, row)
                    expenseFlags =
                        calcIERoundCorners(matrixBoolExpense, col, row)

                    // Inside apply, expense is the scheme's own field. Days up to the top of the
                    // scale get levels 1 to 5 in steps of 0.2 of it, and days above get levels 6
                    // to 8 by their share of the gap. With a top of 90 and a gap of 10, 45 is 0.5
                    // and gets level 3, while 100 is 1.0 and gets level 8. A top of 0 gives
                    // proportion 0 and level 1.
                    val cornerColor = if (expense <= maxExpense) {
                        val proportion = if (maxExpense > 0) expense / maxExpense else 0.0

                        if (proportion <= 0.2) {
                            heatmapLevel = 1
                            color8
                        } else if (proportion <= 0.4) {
                            heatmapLevel = 2
                            color7
                        } else if (proportion <= 0.6) {
                            heatmapLevel = 3
                            color6
                        } else if (proportion <= 0.8) {
                            heatmapLevel = 4
                            color5
                        } else {
                            heatmapLevel = 5
                            color4
                        }
                    } else {
                        val proportion = (expense - maxExpense) / maxSurplus
                        if (proportion <= 0.33) {
                            heatmapLevel = 6
                            color3
                        } else if (proportion <= 0.67) {
                            heatmapLevel = 7
                            color2
                        } else {
                            heatmapLevel = 8
                            color1
                        }
                    }

                    // Level 1 maps to color8, and each step up uses the next lower-numbered
                    // colour, ending at color1 for level 8.
                    heatmapColor = cornerColor
                }
            }

            //计算收钱圆角
            if (matrixIncomeBool[row][col]) {
                // Income strip corners come from the income matrix, which leaves out the selected
                // cell.
                calendar.scheme = calendar.ifNullNewScheme.apply {
                    incomeFlags =
                        calcIERoundCorners(matrixIncomeBool, col, row)
                }
            }

            //计算欠款类型
            if (repayMap.get(calendar.toString()) != null) {
                // Days present in repayMap get type bit 4, so repayMap must be current before this
                // runs.
                calendar.scheme = calendar.ifNullNewScheme.apply {
                    typeFlags = typeFlags.addFlags(4)
                }
            }

            // Every current-month cell goes into the result, including cells whose scheme stayed
            // null.
            map_calendar.put(calendar.toString(), calendar)
        }
        return map_calendar
    }

    /**
     * Heat-map palette; getScheme maps level 1 to color8 and level 8 to color1.
     */
    val color1 = Color.parseColor("#EFB255")
    val color2 = Color.parseColor("#F2C37A")
    val color3 = Color.parseColor("#F5D199")
    val color4 = Color.parseColor("#FFD54F")
    val color5 = Color.parseColor("#FFDD72")
    val color6 = Color.parseColor("#FFE695")
    val color7 = Color.parseColor("#FFEEB9")
    val color8 = Color.parseColor("#FFF7DC")

    /**
     * 0000 0000 0000 0001
     * 0000 0000 0000 0010
     * 0000 0000 0000 0100
     * 0000 0000 0000 1000
     * 0000 0000 0001 0000
     * 0000 0000 0010 0000
     * 0000 0000 0100 0000
     * 0000 0000 1000 0000
     */
    fun calcHeatmapRoundCorners(arr: Array<BooleanArray>, x: Int, y: Int): Int {
        // Returns corner and edge bits for one heat-map cell, based on its neighbours in a
        // six-by-seven grid, where grid edges count as empty neighbours. A top or bottom corner
        // needs the cell above or below to be empty, plus an empty neighbour on the matching side.
        // Bits 16 and 64 share the left-side test, and 32 and 128 the right-side test. For
        // example, a top-left cell with a filled right neighbour and an empty cell below gets 1,
        // 4, 16 and 64.
        val intList = IntArray(8)

        // 判断当前位置的四个角落是否为圆角
        if ((y == 0 || !arr[y - 1][x]) && (x == 0 || !arr[y][x - 1])) {
            // 左上角为圆角
            intList[0] = 1
        }
        if ((y == 0 || !arr[y - 1][x]) && (x == 6 || !arr[y][x + 1])) {
            // 右上角为圆角
            intList[1] = 2
        }
        if ((y == 5 || !arr[y + 1][x]) && (x == 0 || !arr[y][x - 1])) {
            // 左下角为圆角
            intList[2] = 4
        }
        if ((y == 5 || !arr[y + 1][x]) && (x == 6 || !arr[y][x + 1])) {
            // 右下角为圆角
            intList[3] = 8
        }

        // 判断当前位置的左右两边
        if ((x == 0 || !arr[y][x - 1])) {
            intList[4] = 16
        }
        if ((x == 6 || !arr[y][x + 1])) {
            intList[5] = 32
        }
        if ((x == 0 || !arr[y][x - 1])) {
            intList[6] = 64
        }
        if ((x == 6 || !arr[y][x + 1])) {
            intList[7] = 128
        }

        return 0.addFlags(*intList)
    }

    fun calcIERoundCorners(arr: Array<BooleanArray>, x: Int, y: Int): Int {
        // For a run of three filled cells with empty neighbours at both ends, the left cell gets
        // 1, the middle gets 0 and the right gets 2.
        val intList = intArrayOf(
            if (x == 0 || !arr[y][x - 1]) 1 else 0,  // 左边边界或左边是false，则左边为直角
            if (x == 6 || !arr[y][x + 1]) 2 else 0  // 右边边界或右边是false，则右边为直角
        )

        return 0.addFlags(*intList)
    }

    /**
     * 按还款日（yyyyMMdd）汇总需要还款的账户
     */
    fun calcRepay(): MutableMap<String, MutableList<Triple<CapitalAccount, Double, Double>>> {
        // Collects the book's accounts that have a repayment date and groups them by day. Type 2
        // accounts qualify with a non-empty repaymentDay in creditJson and are placed on a date
        // taken from CreditManager. Types 5 and 6 qualify with a non-empty repayDate and a
        // negative theoryAmount, and are placed on their parsed repayDate. Other types never
        // appear.
        val result = mutableMapOf<String, MutableList<Triple<CapitalAccount, Double, Double>>>()

        val capitals = mutableListOf<CapitalAccount>()
        dataManager.book?.getCapitalList()
            ?.forEach {
                when (it.type) {
                    2 -> {
                        if (it.creditJson != null) {
                            // matchJsonValue may return null; a null or empty value skips the
                            // account.
                            if ((it.creditJson!!.matchJsonValue("repaymentDay")?.length ?: 0) > 0) {
                                capitals.add(it)
                            }
                        }
                    }

                    5,
                    6 -> {
                        if (it.creditJson != null) {
                            if ((it.creditJson!!.matchJsonValue("repayDate")?.length ?: 0) > 0 &&
                                it.theoryAmount < 0
                            ) {
                                capitals.add(it)
                            }
                        }
                    }
                }
            }

        // 添加到calendar的map里面
        capitals
            .forEach { capital ->
                when (capital.type) {
                    5,
                    6 -> {
                        // Accounts whose debt data or repayDate cannot be read are skipped;
                        // repayDate needs at least eight characters for the substring.
                        capital.parseDebt()?.repayDate?.substring(0, 8)?.let { date ->
                            if (result[date].isNullOrEmpty()) {
                                result[date] = mutableListOf()
                            }

                            result[date]!!.add(Triple(capital, capital.theoryAmount, 0.0))
                        }
                    }

                    2 -> {
                        val creditInfo =
                            CreditManager.getInstance().creditMap.get(capital.localId)

                        // Accounts without an entry in CreditManager's map are left out.
                        if (creditInfo != null) {
                            // Compares timestamps as strings: once curTime is later than
                            // lastRepayDate, curRepayDate is used, otherwise lastRepayDate. Both
                            // need at least eight characters.
                            val date = if (curTime() > creditInfo.lastRepayDate) {
                                creditInfo.curRepayDate
                            } else {
                                creditInfo.lastRepayDate
                            }

                            // Accounts due on the same day share one list, kept in the order of
                            // capitals.
                            if (result[date.substring(0, 8)].isNullOrEmpty()) {
                                result[date.substring(0, 8)] = mutableListOf()
                            }

                            result[date.substring(0, 8)]!!.add(
                                Triple(
                                    capital,
                                    creditInfo.billingAmount,
                                    creditInfo.unBillingAmount
                                )
                            )
                        }
                    }
                }
            }

        TLog.e(
            "logcat",

            "capitals-size:" + capitals.joinToString { it.name } + "  result:" + result.size
        )
        TLog.e("logcat", "REPAY:" + result.entries.map { it.key }.joinToString(","))

        return result
    }


    // 非会员时显示会员引导
    fun showLayer(show: Boolean = true, type: String = "") {
        // VIP users never see the intro; for everyone else it opens only when show is true.
        if (VIPHelper.isVIP()) return

        if (show) {
            VIPIntroSingleActivity.start(_mActivity, 18)

        }
    }

    /**
     * Row adapter for due accounts: shows the name, the icon, and an amount chosen from the
     * account type and the two amounts in the triple.
     */
    class RepayRVAdapter :
        BaseQuickAdapter<Triple<CapitalAccount, Double, Double>, BaseViewHolder>(R.layout.item_alert_repay) {

        override fun convert(
            holder: BaseViewHolder,
            item: Triple<CapitalAccount, Double, Double>
        ) {
            val capitalIcon = holder.getView<ImageView>(R.id.iv_card_add_icon)
            val moneyView = holder.getView<TextView>(R.id.tv_repay_action)
            val nameView = holder.getView<TextView>(R.id.tv_card_add_account_name)

            val capital = item.first
            nameView.text = capital.name

            // Accounts of type CapitalAccountType.BORROW show theoryAmount directly and ignore the
            // triple amounts.
            if (capital.type == CapitalAccountType.BORROW.value) {
                moneyView.setTextColor(SkinManager.textLevel1())
                moneyView.text = capital.theoryAmount.string()
            } else {
                val should = item.second
                val notOut = item.third

                TLog.e(
                    "logcat",
                    "REPAY capital.name：${capital.name}   remindShouldPay:$should   notOutBill:$notOut"
                )

                // A billed amount above 0 is shown first. Otherwise a positive unbilled amount is
                // shown negated, with the unbilled note, in the level-8 text colour. Otherwise 0
                // is shown. For example, 0.0 and 120 give a minus sign, 120 formatted, and the
                // note.
                moneyView.text = if (should > 0) {
                    moneyView.setTextColor(SkinManager.textLevel1())

                    should.string()
                } else if (notOut > 0) {
                    moneyView.setTextColor(SkinManager.textLevel8())

                    "-" + Math.abs(notOut).string() + " (未出账)"
                } else {
                    moneyView.setTextColor(SkinManager.textLevel1())

                    0.0.string()
                }
            }

            capitalIcon.setCapital(capital)
        }
    }
}
