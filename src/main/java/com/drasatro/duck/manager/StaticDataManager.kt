/*
 * Keeps one process-wide in-memory copy of the ledger's books, capital accounts, account/book
 * bindings, categories, tags, bills and amount records, each held as a list plus, where needed, a
 * map keyed by localId. The reload methods rebuild these from the database. init loads everything
 * in a fixed order and then posts a dispatch event. Later changes come through dispatchData, whose
 * bit flags pick which reloads run and also prune the chart filter state (selectedLeaf,
 * childSelectMap) of entries that no longer exist. Each reload builds new collections before
 * assigning the fields, so readers see either the old or the new data, never a half-built one.
 */
package com.drasatro.duck.manager

import com.drasatro.duck.App
import com.drasatro.duck.common.UserHelper
import com.drasatro.duck.data.enums.DataStatus
import com.drasatro.duck.data.model.Bill
import com.drasatro.duck.data.model.BillTag
import com.drasatro.duck.data.model.Book
import com.drasatro.duck.data.model.CapitalAccount
import com.drasatro.duck.data.model.CapitalAmountUpdateRecordBean
import com.drasatro.duck.data.model.CapitalBindBook
import com.drasatro.duck.data.model.Category
import com.drasatro.duck.data.model.TBank
import com.drasatro.duck.data.model.TBook
import com.drasatro.duck.data.model.TCategory
import com.drasatro.duck.data.model.TIcon
import com.drasatro.duck.event.Event
import com.drasatro.duck.feature.appwidget.WidgetManager
import com.drasatro.duck.feature.budget2.BudgetDataManager
import com.drasatro.duck.feature.capital.CreditManager
import com.drasatro.duck.feature.chart2.ChartDrawerView
import com.drasatro.duck.helper.BookDBHelper
import com.drasatro.duck.helper.CapitalAccountDBHelper
import com.drasatro.duck.helper.CapitalAmountUpdateRecordBeanDBHelper
import com.drasatro.duck.helper.SQLHelper
import com.drasatro.duck.helper.TBankDBHelper
import com.drasatro.duck.helper.TBookDBHelper
import com.drasatro.duck.helper.TCategoryDBHelper
import com.drasatro.duck.helper.TIconDBHelper
import com.drasatro.duck.helper.TagHelper
import com.drasatro.duck.helper.VIPHelper
import com.drasatro.duck.helper.db.BillDBHelper2
import com.drasatro.duck.helper.db.BillTagDBHelper
import com.drasatro.duck.helper.db.CapitalBindBookDBHelper2
import com.drasatro.duck.helper.db.CategoryDBHelper2
import com.drasatro.duck.util.appendGuid
import com.drasatro.duck.util.curTime
import com.drasatro.duck.util.DuckDateHelper
import com.drasatro.duck.util.DuckUtils
import com.drasatro.duck.util.TLog
import com.drasatro.duck.util.add
import com.drasatro.duck.util.sub
import com.drasatro.duck.util.ext.addFlags
import com.drasatro.duck.util.ext.getBinaryNumber
import com.drasatro.duck.util.ext.filterChildShow
import com.drasatro.duck.util.ext.withDefault
import com.drasatro.duck.util.ext.MMKVUtil
import com.drasatro.duck.util.ext.post
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArraySet

/**
 * 静态数据管理
 */
class StaticDataManager private constructor() {

    /*
      此静态数据管理功能
        1、用于对接数据自动刷新
        2、提供实时数据，直接获取即可
        3、基础数据可以操作，但是最好不要，暂时提供出来
        4、账单、标签、资产变动比较频繁，根据标志判断是否需要刷新
       标志-
        0x0001  账本变动（增删改）
        0x0002  资产账户（增删改）
        0x0004  资产绑定（增删改）
        0x0008  账单（增删改）
        0x0010  分类（增删改）
        0x0020  标签（增删改）
        0x0040  账单标签关联数据（增删改）
        0x0080  消费记录（增删改）

        附加 事件id
         50 全部的基础数据初始化完毕了
     */
    //当前选定账本
    var book: Book? = null
    //初始化完成标志
    var inited = false

    //全部账本数据
    var books: List<Book> = ArrayList()
    //关联Map
    var bookMap: HashMap<String, Book> = HashMap()

    companion object {
        @Volatile
        private var instance: StaticDataManager? = null

        // Double-checked locking. The first null check skips the lock once the instance exists.
        // The second, under synchronized, stops two threads racing on the first call from each
        // building an instance. @Volatile on the field makes the assigned instance visible to
        // other threads.
        fun getInstance(): StaticDataManager {
            return instance ?: synchronized(this) {
                instance ?: StaticDataManager().also { instance = it }
            }
        }
    }

