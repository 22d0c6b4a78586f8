/*
 * Shows a list of bills for one statistics chart slice or budget breakdown, with the kind of list
 * chosen by the "type" extra. Callers open it through one of the two start overloads, which write
 * the filter parameters into the Intent, and lazy properties read them back. loadData attaches the
 * adapter and calls processRawData. processRawData rebuilds the shared bills list under billsLock,
 * then sets the header, the refund tabs and the empty-state views, and hands the list with date
 * items to the adapter. The sort buttons and tabs call getBillsList, which reads the same list
 * under the same mutex. EventBus data events with bill or category flags run processRawData again.
 */
package com.drasatro.duck.feature.bill

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.drasatro.duck.R
import com.drasatro.duck.base.BaseActivity2
import com.drasatro.duck.data.model.Bill
import com.drasatro.duck.data.model.Book
import com.drasatro.duck.event.Event
import com.drasatro.duck.feature.adapter.BillRVAdapter
import com.drasatro.duck.feature.budget2.BudgetDataManager
import com.drasatro.duck.feature.common.BillListProvider
import com.drasatro.duck.feature.skin.SkinManager
import com.drasatro.duck.manager.StaticDataManager
import com.drasatro.duck.util.utc
import com.drasatro.duck.util.DuckCalcHelper
import com.drasatro.duck.util.TLog
import com.drasatro.duck.util.UMUtils
import com.drasatro.duck.util.gone
import com.drasatro.duck.util.ext.appendDateItem
import com.drasatro.duck.util.ext.getFilterChartBills
import com.drasatro.duck.util.ext.hasFlags
import com.drasatro.duck.util.ext.isDebtBill
import com.drasatro.duck.util.ext.isExcludeBudget
import com.drasatro.duck.util.ext.withDefault
import com.drasatro.duck.widget.tablayout.TabLayout

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

class BillList2Activity: BaseActivity2() {
    companion object {
        /**
         * Each code selects one branch of the when in processRawData. The FEE, DISCOUNT and DIV
         * codes scan dataManager.bills directly and check dates themselves, while most of the
         * others go through getFilterChartBills on the date span.
         */
        const val TYPE_CHART_LINE_CHART = 1//折线图
        const val TYPE_CHART_PARENT_CATEGORY = 2//父分类
        const val TYPE_CHART_CHILD_CATEGORY = 3//子分类
        const val TYPE_CHART_COUNT = 4//次数统计
        const val TYPE_CHART_FEE = 5//定额收费
        const val TYPE_CHART_DIV = 6//分成
        const val TYPE_BUDGET_FREQ = 7//预算频次
        const val TYPE_BUDGET_CATEGORY = 8//预算分类
        const val TYPE_CHART_REFUND_INCOME = 9
        const val TYPE_CHART_REFUND = 10
        const val TYPE_CHART_TRANSFER = 11
        const val TYPE_CHART_TAG = 12//标签
        const val TYPE_CHART_TAG_CATEGORY = 13//标签分类
        const val TYPE_CHART_DISCOUNT = 14//折扣
        const val TYPE_BUDGET_EXCLUDE = 15//排除预算

        /**
         * start BillList2Activity with chart filter data
         *
         * @param dateSpan start and end date
         * @param categoryIds category ids joined with ,
         * @param tagId tag id
         */
        @JvmStatic
        fun start(context: Context, type: Int, dateSpan: Array<String>? = null, categoryIds: String? = null,
                  tagId: String? = null, attr: Int = 0, title: String) {
            // If dateSpan is non-null it needs at least two entries, start then end, because
            // loadData and processRawData read index 0 and index 1. For the TAG and TAG_CATEGORY
            // types, tagId must also be set, because their filters dereference it with !!.
            val intent = Intent(context, BillList2Activity::class.java)
            intent.putExtra("type", type)
            intent.putExtra("date_span", dateSpan)
            intent.putExtra("category_ids", categoryIds)
            intent.putExtra("tag_id", tagId)
            intent.putExtra("attr", attr)
            intent.putExtra("title", title)
            context.startActivity(intent)
        }

        /**
         * start BillList2Activity with budget filter data
         *
         * @param bookId book id
         * @param index index in the exclude bills map of the book
         */
        @JvmStatic
        fun start(context: Context, type: Int, bookId: String, index: Int, title: String) {
            // This overload leaves date_span, category_ids, tag_id and attr unset, so those
            // properties fall back to null or 0. Of the type codes, only TYPE_BUDGET_EXCLUDE reads
            // bookId and index.
            val intent = Intent(context, BillList2Activity::class.java)
            intent.putExtra("type", type)
            intent.putExtra("book_id", bookId)
            intent.putExtra("index", index)
            intent.putExtra("title", title)
            context.startActivity(intent)
        }
    }

