/*
 * Turns bills into signed money offsets, income and expense totals, refund and split figures, and
 * adapter rows grouped under date headers. It also builds the chart bill list: getFilterChartBills
 * reads the selected leaves from the StaticDataManager singleton into flags and comma-joined id
 * strings, then keeps each stored bill only if it passes every private filterBy* check.
 * registerCalculation feeds each bill once to the BillClosures accumulators that were asked for,
 * on Dispatchers.Default, and hands results to callbacks on Dispatchers.Main. The singleton's
 * bills, capitalMap, categoryMap, selectedLeaf and childSelectMap, together with isOpenCapital(),
 * are the state shared by these functions.
 */
package com.drasatro.duck.util.ext

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.drasatro.duck.data.model.Bill
import com.drasatro.duck.data.model.BillDate2
import com.drasatro.duck.data.model.BillTag
import com.drasatro.duck.data.model.Book
import com.drasatro.duck.data.model.CapitalAccount
import com.drasatro.duck.data.model.Category
import com.drasatro.duck.feature.bill.multi.Line1
import com.drasatro.duck.feature.bill.multi.Line2
import com.drasatro.duck.feature.chart.RatioChartBean
import com.drasatro.duck.feature.chart2.ChartDrawerView
import com.drasatro.duck.feature.chart2.ChartTagBean
import com.drasatro.duck.manager.StaticDataManager
import com.drasatro.duck.util.DuckCalcHelper
import com.drasatro.duck.util.TLog
import com.drasatro.duck.util.add
import com.drasatro.duck.util.closures.BillClosures
import com.drasatro.duck.util.local
import com.drasatro.duck.util.sub
import com.drasatro.duck.util.utc
import kotlin.math.abs
import kotlin.math.max
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * getAmountOffset
 * 返回金額變化值，正為收入，負為支出
 *
 * @param ignoreIsOpenCapital 是否忽略【開啟資产模式】
 */
fun Bill.getAmountOffset(ignoreIsOpenCapital: Boolean = false) = when (attribute) {
    // 支出
    1 -> 0.0 sub getRealAmount()
    // 收入
    2 -> 0.0 add amount
    // 轉移
    // 流入分账：增长   流出分账：减少
    3 -> when (ignoreIsOpenCapital || isOpenCapital()) {
        // A transfer counts only in open-capital mode or when ignoreIsOpenCapital is set. The
        // transfer's own amount is then left out: each child with attribute 1 subtracts and each
        // with attribute 2 adds. For example, children of 5 (attribute 1) and 2 (attribute 2) give
        // -3. A null childList gives 0.
        true -> {
            var offset = .0
            childList?.forEach {
                when (it.attribute) {
                    1 -> offset = offset sub it.amount
                    2 -> offset = offset add it.amount
                    else -> Unit
                }
            }
            offset
        }
        else -> .0
    }
    // 付款
    4 -> 0.0 add refundIncomeAmount
    else -> .0
}

/**
 * 计算指定账户的余额增减影响
 * eg: 该账户在 交易中是赚钱还是赔钱了，正为赚钱，负为赔了
 * @param capitalId 资产账户ID
 */
fun Bill.getAmountOffset(capitalId: String) =
    when (attribute){
        // 支出
        1 -> 0.0 sub amount
        // 收入
        2 -> 0.0 add amount
        // 转移
        3 -> {
            var offset = .0
            // transferFrom is tested first, so a transfer whose from and to are both this account
            // is counted only as outgoing. Example: amount 100 with transferTo equal to capitalId
            // gives +100. A child of 3 on this account with attribute 1 then brings it to 97.
            when {
                transferFrom == capitalId -> offset = 0.0 sub amount
                transferTo == capitalId -> offset = 0.0 add amount
            }

            // 只计算属于该账户的分账
            childList?.filter { it.capitalAccountId == capitalId }?.forEach {
                when (it.attribute) {
                    1 -> offset = offset sub it.amount
                    2 -> offset = offset add it.amount
                    else -> Unit
                }
            }
            offset
        }
        // 付款
        4 -> 0.0 add amount
        else -> .0
    }.apply { TLog.e("logcat","getAmountOffset:${this}") }

/**
 * Works the same as the capitalId overload above, except that expenses use getRealAmount() instead
 * of amount and payments use refundIncomeAmount instead of amount. Callers wanting refund-adjusted
 * figures for an account use this one.
 */
fun Bill.getAmountOffset2(capitalId: String) =
    when (attribute){
        // 支出
        1 -> 0.0 sub getRealAmount()
        // 收入
        2 -> 0.0 add amount
        // 转移
        3 -> {
            var offset = .0
            when {
                transferFrom == capitalId -> offset = 0.0 sub amount
                transferTo == capitalId -> offset = 0.0 add amount
            }

            // 只计算属于该账户的分账
            childList?.filter { it.capitalAccountId == capitalId }?.forEach {
                when (it.attribute) {
                    1 -> offset = offset sub it.amount
                    2 -> offset = offset add it.amount
                    else -> Unit
                }
            }
            offset
        }
        // 付款
        4 -> 0.0 add refundIncomeAmount
        else -> .0
    }.apply { TLog.e("logcat","getAmountOffset:${this}") }