    //全部账户数据
    var capitals: List<CapitalAccount> = ArrayList()
    //账户关联Map
    var capitalMap: HashMap<String, CapitalAccount> = HashMap()
    //账户流水数据
    var amountRecords: List<CapitalAmountUpdateRecordBean> = ArrayList()
    //账户与账本的绑定数据（已去重）
    var binds: List<CapitalBindBook> = ArrayList()

    //分类数据
    var categories: List<Category> = ArrayList()
    //标签数据
    var tags: List<BillTag> = ArrayList()
    //标签Map
    var tagMap: HashMap<String, BillTag> = HashMap()
    //分类关联Map
    var categoryMap: HashMap<String, Category> = HashMap()


    //账单数据
    var bills: List<Bill> = ArrayList()

    //TIcon类的关联Map
    var tIconMap: HashMap<Long, TIcon> = HashMap()
    //TBank类的关联Map
    var tBankMap: HashMap<Long, TBank> = HashMap()
    //TBook类的关联Map
    var tBookMap: HashMap<Long, TBook> = HashMap()
    //TCategory类的关联Map
    var tCategoryMap: HashMap<Long, TCategory> = HashMap()

    //常用标签关联Map：key 是分类ID，Value是对应的标签列表
    var recommendTagMap:HashMap<String,List<BillTag>> = HashMap()

    ///////////////// 其他数据

    //用户开始日期
    var startDay:Int = 1
    //资产账户分类排序
    var capitalTypeSort:String = ""

    ///////////////// 预算管理
    //预算管理类
    val budgetManager:BudgetDataManager by lazy { BudgetDataManager.getInstance() }

    ///////////////// 账户统计
    //统计相关数据，“不限”选项
    val noLimitBook = ChartDrawerView.Branch<Book>(true, type = 1, name = "不限", isNoLimit = true)
    /**
     * Like noLimitBook, these are built once with isNoLimit set, using types 2 through 8. Because
     * they are the same objects every time, adding one to selectedLeaf when it is already there
     * has no effect.
     */
    val noLimitExpense = ChartDrawerView.Branch<Category>(true, type = 2, name = "不限", isNoLimit = true)
    val noLimitIncome = ChartDrawerView.Branch<Category>(true, type = 3, name = "不限", isNoLimit = true)
    val noLimitOther = ChartDrawerView.Branch<Int>(true, type = 4, name = "不限", isNoLimit = true)
    val noLimitTag = ChartDrawerView.Branch<BillTag>(true, type = 5, name = "不限", isNoLimit = true)
    val noLimitCapital = ChartDrawerView.Branch<CapitalAccount>(true, type = 6, name = "不限", isNoLimit = true)
    val noLimitExpenseChild = ChartDrawerView.Branch<Category>(true, type = 7, name = "不限", isNoLimit = true)
    val noLimitIncomeChild = ChartDrawerView.Branch<Category>(true, type = 8, name = "不限", isNoLimit = true)

    //已选定的筛选项
    var selectedLeaf:MutableSet<ChartDrawerView.Branch<*>> = CopyOnWriteArraySet()
        set(value) { field = CopyOnWriteArraySet(value) }
    //分类和子分类的对应关系
    var childSelectMap:MutableMap<String,List<Category>> = ConcurrentHashMap()
        set(value) { field = ConcurrentHashMap(value) }

    /////////////////////// 新的统计逻辑
    //月周期内的数据
    var chartDateSpanMonth = DuckUtils.getMonthLimit(
        curTime(),
        startDay
    )
    //年周期内的数据
    var chartDateSpanYear =
        DuckUtils.getYearLimit(
            DuckDateHelper.getLineChartThisYear(false,startDay),
            startDay
        )
    //自定义周期内数据
    var chartDateSpanCustom:Array<String> = arrayOf("19700101000000","21000101000000")

    //查询中的必选账本
    var mustBook:ChartDrawerView.Branch<Book>? = null