    /**
     * A missing extra gives -1, which matches no branch in processRawData, so bills is left
     * cleared.
     */
    val type: Int by lazy { intent.getIntExtra("type", -1) }
    val dateSpan: Array<String>? by lazy { intent.getStringArrayExtra("date_span") }
    val categoryIds: String? by lazy { intent.getStringExtra("category_ids") }
    val tagId: String? by lazy { intent.getStringExtra("tag_id") }
    /**
     * The code uses attr in two ways: as the attribute a bill must equal, and as attr - 1 passed
     * to getFilterChartBills. For example, attr 2 keeps bills with attribute 2 and calls
     * getFilterChartBills(1).
     */
    val attr: Int by lazy { intent.getIntExtra("attr", 0) }
    val pageTitle: String? by lazy { intent.getStringExtra("title") }
    val index: Int by lazy { intent.getIntExtra("index", 0) }
    val bookId: String? by lazy { intent.getStringExtra("book_id") }

    //账单适配器
    val adapter: BillRVAdapter by lazy { BillRVAdapter(ArrayList(), 2, this) }

    lateinit var tvDate: TextView
    lateinit var tvAmount: TextView
    lateinit var header: View
    /**
     * getBillsList reads this value only for TYPE_CHART_REFUND. 0 keeps every bill, 1 keeps
     * attribute 1 bills, and 2 keeps attribute 4 bills, matching the tab labels added in
     * processRawData.
     */
    var tabPosition: Int = 0  //tab切换位置
    /**
     * processRawData runs again on every matching event, and this flag keeps the three refund tabs
     * from being added more than once.
     */
    private var tabsAdded = false
    /**
     * processRawData holds this mutex while it clears and refills bills, and getBillsList holds it
     * while reading. Because of that, a sort click or tab change cannot see a half-built list.
     */
    private val billsLock = Mutex()

    //所有的账单集合
    var bills = mutableListOf<Bill>()

    //数据管理器
    val dataManager = StaticDataManager.getInstance()
    val budgetManager = BudgetDataManager.getInstance()


    /**初始化视图*/
    override fun initView() {
        // tvDate and tvAmount work as a two-way sort toggle. getBillsList reads tvDate.isSelected
        // to choose date order or amount order.
        header = LayoutInflater.from(this).inflate(R.layout.item_header_trend_toggle, null, false)
        tvDate = header.findViewById(R.id.tv_by_date)
        tvAmount = header.findViewById(R.id.tv_by_price)
        tvDate.setTextColor(SkinManager.color_selector_confirm_yellow_gray2())
        tvAmount.setTextColor(SkinManager.color_selector_confirm_yellow_gray2())
        adapter.addHeaderView(header)
        // The footer is inflated against the RecyclerView only to get its layout params. It is not
        // attached there; the adapter takes it instead.
        val view = LayoutInflater.from(this).inflate(R.layout.item_footer_space_bottom,
                findViewById(R.id.recycler_view), false)
        adapter.addFooterView(view)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: Event){
        // The handler runs on the main thread, so processRawData launches its work from there and
        // touches the views after the background block finishes.
        if(event.type == Event.TYPE_DISPATCH_MAIN_DATA && event.flags.hasFlags(Event.FLAG_DISPATCH_BILL, Event.FLAG_DISPATCH_CATEGORY)){
            processRawData()//如果有其他界面账单变化则刷新一遍本界面
        }
    }

    /**加载数据*/
    override fun loadData() {
        findViewById<TabLayout>(R.id.tab_layout).setTabTextColors(SkinManager.textLevel4(), SkinManager.textLevel1())
        TLog.e("logcat", "---------------参数--------------")
        TLog.e("logcat", "type:" + type)
        // If dateSpan is non-null with fewer than two entries, this line throws before any data
        // loads.
        TLog.e("logcat", "dateSpan:${dateSpan?.get(0)}-${dateSpan?.get(1)}")
        TLog.e("logcat", "attr:$attr")
        TLog.e("logcat", "categoryIds:$categoryIds")
        TLog.e("logcat", "title:$pageTitle")
        TLog.e("logcat", "---------------参数--------------")
        findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
        findViewById<TextView>(R.id.tv_title).text = pageTitle
        // Date order is the default, so the first sort or tab action orders by createDate until
        // the amount button is pressed.
        tvDate.isSelected = true
        processRawData()
    }