/**
 * Returns (income, expense, net) over the list, with expense as a positive number. Refundable
 * bills are skipped entirely. A zero offset falls into the income branch and adds nothing.
 * Example: offsets -30 and 50 give (50, 30, 20).
 */
fun List<Bill>.getIES(): Triple<Double,Double,Double>{
    var inAmount = .0
    var outAmount = .0
    this.forEach {
        // 跳过可退款的账单
        if (it.isRefundable()) return@forEach
        // Uses the default ignoreIsOpenCapital = false, so transfers contribute only in
        // open-capital mode.
        val offset = it.getAmountOffset()
        when {
            offset < .0 -> outAmount = outAmount add abs(offset)
            else -> inAmount = inAmount add offset
        }
    }
    return Triple(inAmount,outAmount,inAmount sub outAmount)
}

/**
 * 是否为债务类型
 */
fun Bill.isDebtBill(): Boolean {
    // Only transfers can be debt bills. A side whose account is missing from capitalMap counts as
    // not debt, so the bill is debt when either existing side reports isDebt().
    if (attribute == 3) {
        val manager = StaticDataManager.getInstance()
        val fromAccount = manager.capitalMap[transferFrom]
        val fromIsDebt = fromAccount?.isDebt() == true
        if (fromIsDebt) return true
        val toAccount = manager.capitalMap[transferTo]
        return toAccount?.isDebt() == true
    }
    return false
}


/**
 * (当前账单/父账单)是否已经超过退款次数
 */
fun Bill.isRefundOverCount(): Boolean {
    // For a child bill the key is its parent's id, so the count includes the bill itself and its
    // siblings. For a top-level bill it counts the bills whose localParentId is its own id. The
    // whole stored bill list is scanned on each call.
    val key = if (localParentId.isNullOrEmpty()) localId else localParentId
    var i = 0
    StaticDataManager.getInstance().bills.forEach {
        if (it.localParentId == key){
            i++
        }
    }
    // The limit is reached at 30 or more matching bills, not above 30.
    return i >= 30
}

/**
 * 该帳單記錄是否要減去退款金額的緩存字段(就是付款關聯額)
 */
fun Bill.hasRefund() = attribute == 1 && reverseAmount > .0

/**
 * 剔出預算
 */
fun Bill.isExcludeBudget()= hasFlags(public1, 1)

/**
 * 可退款
 */
fun Bill.isRefundable() = hasFlags(public1, 2)

/**
 * 分账平衡费用
 */
fun Bill.getDiviIncomeAmount(): Double {
    // Only transfers in open-capital mode contribute. The sum is taken over children with
    // attribute 2, and every other case returns 0.
    var amount = .0
    if (attribute == 3 && isOpenCapital()) {
        childList?.forEach {
            if (it.attribute == 2) amount = amount add it.amount
        }
    }
    return amount
}

/**
 * Subtracts reverseAmount and clamps at zero: amount 50 with reverseAmount 20 gives 30, and with
 * reverseAmount 80 gives 0. A reverseAmount of zero or less leaves amount unchanged.
 */
fun Bill.getRealAmount(): Double{
    return if (reverseAmount > .0){
        max(amount sub reverseAmount, 0.0)
    } else amount
}

/**
 * Only expenses whose reverseAmount exceeds amount can yield entries. Children are walked in list
 * order with a running total, and once that total passes amount, that child and every later child
 * are added. Example: amount 50 and children 30, 30, 10 give totals 30, 60 and 70, so the last two
 * children are returned.
 */
fun Bill.getRefundIncomeList(): List<Bill>{
    val list = arrayListOf<Bill>()
    if (attribute == 1) {
        var tempAmount = .0
        if (reverseAmount > amount) {
            childList?.forEach {
                tempAmount = tempAmount add it.amount
                if (tempAmount > amount) {
                    list.add(it)
                }
            }
        }
    }
    return list
}

/**
 * Runs the same walk as getRefundIncomeList and counts instead of collecting, so it always equals
 * that list's size. Any change to one walk must be made to both.
 */
fun Bill.getRefundIncomeCount(): Int{
    var count = 0
    if (attribute == 1) {
        var tempAmount = .0
        if (reverseAmount > amount) {
            childList?.forEach {
                tempAmount = tempAmount add it.amount
                if (tempAmount > amount) {
                    count ++
                }
            }
        }
    }
    return count
}


/**
 * 根據日期插入BillDate2
 */
fun List<Bill>.appendDateItem(): List<MultiItemEntity> {
    val itemData = arrayListOf<MultiItemEntity>()
    // Bills sharing the first eight characters of their local createDate share one header. groupBy
    // keeps keys in the order they first appear, so headers follow the input order, and same-key
    // bills that are far apart in the input end up under the first header.
    val grouped = groupBy { it.createDate.local().substring(0, 8) }
    grouped.forEach {
        val date2 = BillDate2().apply {
            it.value.forEach { bill ->
                val offset = bill.getAmountOffset()
                // Positive offsets go to inAmount. Zero and negative offsets go to outAmount
                // unless the bill is refundable, while a refundable bill with a positive offset is
                // still counted as income.
                when {
                    offset > .0 -> inAmount = inAmount add offset
                    else -> if (bill.isRefundable().not()) outAmount = outAmount add abs(offset)
                }
            }
            // groupBy never produces an empty group, so index 0 always exists, and the header
            // takes the first bill's createDate.
            date = it.value[0].createDate
        }
        // Each header is added immediately before its group's bills, so the adapter sees a date
        // row followed by that day's entries.
        itemData.add(date2)
        itemData.addAll(it.value)
    }
    return itemData
}