    // 加载本地账本数据
    fun reloadBooks()
    {
        // Only books returned by queryUseingBook are kept. The per-user key (appendGuid) is tried
        // first, with the unscoped key, which changeBook also writes, as its default.
        val newBooks:List<Book> = BookDBHelper.queryUseingBook()
        //账本
        val newBookMap:HashMap<String, Book> = HashMap()
        //当前账本id，取不到时回退到未区分用户保存的值
        val bookId: String =
            MMKVUtil.get(appendGuid("last_choice_book_id"), MMKVUtil.get("last_choice_book_id", ""))
        var book:Book? = null
        //找到对应账本
        if(bookId.isNotEmpty())
            // A stored id that matches no loaded book leaves book null here, so the first book in
            // query order is chosen. With no books at all, the current book becomes null.
            book = newBooks.find {it.localId == bookId}
        //没找到给个默认账本
        if(book == null && newBooks.isNotEmpty()) book = newBooks[0]

        //是否账本超额了
        var freezeDate:String? = null
        val result = UserHelper.getInstance().user.bookLimitCount
        // Non-VIP users with more books than bookLimitCount get a cutoff, and a limit of zero or
        // less means no cutoff. Example: with limit 3 and five books sorted by createDate,
        // freezeDate is the third oldest's createDate, so the two newer books are frozen.
        if(!VIPHelper.isVIP() && newBooks.size > result && result > 0)
        {
            freezeDate = newBooks.sortedBy { it.createDate }[result - 1].createDate
        }

        //冻结创建时间晚于freezeDate的账本
        newBooks.forEach {
            // The comparison is strictly greater on createDate strings, so a book with exactly the
            // cutoff createDate stays unfrozen.
            if(freezeDate != null && it.createDate > freezeDate)
            {
                it.isFreeze = true
            }
            newBookMap[it.localId] = it
        }

        // The fields are replaced only after the new list and map are complete.
        books = newBooks
        bookMap = newBookMap
        this.book = book
        // Passing the current startDay as the old value lets resetChartData skip recomputing spans
        // when the book's start day is unchanged. A book with no startDay falls back to 1.
        resetChartData(startDay,book?.startDay ?: 1)
    }

    // 加载本地账户数据
    fun reloadCapital()
    {
        // Declared var because the regrouped list below may replace it.
        var newData: List<CapitalAccount> = CapitalAccountDBHelper.queryAllCapital()
        val newCapitalMap: HashMap<String, CapitalAccount> = HashMap()

        //账户分区排序，优先取本地保存的，没有则取用户信息中的
        val sequence = MMKVUtil.get<String>(appendGuid("capital_sort"),"")
        // Only the part before the first '#' is used as the comma-separated group order, and empty
        // pieces are skipped. Non-numeric pieces make toInt throw. Example: "1,3,5#x" gives [1, 3,
        // 5].
        val seq = if(sequence.isEmpty())
        {
            UserHelper.getInstance().user.capitalSort
        }else
        {
            sequence.split("#")[0]
        }
        val uIdList: List<Int> = seq.split(",").mapNotNull {
            if (it.isNotEmpty()) it.toInt() else null
        }
        //账户分类结果：种类->账户列表
        val results:MutableMap<Int,MutableList<CapitalAccount>> = mutableMapOf()

        //类型5、6归为同一类
        newData.forEach {
            // Types 5 and 6 share group key 5. results is a mutableMapOf, which keeps insertion
            // order, so without a matching saved order the groups follow first appearance in the
            // query result.
            val realType = if(it.type == 5 || it.type == 6) 5 else it.type
            val list =results.getOrPut(realType){ mutableListOf() }
            list.add(it)
        }

        // The saved order is applied only when it names exactly the existing groups. Example:
        // saved [1,3,5] with groups {1,3,5} lists all of group 1, then 3, then 5. Saved [1,3] with
        // groups {1,3,5} falls to the else branch, and capitalTypeSort then follows the groups'
        // own order.
        if(uIdList.size == results.size &&
            uIdList.containsAll(results.keys) &&
            results.keys.containsAll(uIdList))
        {
            //保存的排序和现有分类一致时，按保存的顺序排列
            capitalTypeSort = uIdList.joinToString(",") {it.toString()}
            //先取出数据
            val temp:MutableList<CapitalAccount> = mutableListOf()
            uIdList.forEach {
                val list = results[it]
                if(list != null)
                {
                    temp.addAll(list)
                }
            }

            //验证一下是否符合
            if(temp.size == newData.size)
            {
                // The regrouped list replaces the query order only when its count matches the
                // loaded accounts.
                newData = temp
            }
        }else
        {
            //否则按现有分类顺序输出
            capitalTypeSort = results.keys.joinToString(",") {it.toString()}
        }

        var freezeDate:String? = null
        //是否账户超额了
        val result = UserHelper.getInstance().user.capitalAccountLimitCount
        // This applies the same freezing rule as reloadBooks, using capitalAccountLimitCount.
        // Sorting by createDate means the reordering above does not affect which accounts freeze.
        if(!VIPHelper.isVIP() && newData.size > result && result > 0)
        {
            freezeDate = newData.sortedBy { it.createDate }[result - 1].createDate
        }

        //设置冻结状态
        newData.forEach {
            // theoryAmount is recomputed for every account with one getTheoryAmount call each.
            it.theoryAmount = SQLHelper.getTheoryAmount(it.localId)
            if(freezeDate != null && it.createDate > freezeDate)
                it.isFreeze = true

            newCapitalMap[it.localId] = it
        }

        capitals = newData
        // CreditManager is reloaded only after the new accounts and map are in place.
        capitalMap = newCapitalMap

        //信用卡管理,数据也要重置
        CreditManager.getInstance().reload()

    }

