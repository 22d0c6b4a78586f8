/*
 * Shows the user's capital accounts grouped by type in a drag-sortable list, under a header with
 * total assets, arrears and net assets, and footers for the empty cases. initView inflates the
 * header and footers, and loadData attaches the adapter and drag helper before the first
 * processRawData run. Later refreshes come from EventBus events and skin reloads. processRawData
 * rebuilds the groups and totals in withDefault blocks from the shared StaticDataManager data and
 * the user's capitalSort, then writes the views. onInvisible saves the type order the user dragged
 * into, and the whole-account view and the current-book view keep that order in different ways.
 */
package com.drasatro.duck.feature.capital

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.ItemTouchHelper
import com.drasatro.duck.R
import com.drasatro.duck.base.BaseActivity2
import com.drasatro.duck.base.BaseFragment
import com.drasatro.duck.base.mvp.BaseContract
import com.drasatro.duck.common.UserHelper
import com.drasatro.duck.data.model.CapitalType
import com.drasatro.duck.data.model.CapitalType2
import com.drasatro.duck.event.Event
import com.drasatro.duck.feature.capital.afa.CapitalAddFromAllActivity
import com.drasatro.duck.feature.capital.detail.CapitalDetailActivity
import com.drasatro.duck.feature.capital.detail.DebtDetailActivity2
import com.drasatro.duck.feature.dialog.dialogs.AppDialog
import com.drasatro.duck.feature.dialog.dialogs.CapitalDialog
import com.drasatro.duck.feature.main.MainActivity
import com.drasatro.duck.feature.skin.SkinManager
import com.drasatro.duck.manager.HttpUser
import com.drasatro.duck.manager.StaticDataManager
import com.drasatro.duck.util.TLog
import com.drasatro.duck.util.UMUtils
import com.drasatro.duck.util.VIPUtil
import com.drasatro.duck.util.add
import com.drasatro.duck.util.appendGuid
import com.drasatro.duck.util.color
import com.drasatro.duck.util.curUTCTime
import com.drasatro.duck.util.gone
import com.drasatro.duck.util.string
import com.drasatro.duck.util.sub
import com.drasatro.duck.util.ext.MMKVUtil
import com.drasatro.duck.util.ext.filterNotHide
import com.drasatro.duck.util.ext.getCapitalList
import com.drasatro.duck.util.ext.hasFlags
import com.drasatro.duck.util.ext.isOpenCapital
import com.drasatro.duck.util.ext.parseCredit
import com.drasatro.duck.util.ext.parseDebt
import com.drasatro.duck.util.ext.post
import com.drasatro.duck.util.ext.withDefault
import kotlinx.android.synthetic.main.activity_capital.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import kotlin.coroutines.CoroutineContext
import kotlin.math.abs

/**
 * Implementing CoroutineScope lets every bare launch in this class run in mainScope.
 */
class CapitalFragment : BaseFragment<BaseContract.Presenter>(), CoroutineScope {


    /**
     * Read once from the arguments and false when they are missing. When true, all accounts are
     * shown instead of only those bound to the current book. It also picks the title and the
     * sort-saving rule, and it is the only case that shows iv_more.
     */
    val fromTotal: Boolean by lazy {
        arguments?.getBoolean("from_total") ?: false
    }

    val adapter: CapitalTypeRVAdapter by lazy { CapitalTypeRVAdapter() }

    val dataManager: StaticDataManager = StaticDataManager.getInstance()

    lateinit var header: View

    /**
     * Building this at field init forces the lazy adapter to be created with the fragment, so the
     * callback and the list share one adapter instance.
     */
    val itemTouchHelper: ItemTouchHelper = ItemTouchHelper(CapitalTypeCallBack(adapter))

    lateinit var footerHint: View
    lateinit var footerEmptyAccount: View
    lateinit var footerEmptyBind: View

    lateinit var tvTotalAssets: TextView
    lateinit var tvNetAssets: TextView
    lateinit var tvArrears: TextView