/**
 * The expression reduces to isOpenCapital() || attribute != 3, so transfers pass only in
 * open-capital mode and every other bill always passes.
 */
fun Bill.filterCapital(): Boolean = isOpenCapital() || !isOpenCapital() && attribute != 3

/**
 * 根據日期插入BillDate2
 */
fun List<Bill>.appendDateItem(capitalId: String): List<MultiItemEntity> {
    // Works like appendDateItem() but uses the per-account offset from getAmountOffset(capitalId)
    // and does not skip refundable bills. It also labels the header's in and out sides by whether
    // the money came from transfers, other bills, or both.
    val itemData = arrayListOf<MultiItemEntity>()
    val grouped = groupBy { it.createDate.local().substring(0, 8) }
    grouped.forEach {
        val date2 = BillDate2().apply {
            // These four flags exist only to pick the inStr and outStr labels after the loop.
            var inIsIncome = false
            var inContainTransferIn = false
            var outIsExpend = false
            var outContainTransferOut = false
            it.value.forEach { bill ->
                val amount = bill.getAmountOffset(capitalId)
                // A zero offset takes the else branch. A transfer that does not touch this account
                // therefore marks outContainTransferOut and can change outStr without adding any
                // amount.
                if (amount > .0) {
                    inAmount = inAmount add amount
                    if (bill.attribute == 3) inContainTransferIn = true else inIsIncome = true
                } else {
                    outAmount = outAmount add abs(amount)
                    if (bill.attribute == 3) outContainTransferOut = true else outIsExpend = true
                }
            }
            date = it.value[0].createDate

            // Both kinds of incoming bill give 流入, only non-transfers give 收入, only transfers give
            // 转入, and no incoming bill gives an empty label. outStr below uses the same rule for
            // outgoing bills.
            inStr = when {
                inIsIncome && inContainTransferIn -> "流入"
                inIsIncome && inContainTransferIn.not() -> "收入"
                inIsIncome.not() && inContainTransferIn -> "转入"
                else -> ""
            }

            outStr = when {
                outIsExpend && outContainTransferOut -> "流出"
                outIsExpend && outContainTransferOut.not() -> "支出"
                outIsExpend.not() && outContainTransferOut -> "转出"
                else -> ""
            }
        }
        itemData.add(date2)
        itemData.addAll(it.value)
    }
    return itemData
}



/**
 * 根據日期插入Line1、Date、Line2
 */
fun List<Bill>.appendDateLineItem(): List<MultiItemEntity> {
    // Amounts are summed as in appendDateItem(). The layout adds a Line1 before every header
    // except the first, and a Line2 between bills but not after the last one. Example: groups [b1,
    // b2] and [b3] become Date, b1, Line2, b2, Line1, Date, b3.
    val itemData = arrayListOf<MultiItemEntity>()
    val grouped = groupBy { it.createDate.local().substring(0, 8) }
    grouped.forEach outside@{ it ->
        val date2 = BillDate2().apply {
            it.value.forEachIndexed { index, bill ->
                val amount = bill.getAmountOffset()
                when {
                    amount > .0 -> inAmount = inAmount add amount
                    else -> if (bill.isRefundable().not()) outAmount = outAmount add abs(amount)
                }
            }
            date = it.value[0].createDate
        }

        // Looking up the entry's position in the entry set is how the first group is told apart,
        // since only it gets no leading Line1.
        if (grouped.entries.indexOf(it) > 0) itemData.add(Line1())
        itemData.add(date2)
        it.value.forEachIndexed { index, bill ->
            itemData.add(bill)
            if (index != (it.value.size - 1)) itemData.add(Line2())
        }
    }
    return itemData

}

/**
 * 返回需要轉換 圖表的 過濾账单
 */