    // 加载本地分类数据
    fun reloadCategories()
    {
        val newData = CategoryDBHelper2.queryUsingCategoriesByUser()
        //分类
        val newMap:HashMap<String, Category> = HashMap()

        // Groups children by localParentId. Categories whose parent id is null or empty are top
        // level and never land in a list.
        val childMap:MutableMap<String, MutableList<Category>> = mutableMapOf()
        newData.asSequence().filter {
            !it.localParentId.isNullOrEmpty()
        }.forEach {
            val list = childMap.getOrPut(it.localParentId){ mutableListOf() }
            list.add(it)
        }

        newData.forEach{
            // Only categories that have children get childList and childShowList assigned, each
            // sorted by sort ascending. A category without children keeps whatever those fields
            // held when it was loaded.
            val childList = childMap[it.localId]
            //把排序也做了
            if(childList != null)
            {
                //普通子分类
                it.childList = childList.sortedBy { child -> child.sort }
                //可显示分类
                it.childShowList = childList.filterChildShow().sortedBy { child -> child.sort }
            }
            newMap[it.localId] = it
        }


        categories = newData
        categoryMap = newMap
    }

    // 加载本地标签数据
    fun reloadBillTags()
    {
        // The map is keyed by localId, so a repeated localId keeps the later tag.
        val newData = BillTagDBHelper.queryByUserFilterDelete()
        //标签
        val newMap:HashMap<String, BillTag> = HashMap()
        newData.forEach{
            newMap[it.localId] = it
        }
        tags = newData
        tagMap = newMap
    }

    //消费记录
    fun reloadAmount()
    {
        //过滤掉状态为4的记录
        amountRecords = CapitalAmountUpdateRecordBeanDBHelper.queryAll().filter {
            // Records marked DataStatus.DELETE are dropped; the rest stay in query order.
            it.dataStatus != DataStatus.DELETE
        }

        //信用卡管理,数据也要重置
        CreditManager.getInstance().reload()
    }

    // 加载绑定资产数据
    suspend fun reloadBinds()
    {
        val newData = CapitalBindBookDBHelper2.queryAllBinds()
        //按账本id+账户id去重，保持原有顺序
        val keys:HashSet<String> = hashSetOf()
        val newBinds:MutableList<CapitalBindBook> = mutableListOf()
        newData.forEach {
            // The key is the two ids joined as text. The first binding for each key is kept and
            // later duplicates are dropped, so the query's order is preserved.
            val id = it.accountbookId + it.capitalAccountId
            if(keys.add(id))
                newBinds.add(it)
        }

        binds = newBinds
    }