    /**
     * The running processRawData coroutine. It is cancelled before each new run, so a slower old
     * run cannot overwrite views with stale data.
     */
    var job: Job? = null

    private val mainScope = MainScope()


    /**
     * launch runs on the main thread. onDestroyView cancels running launches; later launches still
     * run.
     */
    override val coroutineContext: CoroutineContext
        get() = mainScope.coroutineContext

    companion object {
        const val TAG = "CapitalFragment2"

        /**
         * Puts the flag under "from_total", the same key fromTotal reads back.
         */
        fun newInstance(fromTotal: Boolean = false): CapitalFragment {
            val args = Bundle()
            args.putBoolean("from_total", fromTotal)
            val fragment = CapitalFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun getLayoutRes(): Int = R.layout.activity_capital

    /**
     * Views are inflated against recycler_view without attaching so they get its layout params.
     * The three footers are all added here, and processRawData later decides which one is visible.
     */
    override fun initView() {
        header =
            LayoutInflater.from(_mActivity).inflate(R.layout.item_header_capital, recycler_view, false)
        //header
        tvTotalAssets = header.findViewById(R.id.tv_total_assets)
        tvNetAssets = header.findViewById(R.id.tv_net_assets)
        tvArrears = header.findViewById(R.id.tv_arrears)

        adapter.addHeaderView(header)

        footerHint = LayoutInflater.from(_mActivity)
            .inflate(R.layout.item_footer_capital, recycler_view, false)
        footerEmptyAccount = LayoutInflater.from(_mActivity)
            .inflate(R.layout.item_footer_empty_account, recycler_view, false)
        footerEmptyBind = LayoutInflater.from(_mActivity)
            .inflate(R.layout.item_footer_empty_bind, recycler_view, false)
        adapter.addFooterView(footerHint)
        adapter.addFooterView(footerEmptyAccount)
        adapter.addFooterView(footerEmptyBind)
    }

    /**
     * The adapter must be attached before processRawData, because that method only feeds data into
     * it. The drag helper needs the RecyclerView to exist, which is why it is attached here and
     * not at field init.
     */
    override fun loadData() {
        recycler_view.adapter = adapter
        adapter.fromTotal = fromTotal
        itemTouchHelper.attachToRecyclerView(recycler_view)

        capital_helper_view.gone(UserHelper.getInstance().isOpenCapital())
        iv_more.gone(!fromTotal)
        processRawData()
    }

    override fun initListener() {

        // Runs after the user turns capital accounts on from the helper view: it hides the view
        // and logs which screen the switch came from.
        capital_helper_view.openSuccessListener = {
            capital_helper_view.gone(true)
            UMUtils.onEvent(
                "assets_turnon",
                if (fromTotal)
                    "我的"
                else
                    "账本资产"
            )
        }

        // If capital is already open this only closes the helper. Otherwise it leaves the screen:
        // MainActivity switches to tab 0, CapitalActivity finishes, and any other host does
        // nothing.
        capital_helper_view.clickBackListener = {
            if (UserHelper.getInstance().user.isOpenCapital == 1)
                capital_helper_view.gone(true)
            else
                when (_mActivity) {
                    is MainActivity -> {
                        (_mActivity as MainActivity).setCurrentItem(0)
                    }
                    is CapitalActivity -> {
                        (_mActivity as CapitalActivity).finish()
                    }
                }
        }

        iv_back.setOnClickListener {
            when (_mActivity) {
                is MainActivity -> {
                    (_mActivity as MainActivity).setCurrentItem(0)
                }
                is CapitalActivity -> {
                    (_mActivity as CapitalActivity).finish()
                }
            }
        }

        iv_more.setOnClickListener {
            UMUtils.onEvent("totalassets_more")
            // Index 0 shows the helper view again. Index 1 turns capital accounts off on the
            // server.
            AppDialog.showMultiChoiceDialog(_mActivity, null, arrayOf("资产账户帮助", "关闭资产账户")) { index ->
                when (index) {
                    0 -> {
                        UMUtils.onEvent("totalassets_more_help")
                        capital_helper_view.gone(false)
                    }
                    1 -> {
                        // The loading dialog wraps the request. Only a non-null result refreshes
                        // user info and finishes the host activity. A null result just closes the
                        // dialog and the screen stays open.
                        launch {
                            UMUtils.onEvent(
                                "totalassets_more_turnoff",
                                UMUtils.getIsVIPValue()
                            )
                            UMUtils.onEvent(
                                "assets_turnoff",
                                "总资产"
                            )
                            showLoadingDialog()
                            val result = HttpUser.updateIsOpenCapital()
                            if (result != null) {
                                HttpUser.userInfo()
                                _mActivity.finish()
                            }
                            dismissLoadingDialog()
                        }
                    }
                }
            }
        }

        // The adapter starts drags through this helper, so drag handles inside items can begin a
        // move without a long press.
        adapter.startDragListener = { viewHolder ->
            itemTouchHelper.startDrag(viewHolder)
        }

        adapter.capitalDragHideView = capital_drag_hide_view

        // Nothing opens while no book is set. Debt-type accounts go to the debt detail screen, and
        // all others go to the generic detail screen.
        adapter.itemChildClickListener = { data, _ ->
            UMUtils.onEvent("assets_account", UMUtils.getIsFromAllCapitalValue(fromTotal))
            dataManager.book?.let {
                if (CapitalType.isDebt(data.type))
                    DebtDetailActivity2.start(_mActivity, data, fromTotal)
                else
                    CapitalDetailActivity.start(_mActivity, data, fromTotal)
            }
        }

        header.findViewById<View>(R.id.panel2).setOnClickListener {
            UMUtils.onEvent("assets_trend", UMUtils.getIsFromAllCapitalValue(fromTotal))
            CapitalChartActivity.start(_mActivity, fromTotal)
        }

        // With no book, the tap does nothing. In book mode, if the non-hidden accounts outnumber
        // or differ in count from the book's list, the user may pick from existing accounts or
        // create a new one. Otherwise a new account is created directly.
        header.findViewById<View>(R.id.tv_capital_create).setOnClickListener {
            val book = dataManager.book
            if (book != null) {
                if (!fromTotal && dataManager.capitals.filterNotHide().size != book.getCapitalList().size)
                    AppDialog.showMultiChoiceDialog(
                        _mActivity,
                        null,
                        arrayOf("从所有账户添加", "创建新账户")
                    ) { index ->
                        if (index == 0) {
                            UMUtils.onEvent("assets_add", "账本资产")
                            CapitalAddFromAllActivity.start(_mActivity, book)
                        } else
                            createNew()
                    }
                else
                    createNew()
            }
        }
    }

    /**
     * Saves the on-screen type order when the fragment is hidden. The stored sort is parsed from a
     * comma-separated string, and an empty string gives an empty list.
     */
    override fun onInvisible() {
        super.onInvisible()
        val userSort = UserHelper.getInstance().user.capitalSort

        val sort = dataManager.capitalTypeSort.let {
            if (it.isEmpty())
                mutableListOf()
            else
                it.split(",").map { s ->
                    s.toInt()
                }.toMutableList()
        }
        // In total mode the adapter order is saved as is. In book mode, types not shown here keep
        // their place from the stored sort.
        val types = adapter.data.map { it.type }
        val result =
            if (fromTotal)
                types.joinToString(",") { it.toString() }
            else {
                // Merges the adapter order with the stored order, keeping stored types that are
                // not shown. Example: sort [1,2,3,4] and types [3,1] give [3,1,2,4]. Shown types
                // missing from the stored sort are added in adapter order.
                val mergedTypes = ArrayList<Int>()
                // Second example: sort [2,1] and types [1,3] give [2,1,3]. The unshown 2 is added
                // while scanning for type 1, and 3 is appended. Stored types ahead of the first
                // shown type stay in front. With an empty sort, each type is added by the check
                // after the loop.
                types.forEach { type ->
                    for (sortType in sort) {
                        if (types.contains(sortType)) {
                            if (!mergedTypes.contains(type)) {
                                mergedTypes.add(type)
                                if (type != types.last())
                                    break
                            }
                        } else if (!mergedTypes.contains(sortType))
                            mergedTypes.add(sortType)
                    }
                    if (!mergedTypes.contains(type))
                        mergedTypes.add(type)
                }
                mergedTypes.joinToString(",") { it.toString() }
            }

        // Storage and the refresh event happen only when the order changed. An empty order is
        // stored as an empty string, and otherwise a "#" plus the current UTC time is appended.
        if (userSort != result) {
            TLog.e("logcat", "user-sort:$userSort")
            TLog.e("logcat", "result-sort:$result")
            MMKVUtil.put(
                appendGuid("capital_sort"),
                if (result.isEmpty())
                    ""
                else
                    result + "#" + curUTCTime()
            )
            post(Event(Event.TYPE_REFRESH_USER_BY_CHANGE_CAPITAL_TYPE_SORT))
        }
    }

    /**
     * Stops early when VIPUtil reports that the account limit is reached, so the type dialog never
     * opens in that case.
     */
    fun createNew() {
        if (VIPUtil.isCapitalOverCount(_mActivity)) return
        UMUtils.onEvent("assets_create", UMUtils.getIsFromAllCapitalValue(fromTotal))
        CapitalDialog.showCapitalTypeDialog(_mActivity, fromTotal)
    }

    /**
     * Runs on the main thread. Data and user refreshes rebuild the list, and a capital on/off
     * change only toggles the helper view.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: Event) {
        when (event.type) {
            Event.TYPE_REFRESH_USER, Event.TYPE_DISPATCH_T_DATA -> {
                processRawData()
            }
            Event.TYPE_DISPATCH_MAIN_DATA -> {
                // Main data dispatches rebuild only when hasFlags matches the book, bill, capital,
                // amount record or bind flags. Other dispatches are ignored.
                if (hasFlags(event.flags, Event.FLAG_DISPATCH_BOOK, Event.FLAG_DISPATCH_BILL, Event.FLAG_DISPATCH_CAPITAL, Event.FLAG_DISPATCH_AMOUNT_RECORD, Event.FLAG_DISPATCH_BIND))
                    processRawData()
            }
            Event.TYPE_REFRESH_USER_BY_CHANGE_CAPITAL -> {
                capital_helper_view.gone(isOpenCapital())
            }
        }
    }

    /**
     * Skipped when the fragment is not attached, because the launched block touches views.
     */
    fun processRawData() {
        if (!isAdded) return
        job?.cancel()
        job = launch {
            val book = dataManager.book
            // Ids of accounts bound to the current book, collected into a set. The filter
            // below tests membership in this set. With no book, it
            // matches binds whose book id is null.
            val capitalIds = withDefault {
                dataManager.binds
                    .filter {
                        it.accountbookId == book?.localId
                    }
                    .map {
                        it.capitalAccountId
                    }.toSet()
            }
            // In book mode only accounts whose localId is in capitalIds stay. In total mode the
            // full list is used.
            val result = withDefault {
                //原始数据
                var capitals = dataManager.capitals
                if (!fromTotal)
                    capitals = capitals.filter {
                        capitalIds.contains(it.localId)
                    }
                // types 5 and 6 (borrowed / lent) share one group
                val typeGroup =
                    capitals.groupBy {
                        when (it.type) {
                            5, 6 -> 5
                            else -> it.type
                        }
                    }


                val capitalTypes = typeGroup.map {
                    CapitalType2(it.key).apply {
                        //set data
                        this.capitals = it.value.toMutableList()
                        //total
                        amount = it.value.filterNotHide().sumOf {
                            it.theoryAmount
                        }
                        // Debt parsing and borrow/lend totals run only for the merged debt group,
                        // and credit parsing only for type 2, in both cases on non-hidden
                        // accounts.
                        when (it.key) {
                            5 -> {
                                it.value
                                    .filterNotHide()
                                    .forEach { account ->
                                        account.debt = account.parseDebt()
                                        // Inside the merged group, type 5 adds to the borrow
                                        // totals and type 6 to the lend totals.
                                        if (account.type == 5) {
                                            borrowAmount =
                                                borrowAmount.add(account.theoryAmount)
                                            borrowSize++
                                        } else {
                                            lendAmount =
                                                lendAmount.add(account.theoryAmount)
                                            lendSize++
                                        }
                                    }
                            }
                            2 -> {
                                it.value
                                    .filterNotHide()
                                    .forEach { account ->
                                        account.credit = account.parseCredit()
                                    }
                            }
                        }
                    }
                }.toMutableList()

                //原始数据
                val origin = ArrayList<CapitalType2>()
                origin.addAll(capitalTypes)

                //排序数据
                val result = ArrayList<CapitalType2>()
                val sortStr = UserHelper.getInstance().user.capitalSort
                val sort = sortStr.split(",")
                sort.forEach { str ->
                    capitalTypes.forEach {
                        if (it.type.toString() == str) {
                            result.add(it)
                            origin.remove(it)
                        }
                    }
                }
                result.addAll(origin)
                Pair(capitals, result)
            }

            val capitals = result.first
            val typeList = result.second

            TLog.e("logcat", "capital-fragment:${typeList.map { it.type }}")

            // Hidden accounts are skipped, and in total mode so are accounts with isInAll 0.
            // Positive balances add to assets, and negative ones are subtracted so debts stay
            // positive. Example: 100, -30 and 0 give assets 100, debts 30 and net 70.
            val (totalAssets, arrears, netAssets) = withDefault {
                var assets = 0.0
                var debts = 0.0
                capitals.forEach {
                    if (fromTotal && it.isInAll == 0) return@forEach
                    if (it.isHide == 1) return@forEach
                    if (it.theoryAmount > 0)
                        assets = assets.add(it.theoryAmount)
                    else if (it.theoryAmount < 0)
                        debts = debts.sub(it.theoryAmount)
                }
                Triple(assets, debts, assets.sub(debts))
            }


            // empty checks every account, not the filtered list. noBind means accounts exist but
            // none reached typeList, which in book mode means none are bound to this book.
            val empty = dataManager.capitals.isEmpty()
            val noBind = !empty && typeList.isEmpty()

            // At most one footer shows: the empty-account footer with no accounts, the bind footer
            // when nothing is bound, and otherwise the hint.
            footerEmptyAccount.gone(!empty)
            footerEmptyBind.gone(!noBind)
            footerHint.gone(empty || noBind)

            //***display***
            tv_title.text =
                if (fromTotal) "总资产" else "${book?.name ?: "无"}账本资产"


            adapter.setNewInstance(typeList)
            tvNetAssets.text = "${netAssets.string()}"
            tvTotalAssets.text = totalAssets.string()
            tvArrears.text = "${abs(arrears).string()}"
            // Net assets turn red only below zero. Otherwise the skin's level-1 text color is
            // used, which is why loadSkin re-runs this method.
            val color = if (netAssets < 0) R.color.red_FF6363.color() else SkinManager.textLevel1()
            tvNetAssets.setTextColor(color)
        }
    }

    /**
     * The back press is consumed only to close a visible helper while capital is open. Otherwise
     * the default back handling runs.
     */
    override fun onBackPressedSupport(): Boolean {
        if (isOpenCapital() && capital_helper_view.visibility == View.VISIBLE) {
            capital_helper_view.gone(true)
            return true
        }
        return super.onBackPressedSupport()
    }

    override fun isRegisterEventBus(): Boolean = true

    override fun onDestroyView() {
        super.onDestroyView()
        coroutineContext.cancelChildren()
    }

    /**
     * The header is inflated outside the fragment's layout, so it is passed to the host for
     * skinning. The rerun then reapplies the skin-dependent net assets color.
     */
    override fun loadSkin() {
        (_mActivity as BaseActivity2).loadChildSkin(header)
        processRawData()
    }
}