fun getFilterChartBills(
    dateSpan: Array<String>,
    index: Int,
    appendFilter: (Bill.() -> Boolean)? = null
): List<Bill> {
    // dateSpan[0] is the start and dateSpan[1] the end. index is passed to filterByIndex and
    // filterByCategory, and appendFilter, when given, is the last check applied.
    val listBill = arrayListOf<Bill>()
    val manager = StaticDataManager.getInstance()
    val minDate = dateSpan[0].utc()
    // An empty end date is replaced by a fixed far-future string, which is used as-is without
    // utc() conversion. The date check compares these strings lexicographically against
    // createDate.
    val maxDate = if (dateSpan[1].isEmpty()) "21000101000000"
    else dateSpan[1].utc()

    // Each selection kind becomes a no-limit flag plus a comma-joined id string. The filters later
    // test membership with String.contains on these strings.
    var isAllBooks = false
    var bookIds = ""

    var isAllCategories2 = false
    var categoryIds2 = ""

    var isAllCategories3 = false
    var categoryIds3 = ""

    var isAllTag = false
    var tagIds = ""

    var isAllCapitals = false
    var capitalIdStr = ""
    var capitalOfBookIdStr = ""


    // Leaf types handled here are 1 for books, 2 for categories checked against expenses, 3 for
    // categories checked against incomes, 5 for tags and 6 for capital accounts. Type 4 is read
    // separately by getFilterOther(), and any other type is ignored. Each leaf's data is cast to
    // the type its kind expects.
    with(manager.selectedLeaf){
        forEach {
            when(it.type){
                // A no-limit book leaf replaces capitalOfBookIdStr with the capital ids of all
                // books. A specific book appends its id and its capitals' ids, so filterByCapital
                // can test accounts against the chosen books.
                1 -> if (it.isNoLimit) {
                    isAllBooks = true
                    capitalOfBookIdStr = manager.books.flatMap { book -> book.getCapitalList() }
                        .joinToString(",") { capital -> capital.localId }
                } else {
                    bookIds += "${(it.data as Book).localId},"
                    capitalOfBookIdStr += "${(it.data as Book).getCapitalList().joinToString(",") { capital -> capital.localId }},"
                }
                2 ->  if (it.isNoLimit) isAllCategories2 = true else{
                    // A category missing from categoryMap adds nothing. With no entry in
                    // childSelectMap the list defaults to [null], which selects getAllIds(). An
                    // empty list selects the children not in childShowList, and any other list
                    // selects only its non-null children.
                    manager.categoryMap[(it.data as Category).localId]?.let { category ->
                        val list = manager.childSelectMap[category.localId] ?: mutableListOf(null)
                        if (list.isEmpty()){
                            categoryIds2 += category.childList
                                .filter { c -> !category.childShowList.contains(c) }
                                .joinToString(",") { c -> c.localId }
                        }else {
                            if (list.contains(null)){
                                categoryIds2 += category.getAllIds()
                            }else{
                                categoryIds2 += list.filterNotNull().joinToString(",") { c -> c.localId }
                            }
                        }
                    }
                }
                // Same expansion as type 2, but the ids go into categoryIds3, which
                // filterByCategory checks against income bills.
                3 -> if (it.isNoLimit) isAllCategories3 = true else {
                    manager.categoryMap[(it.data as Category).localId]?.let { category ->
                        val list = manager.childSelectMap[category.localId] ?: mutableListOf(null)
                        if (list.isEmpty()){
                            categoryIds3 += category.childList
                                .filter { c -> !category.childShowList.contains(c) }
                                .joinToString(",") { c -> c.localId }
                        }else {
                            if (list.contains(null)){
                                categoryIds3 += category.getAllIds()
                            }else{
                                categoryIds3 += list.filterNotNull().joinToString(",") { c -> c.localId }
                            }
                        }
                    }
                }
                5 -> if (it.isNoLimit) isAllTag = true else tagIds += "${(it.data as BillTag).localId},"
                // A type-6 leaf adds a capital id to capitalIdStr. filterByCapital also checks
                // that string for the text no_capital, to match bills without an account.
                6 -> if (it.isNoLimit) isAllCapitals = true else capitalIdStr += "${(it.data as CapitalAccount).localId},"
                else -> {

                }
            }
        }
    }

    TLog.e("logcat", "===========> expenseIds:${categoryIds2}")

    // Read once before the loop so every bill is checked against the same mode and transfer flags.
    val bool4OpenMode = isOpenCapital()
    // trans holds the transfer-in and transfer-out flags used for classified transfers. transFrom
    // is used for the other transfer types, and transTo decides whether payment bills pass.
    val (trans, transFrom, transTo) = getFilterOther()
    val (filterTransIn, filterTransOut) = trans
    manager.bills.forEach {
        // A bill is kept only if every check passes. Because && short-circuits, later checks,
        // including appendFilter, run only for bills that passed the earlier ones.
        if (
            filterByDate(minDate, maxDate, bool4OpenMode, it) &&
            filterByIndex(index, it) &&
            filterByAccountBook(isAllBooks, bookIds, it) &&
            filterByTransfer(filterTransIn, filterTransOut,transFrom,transTo, it) &&
            filterByCategory(isAllCategories2, categoryIds2, isAllCategories3, categoryIds3, index, manager, it) &&
            filterByCapital(isAllCapitals, capitalIdStr,capitalOfBookIdStr, it) &&
            filterByTag(isAllTag, tagIds, it) &&
            (appendFilter == null || appendFilter(it))
        ) listBill.add(it)
    }
    TLog.e("logcat", "原數據個數：" + manager.bills.size + "  統計篩選后的個數：" + listBill.size + "  -- $isAllBooks $isAllCategories2 $isAllCategories3 $isAllTag $capitalIdStr ${dateSpan[0]}-${dateSpan[1]}")
    return listBill
}

/**
 * 按照 開始 结束 的日期筛选账单
 */
private fun filterByDate(minDate: String, maxDate: String, bool4OpenMode: Boolean, it: Bill): Boolean {
    // Both bounds are inclusive, compared as strings. Transfers outside open-capital mode are
    // dropped here, whatever the other selections are.
    return  !(it.createDate < minDate || it.createDate > maxDate) &&
            ((it.attribute == 3 && bool4OpenMode) || it.attribute != 3)
}