    // 加载账单数据
    suspend fun reloadBills()
    {
        // The whole build runs inside withDefault, and its last expression, resultData, becomes
        // newData.
        val newData = withDefault {
            val before = System.currentTimeMillis()
            //获取数据库中的账单列表
            val bills = BillDBHelper2.queryByUserFilterDelete()
            // parentMap holds the bills that end up in the top-level list. childMap groups bills
            // by localParentId so they can be attached to those parents.
            val childMap:MutableMap<String, MutableList<Bill>> = mutableMapOf()
            // The local tagMap declared below shadows the tagMap field; it counts tag usage per
            // categoryId.
            val parentMap:MutableMap<String, Bill> = mutableMapOf()

            //分类ID -> (标签 -> 使用次数)
            val tagMap:HashMap<String,HashMap<BillTag,Int>> = HashMap()

            bills.forEach {
                //分离父子账单
                if(it.localParentId.isNullOrEmpty())
                {
                    parentMap[it.localId] = it
                }else
                {
                    val list = childMap.getOrPut(it.localParentId){ mutableListOf()}
                    list.add(it)
                    //属性为4的子账单，关联其父账单
                    if(it.attribute == 4)
                    {
                        // Attribute 4 children fetch their parent with a separate queryById per
                        // bill. When that parent exists and is not DataStatus.DELETE, the child
                        // takes the parent's accountBookId and is also put into parentMap, so it
                        // appears in the top-level list as well as under its parent.
                        it.parentBill = BillDBHelper2.queryById(it.localParentId)
                        if(it.parentBill != null && it.parentBill!!.dataStatus != DataStatus.DELETE)
                        {
                            it.accountBookId = it.parentBill!!.accountBookId
                            parentMap[it.localId] = it
                        }
                    }
                }

                //仅属性为1、2的账单统计标签
                if(it.attribute == 1 || it.attribute == 2)
                {
                    //统计该分类下各标签的使用次数
                    if(!it.tagIds.isNullOrEmpty())
                    {
                        // Each resolved tag's count rises by one under the bill's categoryId, for
                        // parent and child bills alike.
                        val recommendTags = TagHelper.getTagListByBillTagIds(it.tagIds)
                        recommendTags.forEach { tag ->
                            val childTagMap:HashMap<BillTag,Int> = tagMap.getOrPut(it.categoryId){ hashMapOf() }
                            // BillTag objects are the map keys, so counting depends on how BillTag
                            // defines equality.
                            childTagMap[tag] = 1 + (childTagMap[tag] ?: 0)
                        }
                    }
                }
            }

            //按照分类id获取常用标签：分类id->常用标签列表
            val recommendTagMapFinal: HashMap<String, List<BillTag>> = HashMap()

            // Example: in one category, tag A counted 3 times and tag B counted 5 times gives [B,
            // A]. Tags whose isDelete is not 0 are dropped after sorting.
            tagMap.forEach { (categoryId, tagMaps) ->
                //生成常用标签数据
                recommendTagMapFinal[categoryId] = tagMaps.asSequence().map { (bt, count) -> bt to count }
                    .sortedByDescending { pair -> pair.second }
                    .map { pair -> pair.first }
                    .filter { billTag -> billTag.isDelete == 0 }.toMutableList()
            }
            // recommendTagMap is replaced here, before bills is assigned below.
            recommendTagMap = recommendTagMapFinal
            TLog.e("logcat","常用标签个数:"+recommendTagMapFinal.size)

            //子账单数据放到父账单列表里面去
            childMap.forEach { (parentId, children) ->
                val parentBill = parentMap[parentId]
                // Children whose localParentId names no bill in parentMap are not attached. Of
                // those, only attribute 4 children added to parentMap above still reach bills.
                if(parentBill != null)
                {
                    //转出、转入账户是否为类型5、6的账户
                    val assetFromIsCredit = capitalMap[parentBill.transferFrom].let {
                        // An account id missing from capitalMap counts as neither type 5 nor type
                        // 6.
                        if(it == null)
                            false
                        else
                            it.type ==5 || it.type==6
                    }
                    val assetToIsCredit = capitalMap[parentBill.transferTo].let {
                        if(it == null)
                            false
                        else
                            it.type ==5 || it.type==6
                    }

                    // Children with an attribute other than 1, 2 or 4 keep their billType.
                    children.forEach {
                        //区分不同属性账单的账单类型，关键字段
                        when(it.attribute)
                        {
                            1 ->
                            {
                                //两个账户都不是类型5、6时为1，否则为2
                                if(!assetFromIsCredit && !assetToIsCredit)
                                {
                                    it.billType = 1
                                }else
                                {
                                    it.billType = 2
                                }
                            }
                            2 ->
                            {
                                it.billType = 2
                            }
                            4 ->
                            {
                                //设置所有数据的父账单
                                it.parentBill = parentBill
                                // This runs before the refund pass below, which may change
                                // billType to 4 on the same objects.
                                it.billType = 3
                                //子账单所属的账本和父账单一致
                                it.accountBookId = parentBill.accountBookId
                            }
                        }

                    }

                    //累计子账单金额，超出父账单金额的部分记为退款
                    if(parentBill.attribute == 1)
                    {
                        var todoAmount = 0.0
                        // children is reversed before summing, so amounts accumulate from the last
                        // child in childMap order, and childList keeps this reversed order.
                        parentBill.childList = children.reversed()
                        parentBill.childList.forEach { child ->
                            todoAmount = todoAmount.add(child.amount)
                            // Example: parent amount 100, children in this order 60 then 50. The
                            // totals are 60 then 110, and at 110 the excess is 10, which is not
                            // above 50. So the second child gets refundIncomeAmount 10 and
                            // billType 4. Every later child also exceeds the parent amount, and
                            // its refund is capped at its own amount.
                            if (todoAmount > parentBill.amount) {
                                //累计金额超过主账单的部分
                                val totalRefund = todoAmount.sub(parentBill.amount)
                                // Only children present in parentMap are marked.
                                // parentMap[child.localId] is the same Bill object, so billType 4
                                // overrides the 3 set above.
                                val childEnd = parentMap[child.localId]
                                if (childEnd != null) {
                                    childEnd.billType = 4
                                    //退款金额不超过这笔子账单本身的金额
                                    childEnd.refundIncomeAmount =
                                        if (totalRefund > child.amount) {
                                            child.amount
                                        } else {
                                            totalRefund
                                        }
                                }
                            }
                        }
                        // reverseAmount is the full sum of the children (110 in the example), not
                        // only the excess.
                        parentBill.reverseAmount = todoAmount

                    }else
                    {
                        // For parents with any other attribute, children keep childMap order and
                        // no refund is computed.
                        parentBill.childList = children
                    }
                }
            }

            //父账单排序后倒序输出
            val resultData = parentMap.values
                .sortedWith(compareBy<Bill>(BillCreateDateSelector, BillUpdateDateSelector))
                .reversed()
                .toMutableList()


            // Logs the elapsed time of the whole build, database calls included.
            TLog.e("logcat","账单数据处理时间:"+(System.currentTimeMillis() - before))

            // resultData is parentMap's values ordered by BillCreateDateSelector, then
            // BillUpdateDateSelector, and reversed so the bill last in that order comes first.
            resultData
        }
        // budgetManager and CreditManager reload only after bills holds the new list.
        bills = newData

        //当前的预算数据也需要更新
        budgetManager.reload()
        //信用卡管理,数据也要重置
        CreditManager.getInstance().reload()

        TLog.e("logcat", "账单数量：" + bills.size)
        TLog.e("logcat", "miui@remote app-数据源地址:${getInstance()}    app:${App.getApp()}")
    }

