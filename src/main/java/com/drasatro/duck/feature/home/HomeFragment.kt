/*
 * Shows the current book's bills on the home screen. The list has a home header, a future header,
 * a refundable header, an empty-state view and a bottom footer, and it reacts to event-bus events.
 * Most events lead to processRawData, which launches on the main scope. It filters
 * StaticDataManager's bills inside withDefault, splitting future-dated and refundable bills off
 * into totals, then pushes the results into the adapter and the headers. The bills field is shared
 * with the budget-refresh event, and coroutines still running are cancelled in onDestroyView.
 * initView must run before processRawData, because the headers and the lateinit emptyView are set
 * up there.
 */
package com.drasatro.duck.feature.home

import android.view.LayoutInflater
import android.view.View
import android.view.animation.AnimationUtils
import androidx.recyclerview.widget.RecyclerView
import com.drasatro.duck.R
import com.drasatro.duck.base.BaseActivity2
import com.drasatro.duck.base.BaseFragment
import com.drasatro.duck.base.mvp.BaseContract
import com.drasatro.duck.data.model.Bill
import com.drasatro.duck.event.Event
import com.drasatro.duck.feature.adapter.BillRVAdapter
import com.drasatro.duck.feature.dialog.dialogs.Book2Dialog
import com.drasatro.duck.feature.future.FutureHeader
import com.drasatro.duck.feature.main.MainActivity
import com.drasatro.duck.feature.refundable.RefundableHeader
import com.drasatro.duck.feature.search.SearchActivity
import com.drasatro.duck.feature.skin.SkinManager
import com.drasatro.duck.manager.StaticDataManager
import com.drasatro.duck.manager.SyncManager2
import com.drasatro.duck.util.DuckDateHelper
import com.drasatro.duck.util.TLog
import com.drasatro.duck.util.TimeUtils
import com.drasatro.duck.util.UMUtils
import com.drasatro.duck.util.add
import com.drasatro.duck.util.color
import com.drasatro.duck.util.gone
import com.drasatro.duck.util.invisible
import com.drasatro.duck.util.tint
import com.drasatro.duck.util.utc
import com.drasatro.duck.util.ext.MMKVUtil
import com.drasatro.duck.util.ext.alpha
import com.drasatro.duck.util.ext.appendDateItem
import com.drasatro.duck.util.ext.getAmountOffset
import com.drasatro.duck.util.ext.hasFlags
import com.drasatro.duck.util.ext.isOpenCapital
import com.drasatro.duck.util.ext.isRefundable
import com.drasatro.duck.util.ext.realAmount
import com.drasatro.duck.util.ext.setOnFastClickListener
import com.drasatro.duck.util.ext.withDefault
import com.drasatro.duck.widget.FastScrollLinearLayoutManager
import com.drasatro.duck.widget.HomeHeader
import com.google.android.material.appbar.AppBarLayout
import kotlinx.android.synthetic.main.fragment_home.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.Date
import kotlin.math.abs

class HomeFragment : BaseFragment<BaseContract.Presenter>(), CoroutineScope by MainScope() {
    /**
     * Starts empty; processRawData replaces the whole content through setNewInstance on each
     * rebuild.
     */
    private val adapter: BillRVAdapter by lazy { BillRVAdapter(mutableListOf(),BillRVAdapter.ATTACH_HOME) }
    /**
     * Each header casts _mActivity to BaseActivity2 on first access, so the host activity must be
     * that type.
     */
    val homeHeader by lazy { HomeHeader(_mActivity as BaseActivity2) }
    val futureHeader by lazy { FutureHeader(_mActivity as BaseActivity2) }
    val refundableHeader by lazy { RefundableHeader(_mActivity as BaseActivity2) }
    val layoutManager by lazy { FastScrollLinearLayoutManager(_mActivity) }
    val dataManager:StaticDataManager = StaticDataManager.getInstance()
    /**
     * Holds the filtered bills without date rows; it stays empty until the first processRawData
     * finishes, which is what a budget-refresh event before then would pass to homeHeader.
     */
    var bills: List<Bill> = mutableListOf()
    /**
     * Assigned in initView and read by processRawData, so initView must run first.
     */
    lateinit var emptyView:View