/**
 * 按照 index 筛选账单 index(0 只保留支出，1 只保留收入，其它不过滤)
 */
private fun filterByIndex(index: Int, it: Bill):  Boolean {
    // With index 0, expenses pass and transfers pass only if some child has attribute 1. Every
    // other attribute is rejected.
    when(index){
        0 -> when(it.attribute){
            1 -> {}
            3 -> if (it.childList?.filter { c -> c.attribute == 1 }.isNullOrEmpty()) return false
            else -> return false
        }
        // With index 1, incomes pass, payments pass only with a positive refundIncomeAmount, and
        // transfers pass only with a child of attribute 2. Any index other than 0 or 1 applies no
        // filter.
        1 -> {
            //判断收入
            when(it.attribute){
                2 -> {}
                4 -> if (it.refundIncomeAmount > .0){} else return false
                // 转账时判断 分账是否存在 收入
                3 -> if (it.childList?.filter { c -> c.attribute == 2 }.isNullOrEmpty()) return false
                else -> return false
            }
        }
    }
    return true
}

/**
 * 按照 账本筛选账单
 */
private fun filterByAccountBook(isAllBooks: Boolean, bookIds: String, it: Bill):  Boolean {
    // A bill without accountBookId is always excluded, even when all books are selected. Otherwise
    // it passes on the no-limit flag or when its id is contained in bookIds.
    return it.accountBookId.isNullOrEmpty().not() &&
            (isAllBooks || bookIds.contains(it.accountBookId ?: ""))
}

/**
 * 按照 category 筛选账单
 */
private fun filterByCategory(isAllCategories2: Boolean, categoryIds2: String, isAllCategories3: Boolean, categoryIds3: String, index: Int, manager: StaticDataManager, it: Bill): Boolean {
    // Expenses are matched against the type-2 selection and incomes against the type-3 selection.
    // Transfers always pass, and any other attribute falls through to false.
    when(it.attribute){
        1 -> return (isAllCategories2 || categoryIds2.contains(it.categoryId))
        2 -> return isAllCategories3 || categoryIds3.contains(it.categoryId)
        3 -> return true
        // A payment is judged by its parent bill's category, lifted to that category's top-level
        // id (its localParentId, or its own id when it has none). It passes only for index 1 or 2
        // and when that id is in the expense selection. A payment with no parent bill or an
        // unknown category returns false.
        4 -> it.parentBill?.let { pb -> manager.categoryMap[pb.categoryId]?.let { c ->
            val key = if (c.localParentId.isNullOrEmpty()) c.localId else c.localParentId
            return (index == 1 || index == 2) && (isAllCategories2 || categoryIds2.contains(key ?: ""))
        } }
    }
    return false
}

/**
 * 按照 transfer : {trans, transFrom, transTo} 筛选账单
 */
private fun filterByTransfer(filterTransIn: Boolean, filterTransOut: Boolean,transFrom: Boolean,transTo: Boolean,
                             it: Bill): Boolean {
    // Only transfers that have at least one child, and payments, can be rejected here. Every other
    // bill, including a transfer with a null or empty childList, returns true.
    when(it.attribute) {
        3 -> it.childList?.let { list ->
            if (list.isNotEmpty()) {
                // The transfer type comes from DuckCalcHelper using the first child's attribute.
                // Type 0 follows filterTransIn, types 1, 3 and 5 follow filterTransOut, and any
                // other type follows transFrom.
                return when (DuckCalcHelper.getTransferType(it.transferFrom, it.transferTo, list[0].attribute)) {
                    0 ->{
                        filterTransIn
                    }
                    1,3,5 -> {
                        filterTransOut
                    }
                    else ->{
                        transFrom
                    }
                }
            }
        }
        // Payments pass exactly when transTo is set, which getFilterOther() makes true for a
        // no-limit type-4 selection.
        4 -> return transTo
    }
    return true
}

/**
 * 按照 tag 筛选账单
 */
private fun filterByTag(isAllTag: Boolean, tagIds: String, it: Bill): Boolean {
    // Unless all tags are allowed, only expenses and incomes can pass. With tags selected, a bill
    // passes if any non-empty id from its comma-split tagIds is contained in the selection. With
    // no tags selected, only bills with no tags pass.
    return isAllTag ||
            ((it.attribute == 1 || it.attribute == 2) &&
                    ((tagIds.isNotEmpty() && it.tagIds.isNullOrEmpty().not() && it.tagIds!!.split(",").any { tagId -> tagId.isNotEmpty() && tagIds.contains(tagId) })
                            || (tagIds.isEmpty() && it.tagIds.isNullOrEmpty())))
}


/**
 * 按照 capital 筛选账单
 */