    /**
     * Returns the Job of a coroutine on Dispatchers.Default, so loading continues after this
     * returns. reloadBooks comes first so the current book and chart spans exist before the rest.
     * reloadCapital precedes reloadBills because bill classification reads capitalMap.
     */
    fun init() = GlobalScope.launch(Dispatchers.Default)
    {
        try {
            // While this is false, dispatchData only posts its event and refreshes widgets,
            // skipping all reloads and filter pruning.
            inited = false
            reloadBooks()
            reloadCategories()
            reloadBillTags()
            reloadBinds()
            reloadCapital()
            reloadBills()
            reloadAmount()
            inited = true

            //基础数据加载完毕后分发的刷新标志
            val flags = 0.addFlags(
                0x0010,
                0x0020,
                0x0040,
                0x0080,
                0x0400
            )
            // The five values are combined with addFlags and logged in binary before the event is
            // posted.
            TLog.e("logcat", "分发的Flags:${flags.getBinaryNumber()}")
            Event(
                Event.TYPE_DISPATCH_MAIN_DATA,
                flags = flags
            ).post()

            WidgetManager.refreshAll(2)
        } catch (e: Exception) {
            // Any exception stops the remaining steps and leaves inited false. It is only logged,
            // so neither the flags event nor the widget refresh happens.
            TLog.e("logcat", "静态数据加载异常:${e.localizedMessage}")
        }
    }

    /**
     * Loads the TIcon, TBank, TBook and TCategory rows on a GlobalScope coroutine into fresh maps
     * keyed by id. All four are swapped in together once every query has finished, and then
     * TYPE_DISPATCH_T_DATA is posted. Readers see the previous maps until the swap.
     */
    fun initTData()
    {
        GlobalScope.launch {
            //清空
            val iconMap:HashMap<Long,TIcon> = HashMap()
            val bankMap:HashMap<Long,TBank> = HashMap()
            val bookMap:HashMap<Long,TBook> = HashMap()
            val categoryMap:HashMap<Long,TCategory> = HashMap()

            // A repeated id keeps the last row read.
            TIconDBHelper.queryAllTIcons().forEach {
                iconMap[it.id] = it
            }
            TBankDBHelper.queryAllTBanks().forEach {
                bankMap[it.id] = it
            }
            TBookDBHelper.queryTBooks().forEach {
                bookMap[it.id] = it
            }
            TCategoryDBHelper.queryAllTCategories().forEach {
                categoryMap[it.id] = it
            }
            tIconMap = iconMap
            tBankMap = bankMap
            tBookMap = bookMap
            tCategoryMap = categoryMap

            Event(Event.TYPE_DISPATCH_T_DATA).post()
        }
    }