    /**初始化监听*/
    override fun initListener() {
        // The listener receives a Boolean. Only when it is true does it send the analytics event,
        // labelled as budget detail for the two budget types and as statistics detail for every
        // other type.
        adapter.longClickListener = {
            if (it) UMUtils.onEvent("choice_visit", if (type == TYPE_BUDGET_FREQ ||
                    type == TYPE_BUDGET_CATEGORY) "预算明细" else "统计明细")
        }

        tvDate.setOnClickListener {
            // The selection flags are set before the coroutine starts, because getBillsList
            // decides the ordering from tvDate.isSelected.
            it.isSelected = true
            tvAmount.isSelected = false
            launch { adapter.setNewInstance(getBillsList().toMutableList()) }
        }
        tvAmount.setOnClickListener {
            it.isSelected = true
            tvDate.isSelected = false
            launch { adapter.setNewInstance(getBillsList().toMutableList()) }
        }
        findViewById<TabLayout>(R.id.tab_layout).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                launch {
                    // tabPosition is assigned before getBillsList runs in the same coroutine, so
                    // the filter sees the new tab. On the first tab ("all") the sort header is
                    // hidden.
                    tabPosition = tab.position
                    header.gone(tabPosition == 0)
                    adapter.setNewInstance(getBillsList().toMutableList())
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
            }

            override fun onTabReselected(tab: TabLayout.Tab) {
            }
        })
    }

    /**有排序的集合*/
    suspend fun getBillsList(): List<MultiItemEntity> = billsLock.withLock { withContext(Dispatchers.Default) {
        // Only TYPE_CHART_REFUND filters by tab. Every other type keeps all bills, whatever the
        // value of tabPosition.
        val filtered = bills.filter {
            return@filter if (type == TYPE_CHART_REFUND) {
                when (tabPosition) {
                    1 -> it.attribute == 1
                    2 -> it.attribute == 4
                    else -> true
                }
            } else true
        }
        return@withContext if (tvDate.isSelected) {
            filtered.sortedByDescending { it.createDate }.appendDateItem()
        } else {
            // The amount sort is descending by an effective amount. Transfer-type lists use amount
            // directly. Attribute 3 bills use their first child's amount, or 0.0 when there is no
            // child. Attribute 4 bills use refundIncomeAmount. For example, a refund-income bill
            // with amount 50 and refundIncomeAmount 20 ranks as 20.
            BillListProvider.addDateItemSortedByAmount(filtered.sortedByDescending {
                if (type == TYPE_CHART_TRANSFER) it.amount
                else
                    when (it.attribute) {
                        3 -> it.childList?.firstOrNull()?.amount ?: 0.0
                        4 -> it.refundIncomeAmount
                        else -> it.amount
                    }
            })
        }
    } }

    /**处理数据*/
    fun processRawData() {
        launch {
            // The background block sets showTab, and the view code reads it after withLock
            // returns.
            var showTab = false
            val totalList = billsLock.withLock { withDefault {
                bills.clear()
                // Only the FEE, DISCOUNT and DIV branches use these two dates. They serve as
                // inclusive bounds on createDate.
                val startDate = dateSpan?.get(0)?.utc() ?: ""
                val endDate = dateSpan?.get(1)?.utc() ?: ""
                // A null dateSpan becomes an empty array, so getFilterChartBills always has a
                // receiver.
                val span = dateSpan?: arrayOf()
                when (type) {
                    TYPE_CHART_LINE_CHART -> {
                        bills = span.getFilterChartBills(attr - 1).toMutableList()
                    }
                    TYPE_CHART_REFUND_INCOME -> {
                        bills = span.getFilterChartBills(2) {
                            it.billType == 4
                        }.toMutableList()
                    }
                    // This branch keeps attribute 4 bills, and attribute 1 bills whose
                    // reverseAmount is above 0.0. The two flags are set as the predicate runs, and
                    // the tabs are offered only when both kinds occur in the result.
                    TYPE_CHART_REFUND -> {
                        var containRefundIncome = false
                        var containRefund = false
                        bills = span.getFilterChartBills(2) { c ->
                            when {
                                c.attribute == 4 -> {
                                    containRefundIncome = true
                                    true
                                }
                                c.attribute == 1 -> {
                                    if (c.reverseAmount > 0.0) {
                                        containRefund = true
                                        true
                                    } else false
                                }
                                else -> false
                            }
                        }.toMutableList()
                        showTab = containRefund && containRefundIncome
                    }
                    TYPE_CHART_TRANSFER -> {
                        bills = span.getFilterChartBills(2) {
                            it.attribute == 3
                        }.toMutableList()
                    }
                    // The selected categories are widened by processCategoryIds, and a bill must
                    // also have attribute equal to attr.
                    TYPE_CHART_PARENT_CATEGORY -> {
                        val squeezeCategoryIds = processCategoryIds()
                        bills.addAll(
                                span.getFilterChartBills(attr - 1) {
                            it.attribute == attr && squeezeCategoryIds.contains(it.categoryId)
                        })
                    }
                    // Ids in categoryIds are matched as given, with no child expansion.
                    TYPE_CHART_CHILD_CATEGORY -> {//直接使用二级分类筛选，不用处理二级分类
                        bills.addAll(
                                span.getFilterChartBills(attr - 1) {
                            it.attribute == attr && (categoryIds
                                    ?: "").split(",").contains(it.categoryId)
                        })
                    }
                    TYPE_CHART_TAG -> {
                        bills =
                                span.getFilterChartBills(attr - 1) { c ->
                                    c.tagIds.contains(tagId!!)
                                }.toMutableList()
                    }
                    // Unlike the parent-category branch, this one does not compare attribute. A
                    // bill needs an expanded category id and tagId.
                    TYPE_CHART_TAG_CATEGORY -> {
                        val squeezeCategoryIds = processCategoryIds()
                        bills = span.getFilterChartBills(attr - 1) { c ->
                            squeezeCategoryIds.contains(c.categoryId) && c.tagIds.contains(tagId!!)
                        }.toMutableList()
                    }
                    TYPE_CHART_COUNT -> {
                        bills = span.getFilterChartBills(attr - 1).toMutableList()
                    }
                    // processBookIds either removes the book restriction (empty is true) or gives
                    // comma-joined ids, which are tested with String.contains. A bill counts once
                    // when it falls within the dates, has attribute 3, is not a debt bill, and its
                    // first child's attribute equals attr.
                    TYPE_CHART_FEE -> {
                        val (empty, bookIds) = processBookIds()
                        dataManager.bills.forEach {
                            if (empty || (!empty && bookIds.contains(it.accountBookId))) {//如果账本ID有在选中的所有集合中，就能参与计算
                                if (it.createDate >= startDate && it.createDate <= endDate && it.attribute == 3
                                        && !it.isDebtBill()) {
                                    val childs = it.childList
                                    if (!childs.isNullOrEmpty() && childs.size > 0) {
                                        if (childs[0]?.attribute == attr) {
                                            bills.add(it)
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // The parent bill is added once for each child whose attribute equals attr and
                    // whose transfer type is 1, 3 or 5. A bill with two such children therefore
                    // appears twice. Unlike the fee branch, debt bills are not excluded.
                    TYPE_CHART_DISCOUNT -> {
                        val (empty, bookIds) = processBookIds()
                        dataManager.bills.forEach {
                            if (empty || (!empty && bookIds.contains(it.accountBookId))) {//如果账本ID有在选中的所有集合中，就能参与计算
                                if (it.createDate >= startDate && it.createDate <= endDate && it.attribute == 3) {
                                    val childs = it.childList
                                    if (!childs.isNullOrEmpty() && childs.size > 0) {
                                        childs.forEach { c ->
                                            val transferType = DuckCalcHelper.getTransferType(it.transferFrom, it.transferTo, c.attribute)
                                            if (c.attribute == attr && (transferType == 1 || transferType == 3 || transferType == 5)) {
                                                bills.add(it)
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // This works the same way as the discount branch, but the accepted transfer
                    // types are 2 and 4.
                    TYPE_CHART_DIV -> {
                        val (empty, bookIds) = processBookIds()
                        dataManager.bills.forEach {
                            if (empty || (!empty && bookIds.contains(it.accountBookId))) {//如果账本ID有在选中的所有集合中，就能参与计算
                                if (it.createDate >= startDate && it.createDate <= endDate && it.attribute == 3) {
                                    val childs = it.childList
                                    if (!childs.isNullOrEmpty() && childs.size > 0) {
                                        childs.forEach { c ->
                                            val transferType = DuckCalcHelper.getTransferType(it.transferFrom, it.transferTo, c.attribute)
                                            if (c.attribute == attr && (transferType == 2 || transferType == 4)) {
                                                bills.add(it)
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // This matches the parent-category rule and also drops bills for which
                    // isExcludeBudget is true.
                    TYPE_BUDGET_CATEGORY, TYPE_BUDGET_FREQ -> {
                        val squeezeCategoryIds = processCategoryIds()
                        bills.addAll(
                                span.getFilterChartBills(attr - 1) {
                            it.attribute == attr && squeezeCategoryIds.contains(it.categoryId) && !it.isExcludeBudget()
                        })
                    }
                    TYPE_BUDGET_EXCLUDE -> {
                        // If the book has no entry in excludeBillsIndexMap, or the lookup gives
                        // null, the list is empty.
                        bills = budgetManager.excludeBillsIndexMap[bookId]?.get(index)?.toMutableList() ?: mutableListOf()
                    }
                }
                // The list gets its date items here without the explicit createDate sort that
                // getBillsList applies.
                return@withDefault bills.appendDateItem()
            } }
            // For the count and line-chart types with attr 0 or 3, the sort header is hidden. For
            // every other type it is shown.
            header.gone((attr == 0 || attr == 3) && (type == TYPE_CHART_COUNT || type == TYPE_CHART_LINE_CHART))
            // Only the TYPE_CHART_REFUND branch can set showTab, so the tab group is hidden for
            // every other type.
            findViewById<Group>(R.id.group_tab).gone(!showTab)
            if(showTab && !tabsAdded) {
                // Once the tabs are added, they stay. Later refreshes only show or hide the
                // surrounding group.
                tabsAdded = true
                findViewById<TabLayout>(R.id.tab_layout).addTab(findViewById<TabLayout>(R.id.tab_layout).newTab().setText("全部"))
                findViewById<TabLayout>(R.id.tab_layout).addTab(findViewById<TabLayout>(R.id.tab_layout).newTab().setText("账单"))
                findViewById<TabLayout>(R.id.tab_layout).addTab(findViewById<TabLayout>(R.id.tab_layout).newTab().setText("退款"))
            }
            // The empty image and text show when totalList has no items, and the RecyclerView
            // shows otherwise.
            findViewById<ImageView>(R.id.iv_empty).gone(totalList.size != 0)//如果没有数据则显示空空如也
            findViewById<TextView>(R.id.tv_1).gone(totalList.size != 0)//如果没有数据则显示空空如也
            findViewById<RecyclerView>(R.id.recycler_view).gone(totalList.size == 0)//如果没有数据则显示空空如也
            adapter.setNewInstance(totalList.toMutableList())
        }
    }

    /**
     * 处理账本ids
     *
     * @return first "不限制"
     * second 合并过的账本id
     */
    private fun processBookIds(): Pair<Boolean, String> {
        // A single no-limit leaf sets empty to true, and the book restriction is then dropped even
        // if other books are selected. Otherwise each Book adds its localId followed by a comma.
        // For example, books a and b give "a,b,".
        var empty = false
        var bookIds = ""
        StaticDataManager.getInstance().selectedLeaf.filter { d ->
            (d.type == 1)
        }.forEach {
            // Every selected leaf of type 1 that is not no-limit must carry a Book in data, or the
            // cast throws.
            if (it.isNoLimit) {//如果账本选择的是不限制
                empty = true
            } else {
                val book = (it.data as Book)
                bookIds = bookIds + book.localId + ","
            }
        }
        return Pair(empty, bookIds)
    }

    /**
     * 处理分类ids，合并所选分类及其子分类的id
     *
     * @return 分类id列表
     */
    private fun processCategoryIds(): List<String> {
        // Expands each selected category by one level of children. Example: "p1" with children c1
        // and c2 gives [p1, c1, c2]; ids missing from categoryMap are skipped.
        val squeezeCategoryIds = mutableListOf<String>()
        // When categoryIds is null the result is empty, so the parent-category, tag-category and
        // budget branches match no bill. Ids that repeat, or that share a child, are added again.
        categoryIds?.split(",")?.forEach {
            dataManager.categoryMap[it]?.let { c ->
                squeezeCategoryIds.add(c.localId)
                c.childList?.forEach { c1 ->
                    squeezeCategoryIds.add(c1.localId)
                }
            }
        }
        return squeezeCategoryIds
    }

    override fun getLayoutId(): Int = R.layout.activity_bill_list

    override fun isRegisterEventBus(): Boolean = true

}