private fun filterByCapital(isAllCapitals: Boolean, capitalIdStr: String, capitalOfBookIdStr: String , it: Bill): Boolean {
    // The no-limit flag short-circuits everything. The returns inside the if branch exit
    // filterByCapital directly with their value.
    return isAllCapitals ||
            if (capitalIdStr.isEmpty()){
                // With no account chosen, an expense or income passes only when it has an account
                // id that is not contained in capitalOfBookIdStr. Example: with that string empty,
                // any bill with an account passes and one without fails.
                when(it.attribute){
                    1,2 -> {
                        if (it.capitalAccountId.isNullOrEmpty().not()){
                            if (capitalOfBookIdStr.contains(it.capitalAccountId ?: "").not())
                                return true
                        }
                        return false
                    }
                    // A transfer passes when either its transferFrom or its transferTo is not
                    // contained in capitalOfBookIdStr, and fails only when both are.
                    3 -> {
                        if (capitalOfBookIdStr.contains(it.transferFrom ?: "").not())
                            return true
                        if (capitalOfBookIdStr.contains(it.transferTo ?: "").not())
                            return true
                        return false
                    }
                    else -> return false
                }
            }else
                when(it.attribute){
                    // With accounts chosen, a bill without an account passes only if no_capital
                    // was selected. Otherwise its account id must be contained in capitalIdStr.
                    1,2 -> {
                        if (it.capitalAccountId.isNullOrEmpty() && capitalIdStr.contains("no_capital"))
                            true
                        else
                            it.capitalAccountId.isNullOrEmpty().not()
                            && capitalIdStr.contains(it.capitalAccountId ?: "") }
                    // A transfer passes when either side's id is contained in capitalIdStr.
                    // Payments and any other attribute always pass when accounts are chosen.
                    3 ->
                        if (capitalIdStr.contains(it.transferFrom ?: ""))
                            true
                        else
                            capitalIdStr.contains(it.transferTo ?: "")
                    else -> true
                }
}

// 按照 type 为 4 的所选项生成转账过滤条件
fun getFilterOther(): Triple<Pair<Boolean, Boolean>, Boolean, Boolean> {
    // The open-capital mode is read here as well, because three of the four flags returned also
    // require it.
    val bool4OpenMode = isOpenCapital()
    // Only type-4 leaves matter here. Each non-no-limit leaf's data is turned into text and
    // appended with a trailing comma.
    val list: List<ChartDrawerView.Branch<*>> = StaticDataManager.getInstance().selectedLeaf.filter { it.type == 4 }
    var ids = ""
    var isNoLimit = false
    list.forEach {
        if (it.isNoLimit)
            isNoLimit = true
        else
            ids += "${it.data},"
    }

    // With no limit, the transfer-in, transfer-out and transFrom flags all follow open-capital
    // mode, and transTo is always true.
    return if (isNoLimit){
        Triple(
            Pair(bool4OpenMode,bool4OpenMode),
            bool4OpenMode,
            true
        )
    }else{
        // Otherwise the flags are found by searching the joined text for the characters 1
        // (transfer in), 4 (transfer out), 2 (transFrom) and 3 (transTo), and the first three also
        // require open-capital mode. An empty selection makes all four false.
        Triple(
            Pair(ids.contains("1") && bool4OpenMode, ids.contains("4") && bool4OpenMode),
            ids.contains("2") && bool4OpenMode,
            ids.contains("3")
        )
    }
}

/**
 * 统计收支金额
 */