    /*
        0x0001  账本变动（增删改）
        0x0002  资产账户（增删改）
        0x0004  资产绑定（增删改）
        0x0008  账单（增删改）
        0x0010  分类（增删改）
        0x0020  标签（增删改）
        0x0040  账单标签关联数据（增删改）
    */
    fun dispatchData(
        flag: Int = 0,
        data : Any? = null,
        forced : Boolean = false,
        updateWidget : Boolean = true
    ) = GlobalScope.launch()
    {
        //发送Event事件，准备携带数据，让外界需要的数据单独刷新，那样就不用刷新带整体了
        Event(
            Event.TYPE_DISPATCH_MAIN_DATA,
            flags = flag,
            data = data
        ).post()

        // The event is always posted, with flag and data, before this check. Tests such as flag
        // and 0x0001 != 0 read as (flag and 0x0001) != 0, because the infix call binds tighter
        // than !=.
        if(inited)
        {
            // The callers' flags name tables as DispatchData.kt reads them (16 books, 128 categories, 1024 tags,
            // 64 bills ...): it reloads each changed table and queues a sync pass (SyncManager2.put).
            dispatchData(forced, flag, false, data)
            //1、如果是账本变动，那就把数据恢复到初始状态
            if(flag and 0x0001 != 0 && !forced)
            {
                // A book change drops all chart filters unless forced; when forced, the filters
                // are left for the pruning below.
                resetChartFilter()
            }

            //2、如果是资产账户变动，直接就全刷了吧，比较少
            // The capital and bill helpers flag an account change as 32 (0x0020), others as 0x0002.
            if(flag and 0x0022 != 0)
            {
                // The mask 0x0022 matches bit 0x0002 or bit 0x0020. Accounts reload before
                // amounts, and both run before the bill reload further down.
                reloadCapital()
                reloadAmount()
            }

            //6、分类数据变动
            if(flag and 0x0010 != 0)
            {
                //分类变动了，需要刷新选中分类
                reloadCategories()
            }


            //提供层级关系的统计变动
            if(flag and 0xFFF !=0)
            {
                //选定的筛选条件中已不存在的数据要去掉
                val removed:MutableList<ChartDrawerView.Branch<*>> = mutableListOf()
                // Any flag within the low twelve bits triggers pruning, which runs after the
                // category and capital reloads above. selectedLeaf is a CopyOnWriteArraySet, so
                // this loop walks a snapshot, and removals are collected and applied once
                // afterwards.
                selectedLeaf.forEach {
                    //不限选项没有关联数据
                    val value = it.data ?: return@forEach
                    // Types 2, 3, 7 and 8 are checked against categoryMap, 5 against tagMap and 6
                    // against capitalMap. Branches of types 1 and 4, and branches with null data,
                    // are never removed here.
                    when (it.type) {
                        2 -> {
                            //把支出分类也去掉
                            if(!categoryMap.containsKey((value as Category).localId))
                                removed.add(it)
                        }
                        7 -> {
                            //把支出分类也去掉
                            if(!categoryMap.containsKey((value as Category).localId))
                                removed.add(it)
                        }
                        3 -> {
                            //把收入分类也去掉
                            if(!categoryMap.containsKey((value as Category).localId))
                                removed.add(it)
                        }
                        8 -> {
                            //把收入分类也去掉
                            if(!categoryMap.containsKey((value as Category).localId))
                                removed.add(it)
                        }
                        5 -> {
                            //把标签也去掉
                            if(!tagMap.containsKey((value as BillTag).localId))
                                removed.add(it)
                        }
                        6 -> {
                            //把资产也去掉
                            if(!capitalMap.containsKey((value as CapitalAccount).localId))
                                removed.add(it)
                        }
                    }
                }
                selectedLeaf.removeAll(removed)

                //子分类的标签筛选也是要重置的
                val removedCategory:MutableList<String> = mutableListOf()
                // Example: parent P selected with children a and b. If b was deleted, the entry
                // becomes [a]. If both were deleted, it becomes [P] itself. If P was deleted, the
                // entry is removed after the loop. Writing to childSelectMap inside its own
                // forEach is allowed because it is a ConcurrentHashMap.
                childSelectMap.forEach { parentId, children ->
                    val categoryCheck = categoryMap.containsKey(parentId)
                    val childPutNew = mutableListOf<Category>()
                    //再看子节点
                    children.forEach {
                        if(categoryCheck && categoryMap.containsKey(it.localId))
                        {
                            childPutNew.add(it)
                        }
                    }

                    if(!categoryCheck)
                    {
                        //说明主分类都不在了，那么这里的子节点肯定不存在了
                        removedCategory.add(parentId)
                    }else
                    {
                        //子分类都不在了，只保留父分类
                        if(childPutNew.isEmpty())
                        {
                            // categoryCheck is true in this branch, so categoryMap[parentId] is
                            // present for the !!.
                            childPutNew.add(categoryMap[parentId]!!)
                        }
                        //重置一下，要么父分类要么全部子分类
                        childSelectMap[parentId] = childPutNew
                    }
                }

                //删除不存在的主分类
                for(r in removedCategory)
                {
                    childSelectMap.remove(r)
                }

            }

            // 3、处理完基础数据以后，可以处理流转数据了；
            if(flag and 0x0040 != 0)
            {
                //重置标签的筛选条件
                selectedLeaf.add(noLimitTag)

            }

            //5、账户绑定，放在账单之后，因为账单可以推导信用卡
            // The capital helpers flag a binding change as 256 (0x0100), others as 0x0004.
            if(flag and 0x0104 != 0)
            {
                // The mask 0x0104 matches bit 0x0004 or bit 0x0100. This runs after the capital
                // reload and before the bill reload.
                reloadBinds()
            }

            //4、账单信息变化，这个数据比较多，暂时全部更新吧
            if(flag and 0x00C8 != 0)
            {
                // The mask 0x00C8 matches any of 0x0008, 0x0040 and 0x0080, so a 0x0040 change
                // both resets the tag filter above and reloads bills.
                reloadBills()
            }
        }

        // Runs whether or not init has finished.
        if(updateWidget)
        {
            //刷新桌面小组件
            WidgetManager.refreshAll(2)
        }
    }