    /**
     * Headers are added in display order: home, future, refundable, then the empty view; the
     * future header starts hidden until processRawData finds future bills.
     */
    override fun initView() {
        recycler_view.layoutManager = layoutManager
        swipe_refresh_layout.setColorSchemeColors(color(R.color.base_color) )
        adapter.addHeaderView(homeHeader)
        adapter.addHeaderView(futureHeader)
        adapter.addHeaderView(refundableHeader)
        futureHeader.gone(true)
        emptyView = LayoutInflater.from(_mActivity).inflate(R.layout.item_home_empty,null,false)
        adapter.addHeaderView(emptyView)
        // Inflated against recycler_view without attaching, so the footer gets layout params from
        // the list.
        val footer = LayoutInflater.from(_mActivity).inflate(R.layout.item_footer_space_bottom_50,recycler_view,false)
        adapter.addFooterView(footer)
        recycler_view.adapter = adapter
        // Both floating widgets check this lambda to avoid reacting while the multi-select view is
        // showing.
        float_button.interrupt = { adapter.multiSelectView.showing }
        float_panel.interrupt = { adapter.multiSelectView.showing }
        float_panel.bind(recycler_view)
    }

    /**
     * Runs on the main thread, so the handlers touch views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: Event) {
        when (event.type) {
            Event.TYPE_REFRESH_BUDGET -> {
                homeHeader.processRawData(bills)
            }
            Event.TYPE_REFRESH_USER -> {
                float_active.checkInUserListener?.invoke()
            }
            Event.TYPE_PC_CHANGE_IE_COLOR -> {
                futureHeader.reloadIEColor()
            }
            Event.TYPE_PC_CHANGE_CAPITAL_ICON -> {
                reloadCapitalIcon()
            }
            Event.TYPE_DISPATCH_MAIN_DATA ->{
                // This event only triggers a rebuild when its flags pass hasFlags for these values.
                if (event.flags.hasFlags(Event.FLAG_DISPATCH_BOOK, Event.FLAG_DISPATCH_BILL, Event.FLAG_DISPATCH_CAPITAL, Event.FLAG_DISPATCH_CATEGORY)){
                    processRawData()
                }
            }
            // These events rebuild the list with no flag check.
            Event.TYPE_DISPATCH_T_DATA -> {
                processRawData()
            }
            Event.TYPE_REFRESH_USER_BY_CHANGE_CAPITAL ->{
                processRawData()
            }
            Event.TYPE_SYNC_DATA -> {// 同步状态
                refreshSyncStatus()
            }
            Event.TYPE_REFRESH_ACTIVE -> {
                float_active.loadData()
            }
            Event.TYPE_UPDATE_SKIN -> {
                loadSkin()
            }
            Event.TYPE_MULTI_SELECT_CANCEL -> {
                float_button.animateIn()
            }
        }
    }

    override fun onVisible(isFirstVisible: Boolean) {
        super.onVisible(isFirstVisible)
        // The first visibility is skipped; later returns to this fragment bring the float button
        // back in.
        if (!isFirstVisible){
            float_button.animateIn()
        }
    }

    override fun loadData() {
        TLog.e("logcat","homeFragment-loaded-time:${TimeUtils.getDefaultFormat().format(Date())}")
        processRawData()
    }

    override fun initListener() {
        swipe_refresh_layout.setOnRefreshListener {
            SyncManager2.start(true)
        }
        // Entering select mode disables pull-to-refresh and hides the sync icon, panel and button;
        // leaving it restores them.
        adapter.longClickListener = { isSelectMode ->
            swipe_refresh_layout.isEnabled = !isSelectMode
            iv_sync.invisible(isSelectMode)
            if (isSelectMode) {
                float_panel.invisible(true)
                UMUtils.onEvent("choice_visit", "主页")
                float_button.animateOut()
            }else{
                float_panel.whenRecyclerViewScroll()
                float_button.animateIn()
            }
        }


        recycler_view.addOnScrollListener(object : RecyclerView.OnScrollListener(){
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                float_button.whenRecyclerViewScroll(dy)
                float_panel.whenRecyclerViewScroll()
            }
        })

        appbar_layout.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { _, verticalOffset ->
            swipe_refresh_layout.isEnabled = verticalOffset >= 0 && !adapter.multiSelectView.showing
            float_button.animateIn()
        })

        view_account_book.setOnFastClickListener {
            Book2Dialog.showBookChoiceDialog(_mActivity as BaseActivity2)
        }
        view_search.setOnFastClickListener {
            UMUtils.onEvent("homepage_search", UMUtils.getIsVIPValue())
            SearchActivity.start(
                _mActivity,
                it,
                iv_search,
                tv_search
            )
        }
        iv_capital.setOnClickListener {
            // Switches the host to its page at index 1, which needs the host to be a MainActivity.
            UMUtils.onEvent("homepage_bookasset", "列表")
            (_mActivity as MainActivity).setCurrentItem(1)
        }
    }

    // 重设 资产入口图标 是否显示
    fun reloadCapitalIcon(){
        // The icon is hidden only when capital is not open and the stored flag is true; with no
        // stored value it stays visible.
        iv_capital.invisible(!isOpenCapital() && MMKVUtil.get("hide_capital_icon", false))
    }

    private fun processRawData() {
        // Skips the rebuild when the fragment is not attached, because it writes to views.
        if (isAdded){
            launch {
                val book = dataManager.book
                // Bills with a createDate at or after this time count as future bills.
                val futureTime = utc(DuckDateHelper.getFutureTime(dataManager.startDay))
                var future = 0.0
                var outcome = 0.0
                var transfer = 0.0
                // These accumulators are filled as side effects of the filter predicate, so they
                // hold values only after toMutableList has consumed the sequence.
                val futureBills = mutableListOf<Bill>()
                val refundableBills = mutableListOf<Bill>()
                var refundable = 0.0

                reloadCapitalIcon()
                float_button.animateIn(true)
                val list = withDefault {
                    dataManager.bills.asSequence().filter {
                        val isInBook = it.accountBookId == book?.localId
                        // This check runs before the other branches, so a refundable bill is
                        // counted even when it is also future-dated or hidden. Example: a
                        // refundable bill with realAmount 30 gives refundable 30. A future bill
                        // with amountOffset 50 gives future 50. A future non-refundable bill with
                        // offset -20 gives outcome 20. Only the refundable bill reaches the list,
                        // unless it is itself future-dated or hidden.
                        if (isInBook&&it.public1.hasFlags(2)){
                            refundableBills.add(it)
                            refundable += it.realAmount
                        }
                        //未开启资产时，账本不显示资产属性账单
                        if (isInBook&&!isOpenCapital() && it.attribute == 3){
                            //不显示资产详情
                            false
                        }else if (isInBook&&it.createDate>=futureTime){
                                futureBills.add(it)
                                val amountOffset = it.getAmountOffset()
                                if (amountOffset>0) future = add(future,amountOffset)
                                else if(!it.isRefundable()){
                                    outcome = add(outcome,abs(amountOffset))
                                }
                                // Raw amounts of attribute-3 future bills add to transfer; with
                                // capital not open, those bills never reach this branch.
                                if (it.attribute == 3) transfer += it.amount
                            false
                        }else isInBook

                    }.toMutableList().also {
                        // Captured before appendDateItem, so bills and the home header never see
                        // date rows.
                        bills = it
                    }.appendDateItem()
                }
                // With no book, only the name is set; the float button and freeze panel keep their
                // last state.
                if (book == null) {
                    tv_book_name.text = "无账本"
                } else {
                    tv_book_name.text = book.name
                    float_button.gone(book.isFreeze)
                    float_freeze_panel.gone(!book.isFreeze)
                }
                // The list size includes date rows, so any bill hides the empty view.
                emptyView.gone(list.size>0)
                adapter.setNewInstance(list.toMutableList())
                homeHeader.processRawData(bills)
                futureHeader.reloadAmount(future,outcome,transfer)
                // Each header shows only when its list is non-empty, even if its totals net to
                // zero.
                futureHeader.gone(futureBills.isEmpty())
                refundableHeader.reloadAmount(refundable)
                refundableHeader.gone(refundableBills.isEmpty())
                float_panel.refreshFloatCard()
            }

        }
    }

    fun refreshSyncStatus() {
        // Shows a rotating icon while a sync runs; otherwise it stops the pull-to-refresh spinner
        // and hides the icon.
        if (isAdded) {
            TLog.e("logcat","SyncManager2.syncing():${SyncManager2.syncing()}")
            if (SyncManager2.syncing()) {                                    //如果在同步
                iv_sync.alpha =  1f
                iv_sync.startAnimation(AnimationUtils.loadAnimation(_mActivity, R.anim.rotate))
            } else {
                swipe_refresh_layout.isRefreshing = false
                iv_sync.alpha  = 0f
                iv_sync.clearAnimation()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancels pending rebuilds so they cannot touch destroyed views; only children are
        // cancelled, so the scope still works when the view is recreated.
        coroutineContext.cancelChildren()
    }

    override fun isRegisterEventBus(): Boolean {
        // Returning true makes this fragment receive the onEvent events.
        return true
    }

    override fun loadSkin() {
        // Tints the search icon with the skin's black at 37% alpha, then has the host reskin each
        // header.
        iv_search.drawable.tint(SkinManager.black().alpha(0.37f))
        (_mActivity as BaseActivity2).loadChildSkin(futureHeader)
        (_mActivity as BaseActivity2).loadChildSkin(refundableHeader)
        (_mActivity as BaseActivity2).loadChildSkin(homeHeader)
    }

    override fun getLayoutRes()= R.layout.fragment_home
}