suspend fun List<Bill>.registerCalculation(
    getIncomeAmount: ((Double)->Unit)? = null,
    getExpenseAmount: ((Double)->Unit)? = null,
    getTransferAmount: ((Double)->Unit)? = null,
    getRefundAmount: ((Double)->Unit)? = null,

    getRefundIncomeAmount: ((Double)->Unit)? = null,
    getDivExpenseAmount: ((Double)->Unit)? = null,
    getFeeAmount: ((Double)->Unit)? = null,
    getMinCreateDate: ((String)->Unit)? = null,

    getDivIncomeAmount: ((Double)->Unit)? = null,
    getDiscountAmount: ((Double)->Unit)? = null,
    getDiscountExpenseAmount: ((Double)->Unit)? = null,

    getIncomeCount: ((Int)->Unit)? = null,
    getExpenseCount: ((Int)->Unit)? = null,
    getTransferCount: ((Int)->Unit)? = null,

    getExpenseLineChartData: Pair<() -> ChartConfig, ((LineChartData)->Unit)>? = null,
    getLineChart2Data: Pair<() -> ChartConfig, ((LineChart2Data)->Unit)>? = null,
    getExpensePieChartData: Pair<() -> ChartConfig, ((PieChartData)->Unit)>? = null,
    getExpenseRatioListData: Pair<() -> ChartConfig, ((Pair<Double, List<RatioChartBean>>)->Unit)>? = null,
    getSurplusLineChartData: Pair<() -> ChartConfig, ((LineChartData)->Unit)>? = null,
    getSurplusTableData: Pair<() -> ChartConfig, ((MutableList<Triple<Pair<String,String>,Double,Double>>)->Unit)>? = null,
    getTagPieChartData: Pair<() -> ChartConfig, ((PieChartData)->Unit)>? = null,
    getTagRatioListData: Pair<() -> ChartConfig, ((Pair<Double, MutableList<ChartTagBean>>)->Unit)>? = null

){
    // All accumulation runs on Dispatchers.Default, and only the delivery of results later moves
    // to Main.
    withContext(Dispatchers.Default) {

        // Each BillClosures factory returns a pair: first is called once per bill and second
        // produces the result after the loop. A closure is built only when its callback was
        // supplied, so a null callback costs nothing.
        val incomeAmount = if (getIncomeAmount != null) BillClosures.getIncomeAmount() else null
        val expenseAmount = if (getExpenseAmount != null) BillClosures.getExpenseAmount() else null
        val transferAmount = if (getTransferAmount != null) BillClosures.getTransferAmount() else null
        val refundAmount = if (getRefundAmount != null) BillClosures.getRefundAmount() else null

        val refundIncomeAmount =  if (getRefundIncomeAmount != null) BillClosures.getRefundIncomeAmount() else null
        val divExpenseAmount = if (getDivExpenseAmount != null) BillClosures.getDivExpenseAmount() else null
        val divIncomeAmount = if (getDivIncomeAmount != null) BillClosures.getDivIncomeAmount() else null
        val discountAmount = if (getDiscountAmount != null) BillClosures.getDiscountAmount() else null
        val discountExpenseAmount = if (getDiscountExpenseAmount != null) BillClosures.getDiscountExpenseAmount() else null
        val feeAmount = if (getFeeAmount != null) BillClosures.getFeeAmount() else null
        val minCreateDate = if (getMinCreateDate != null) BillClosures.getMinCreateDate() else null


        val incomeCount = if (getIncomeCount != null) BillClosures.getIncomeCount() else null
        val expenseCount = if (getExpenseCount != null) BillClosures.getExpenseCount() else null
        val transferCount = if (getTransferCount != null) BillClosures.getTransferCount() else null

        // The ChartConfig supplier in first is called here, on the Default dispatcher, before any
        // bill is seen.
        val expenseLC =
            if (getExpenseLineChartData != null) {
                BillClosures.getLineChartData(getExpenseLineChartData.first())
            } else null

        val lineChart2 =
            if (getLineChart2Data != null) {
                BillClosures.getLineChart2Data(getLineChart2Data.first())
            } else null

        val expensePieChart =
            if (getExpensePieChartData != null) {
                BillClosures.getPieChartData(getExpensePieChartData.first())
            } else null

        val expenseRatioList =
            if (getExpenseRatioListData != null) {
                BillClosures.getRatioList(getExpenseRatioListData.first())
            } else null

        val surplusLineChart =
            if (getSurplusLineChartData != null) {
                BillClosures.getSurplusLineChartData(getSurplusLineChartData.first())
            } else null

        val surplusTable =
            if (getSurplusTableData != null) {
                BillClosures.getSurplusTableData(getSurplusTableData.first())
            } else null


        val tagPieChart =
            if (getTagPieChartData != null) {
                BillClosures.getTagPieChartData(getTagPieChartData.first())
            } else null

        val tagRatioList =
            if (getTagRatioListData != null) {
                BillClosures.getTagListData(getTagRatioListData.first())
            } else null


        // All requested calculations share this single pass over the list.
        for (bill in this@registerCalculation){
            val tBill = TBill(bill)
            // Only transfers in open-capital mode with at least one child get a child attached.
            // The first child is placed in one TBill field according to DuckCalcHelper's type: 0
            // goes to feeBill, 1 and 5 to discountIBill, 2 to divIBill, 3 to discountEBill and 4
            // to divEBill. Any other type attaches nothing.
            if (bill.attribute == 3 && isOpenCapital()) {
                val childList = bill.childList
                if (!childList.isNullOrEmpty()) {
                    val childBill = childList[0]
                    when (DuckCalcHelper.getTransferType(bill.transferFrom, bill.transferTo, childBill.attribute)) {
                        0 -> tBill.feeBill = childBill
                        1,5 -> tBill.discountIBill = childBill
                        2 -> tBill.divIBill = childBill
                        3 -> tBill.discountEBill = childBill
                        4 -> tBill.divEBill = childBill
                    }
                }
            }
            // Only tBill carries the child set above, so a step moved between bill and tBill
            // changes what it is given.
            incomeAmount?.first?.invoke(tBill)
            expenseAmount?.first?.invoke(bill)
            transferAmount?.first?.invoke(bill)
            refundAmount?.first?.invoke(bill)
            refundIncomeAmount?.first?.invoke(bill)
            divExpenseAmount?.first?.invoke(tBill)
            divIncomeAmount?.first?.invoke(tBill)
            discountAmount?.first?.invoke(tBill)
            discountExpenseAmount?.first?.invoke(tBill)
            minCreateDate?.first?.invoke(bill)
            feeAmount?.first?.invoke(tBill)

            incomeCount?.first?.invoke(tBill)
            expenseCount?.first?.invoke(tBill)
            transferCount?.first?.invoke(bill)
            expenseLC?.first?.invoke(tBill)
            lineChart2?.first?.invoke(tBill)
            expensePieChart?.first?.invoke(bill)
            expenseRatioList?.first?.invoke(bill)

            surplusLineChart?.first?.invoke(tBill)
            surplusTable?.first?.invoke(tBill)
            tagPieChart?.first?.invoke(bill)
            tagRatioList?.first?.invoke(bill)
        }

        // Results are taken only after every bill has been fed in. Calling second before the loop
        // ends would return partial figures.
        val incomeAmountResult  = incomeAmount?.second?.invoke()
        val expenseAmountResult = expenseAmount?.second?.invoke()
        val transferAmountResult = transferAmount?.second?.invoke()
        val refundAmountResult = refundAmount?.second?.invoke()

        val refundIncomeAmountResult =  refundIncomeAmount?.second?.invoke()
        val divExpenseAmountResult = divExpenseAmount?.second?.invoke()
        val divIncomeAmountResult = divIncomeAmount?.second?.invoke()
        val feeAmountResult = feeAmount?.second?.invoke()
        val minCreateDateResult = minCreateDate?.second?.invoke()
        val incomeCountResult = incomeCount?.second?.invoke()
        val discountAmountResult = discountAmount?.second?.invoke()
        val discountExpenseAmountResult = discountExpenseAmount?.second?.invoke()
        val expenseCountResult = expenseCount?.second?.invoke()
        val transferCountResult = transferCount?.second?.invoke()

        val expenseLineChartResult = expenseLC?.second?.invoke()
        val lineChart2Result = lineChart2?.second?.invoke()
        val expensePieChartResult = expensePieChart?.second?.invoke()
        val expenseRatioListResult = expenseRatioList?.second?.invoke()
        val surplusLineChartResult = surplusLineChart?.second?.invoke()
        val surplusTableResult = surplusTable?.second?.invoke()
        val tagPieChartResult = tagPieChart?.second?.invoke()
        val tagRatioListResult = tagRatioList?.second?.invoke()

        // 回到主线程回调结果
        withContext(Dispatchers.Main) {
            // A null result, meaning the calculation was not requested, skips its callback, so
            // only the callbacks that were passed are ever invoked.
            incomeAmountResult?.let { getIncomeAmount?.invoke(it) }
            expenseAmountResult?.let { getExpenseAmount?.invoke(it) }
            transferAmountResult?.let { getTransferAmount?.invoke(it) }
            refundAmountResult?.let { getRefundAmount?.invoke(it) }
            refundIncomeAmountResult?.let { getRefundIncomeAmount?.invoke(it) }
            divExpenseAmountResult?.let { getDivExpenseAmount?.invoke(it) }
            divIncomeAmountResult?.let { getDivIncomeAmount?.invoke(it) }
            feeAmountResult?.let { getFeeAmount?.invoke(it) }
            minCreateDateResult?.let { getMinCreateDate?.invoke(it) }
            incomeCountResult?.let { getIncomeCount?.invoke(it) }
            expenseCountResult?.let { getExpenseCount?.invoke(it) }
            transferCountResult?.let { getTransferCount?.invoke(it) }
            discountAmountResult?.let { getDiscountAmount?.invoke(it) }
            discountExpenseAmountResult?.let { getDiscountExpenseAmount?.invoke(it) }
            expenseLineChartResult?.let { getExpenseLineChartData?.second?.invoke(it) }
            lineChart2Result?.let { getLineChart2Data?.second?.invoke(it) }
            expensePieChartResult?.let { getExpensePieChartData?.second?.invoke(it) }
            expenseRatioListResult?.let { getExpenseRatioListData?.second?.invoke(it) }
            surplusLineChartResult?.let { getSurplusLineChartData?.second?.invoke(it) }
            // The table rows are copied into a MutableList because the callback's declared
            // parameter type requires one.
            surplusTableResult?.let { getSurplusTableData?.second?.invoke(it.toMutableList()) }
            tagPieChartResult?.let { getTagPieChartData?.second?.invoke(it) }
            // The tag list is rebuilt as a pair holding a MutableList for the same reason, while
            // the total in first is passed on unchanged.
            tagRatioListResult?.let { getTagRatioListData?.second?.invoke(it.first to it.second.toMutableList()) }
        }

    }
}