    /**
     * Runs on a GlobalScope coroutine, so book may still be the old one when this returns.
     * Choosing the current book, compared by localId, does nothing, not even saving.
     */
    fun changeBook(book_:Book) {
        GlobalScope.launch {
            //如果不一样才替换
            if(book_.localId != book?.localId)
            {
                // book is set before resetChartData so that the mustBook branch it rebuilds wraps
                // the new book.
                book = book_
                //重置统计日期区间
                resetChartData(startDay,book?.startDay ?: 1)

                //切换账本，要重新响应数据
                if(inited)
                {
                    //统一执行刷新业务
                    dispatchData(0.addFlags(
                        0x0001,
                        0x0010,
                        0x0080
                    ))
                }

                //新账本直接作为默认账本保存
                MMKVUtil.put(appendGuid("last_choice_book_id"),book_.localId)
                // Both the per-user key and the plain key are written, matching the two keys
                // reloadBooks reads. The dispatch above, sent only after init, uses 0x0001, 0x0010
                // and 0x0080, which through dispatchData's masks resets the filters and reloads
                // categories and bills.
                MMKVUtil.put("last_choice_book_id",book_.localId)
            }
        }
    }

    //起始日变化时重置统计的日期区间
    internal fun resetChartData(oldStartDay:Int,newStartDay:Int)
    {
        // Spans are rebuilt only when the start day actually changes. Example: going from startDay
        // 1 to a book with startDay 10 rebuilds the month and year spans for day 10, while
        // switching to another book with startDay 10 leaves them unchanged.
        if(oldStartDay != newStartDay)
        {
            chartDateSpanMonth = DuckUtils.getMonthLimit(
                curTime(),
                newStartDay
            )

            chartDateSpanYear = DuckUtils.getYearLimit(
                DuckDateHelper.getLineChartThisYear(false,newStartDay),
                newStartDay
            )

            // The custom span returns to its fixed default on every start-day change.
            chartDateSpanCustom = arrayOf("19700101000000","21000101000000")

            // startDay is updated after the spans, which are computed directly from newStartDay.
            startDay = newStartDay

            TLog.e("logcat","=====================" + " startDay")
        }

        //有当前账本时重置统计筛选
        if(book != null)
        {
            // This runs even when the start day is unchanged, so any call made while a book is
            // selected clears the chart filters.
            resetChartFilter()
        }
    }

    //获取时间区间
    fun getDateSpan(dateIndex :Int) :Array<String>
    {
        // Any index other than 0 or 1, negatives included, returns the custom span. The stored
        // arrays are returned, not copies.
        return when(dateIndex)
        {
            //0 月 1 年 其他 自定义
            0 -> chartDateSpanMonth
            1 -> chartDateSpanYear
            else -> chartDateSpanCustom
        }
    }

    //重置统计图表的状态
    fun resetChartFilter()
    {
        //清空已选中的条件，添加默认子节点
        selectedLeaf.clear()
        //分类选择移除
        childSelectMap.clear()

        // When there is no current book, no must-book branch is added; only the five no-limit
        // branches below go in.
        book?.apply {
            // A new Branch is built on each reset, wrapping the current book with isMust set and
            // taking its name from the book.
            mustBook = ChartDrawerView.Branch(true,
                type = 1,
                data = this,
                name = name,
                isMust = true,
            )
            //必选框
            selectedLeaf.add(mustBook!!)
        }


        // noLimitBook and the type 7 and 8 no-limit branches are not added here.
        selectedLeaf.add(noLimitExpense)
        selectedLeaf.add(noLimitIncome)
        selectedLeaf.add(noLimitOther)
        selectedLeaf.add(noLimitTag)
        selectedLeaf.add(noLimitCapital)
    }

    //清空已加载的数据
    fun clear()
    {
        book = null
        books = ArrayList()
        bookMap = HashMap()

        capitals = ArrayList()
        capitalMap = HashMap()
        amountRecords = ArrayList()
        binds = ArrayList()

        categories = ArrayList()
        categoryMap = HashMap()

        bills = ArrayList()

        tags = ArrayList()
        tagMap = HashMap()

        //用户开始日期
        startDay = 1

        // book is already null, so the filter ends up holding only the no-limit branches. startDay
        // is set to 1 first, so the spans below are computed for day 1.
        resetChartFilter()
        chartDateSpanMonth = DuckUtils.getMonthLimit(
            curTime(),
            startDay
        )

        chartDateSpanYear = DuckUtils.getYearLimit(
            DuckDateHelper.getLineChartThisYear(false,startDay),
            startDay
        )

        chartDateSpanCustom = arrayOf("19700101000000","21000101000000")

        // inited is cleared last, so any later dispatchData skips reloads until init runs again.
        inited = false
    }
}