// The same helpers called with the receiver as the first argument, and as the property forms the
// callers read. Their JVM names differ from the extensions' so both can live in this file.

val Bill.realAmount: Double
    /**
     * Reads the same clamped value as getRealAmount(). For example, amount 50 with reverseAmount
     * 80 reads as 0.
     */
    @JvmName("realAmount") get() = getRealAmount()

/**
 * Behaves exactly like bill.getAmountOffset(ignoreIsOpenCapital). The default false keeps the
 * open-capital check for transfers.
 */
@JvmName("getAmountOffsetOf")
fun getAmountOffset(bill: Bill, ignoreIsOpenCapital: Boolean = false): Double = bill.getAmountOffset(ignoreIsOpenCapital)

/**
 * 日期范围 [开始, 结束] 内需要转换图表的过滤账单，appendFilter 以账单为参数
 */
@JvmName("getFilterChartBillsOf")
fun Array<String>.getFilterChartBills(index: Int, appendFilter: ((Bill) -> Boolean)? = null): List<Bill> {
    // Adapts a plain (Bill) -> Boolean into the receiver form getFilterChartBills takes. A null
    // filter stays null, so the filter chain's null test skips it.
    val filter: (Bill.() -> Boolean)? = if (appendFilter == null) null else fun Bill.(): Boolean = appendFilter(this)
    // The receiver array is passed as dateSpan, so element 0 must be the start date and element 1
    // the end date, or empty for no end.
    return getFilterChartBills(this, index, filter)
}

