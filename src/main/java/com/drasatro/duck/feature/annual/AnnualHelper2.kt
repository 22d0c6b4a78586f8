/*
 * Builds a yearly summary of one account book's bills and passes it to a callback as an Annual
 * object, or passes null when the year has too little spending. startAnalysis makes a single pass
 * over the shared bill list. That pass fills time-of-day counters and maps keyed by day, category
 * and capital account, which then become four page objects and a report. getRatio adds the change
 * in net assets across the months of the year, and the extension helpers turn categories and
 * capital accounts into an icon URL, a colour and a name. The result, or the null on failure, is
 * delivered on the main dispatcher, sometimes only after the bill remarks have gone through
 * AnnualHelper.startAnalysisAnnualKeywords.
 */
package com.drasatro.duck.feature.annual

import com.drasatro.duck.base.BaseActivity2
import com.drasatro.duck.common.UserHelper
import com.drasatro.duck.data.model.Bill
import com.drasatro.duck.data.model.Book
import com.drasatro.duck.data.model.CapitalAccount
import com.drasatro.duck.data.model.CapitalChartTableBean
import com.drasatro.duck.data.model.Category
import com.drasatro.duck.manager.StaticDataManager
import com.drasatro.duck.util.DuckCalcHelper
import com.drasatro.duck.util.DuckDateHelper
import com.drasatro.duck.util.DuckUtils
import com.drasatro.duck.util.TLog
import com.drasatro.duck.util.TimeUtils
import com.drasatro.duck.util.add
import com.drasatro.duck.util.appendGuid
import com.drasatro.duck.util.curTime
import com.drasatro.duck.util.divide
import com.drasatro.duck.util.formatTime
import com.drasatro.duck.util.getMonth
import com.drasatro.duck.util.getYear
import com.drasatro.duck.util.local
import com.drasatro.duck.util.string
import com.drasatro.duck.util.sub
import com.drasatro.duck.util.toast
import com.drasatro.duck.util.utc
import com.drasatro.duck.util.ext.filterDateSpan
import com.drasatro.duck.util.ext.getAmountOffset
import com.drasatro.duck.util.ext.getCapitalList
import com.drasatro.duck.util.ext.getIcon
import com.drasatro.duck.util.ext.getRealAmount
import com.drasatro.duck.util.ext.isOpenAnnualReport
import com.drasatro.duck.util.ext.isOpenCapital
import com.drasatro.duck.util.ext.isOpenSecondary
import com.drasatro.duck.util.ext.isRefundable
import com.drasatro.duck.util.ext.MMKVUtil
import com.google.gson.Gson
import java.text.DecimalFormat
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

object AnnualHelper2 {

    /**
     * Shared singleton that holds the bills, categories, capital accounts, banks and icons read by
     * every helper below.
     */
    val dataManager = StaticDataManager.getInstance()

    /**
     * Runs in the activity's coroutine scope. block is called exactly once on the main dispatcher:
     * with null when total spending is zero or there are fewer than 20 expense bills, and
     * otherwise with the full Annual. toReport is passed through unchanged.
     */
    fun startAnalysis(context: BaseActivity2, book: Book, toReport: Boolean = false,block: (Annual?) -> Unit) {
        context.launch {
            // The year span depends on AnnualHelper.year and on the book's start day. Both bounds
            // are converted to UTC because bill.createDate is compared in that form.
            val dateSpan = DuckDateHelper.getYearLimit(AnnualHelper.year, book.startDay)
            val startTime = dateSpan[0].utc()
            val endTime = dateSpan[1].utc()
            //annual page 1
            var totalBillCount = 0
            var expenseBillCount = 0
            // The order of these five buckets must match the level indexes 0 to 4 computed in the
            // loop below.
            val timeData = arrayOf(
                Page1Data("清晨","朝气蓬勃的清晨","#69D9A3"),
                Page1Data("中午","艳阳高照的中午","#FFEC86"),
                Page1Data("午后","慵懒惬意的午后","#B588EE"),
                Page1Data("傍晚","华灯初上的傍晚","#FFBE71"),
                Page1Data("深夜","悄无声息的深夜","#6258DB")
            )
            // Spreading the array copies only the references, so countData holds the same
            // Page1Data objects as timeData, and page 1 receives the mutated instances.
            val countData = mutableListOf(*timeData)
            // One set of distinct day keys per bucket. Each set's size later becomes that bucket's
            // dayCount.
            val dateSetData = Array(timeData.size) { mutableSetOf<String>() }
            //annual page 2
            val maxExpenseDateMap = HashMap<String, Pair<Double, MutableList<Bill>>>()
            //annual page 3
            val dateMap = HashMap<String, MutableList<Bill>>()
            //annual page 4
            val categoryMap = HashMap<String, MutableList<Bill>>()
            val maxExpenseData = mutableListOf<Bill>()
            val capitalMap = LinkedHashMap<String, Double>()

            val stringBuilder = StringBuilder()
            //annual report
            var incomeTotal = 0.0
            var expenseTotal = 0.0
            var maxExpense = 0.0
            for (bill in dataManager.bills) {
                if (bill.accountBookId != book.localId) continue
                // Bills are skipped when they belong to another book, fall outside the year, or
                // are refundable. Bills with attribute 3 are also skipped when the capital feature
                // is off.
                if (bill.createDate in startTime..endTime && !bill.isRefundable()) {
                    if (!isOpenCapital() && bill.attribute == 3) {
                        continue
                    }
                    if (bill.attribute == 1) {
                        expenseBillCount++
                    }
                    totalBillCount++
                    val localTime = bill.createDate.local()
                    // The first eight characters form the day key. The remainder is the time of
                    // day, compared as six-digit strings against the bucket bounds.
                    val dateTime = localTime.substring(0, 8)
                    val timeHHmmss = localTime.substring(8)
                    // The comparison is lexicographic on fixed-width digits. For example, "120000"
                    // falls in the second range and gives level 1, while "040000" and "220000"
                    // both fall to the else branch and give level 4.
                    val level = when (timeHHmmss) {
                        in "050000".."102959" -> 0
                        in "103000".."132959" -> 1
                        in "133000".."165959" -> 2
                        in "170000".."215959" -> 3
                        else -> 4
                    }
                    val timeData = countData[level]
                    dateSetData[level].add(dateTime)
                    timeData.billCount++
                    val realAmount = bill.getAmountOffset(true)
                    // A negative offset amount counts as spending. Zero or positive counts as
                    // income, so a zero-amount bill adds nothing but is still counted.
                    if (realAmount < 0) {
                        timeData.expenseAmount = add(timeData.expenseAmount, abs(realAmount))
                        expenseTotal = add(expenseTotal, abs(realAmount))
                        maxExpense = max(maxExpense, abs(realAmount))
                    } else {
                        timeData.incomeAmount = add(timeData.incomeAmount, abs(realAmount))
                        incomeTotal = add(incomeTotal, realAmount)
                    }
                    // Only attribute-1 spending feeds the per-day expense totals used to choose
                    // the page-2 day.
                    if (realAmount < 0 && bill.attribute == 1) {
                        val (expenseAmount, billList) = maxExpenseDateMap[dateTime] ?: Pair(0.0, mutableListOf())
                        billList.add(bill)
                        maxExpenseDateMap[dateTime] = Pair(add(expenseAmount, abs(realAmount)), billList)
                    }
                    dateMap.getOrPut(dateTime) { mutableListOf() }.add(bill)
                    if (!bill.categoryId.isNullOrEmpty() && bill.attribute == 1) {
                        // With secondary categories off, a subcategory's bills are grouped under
                        // its parent id. A category that has no parent, or is missing from the
                        // map, keeps its own id.
                        val categoryId = if(isOpenSecondary()) { bill.categoryId } else if(dataManager.categoryMap[bill.categoryId]?.localParentId.isNullOrEmpty()) bill.categoryId else dataManager.categoryMap[bill.categoryId]?.localParentId!!
                        categoryMap.getOrPut(categoryId) { mutableListOf() }.add(bill)
                        maxExpenseData.add(bill)
                    }
                    // Spending is summed per capital account id. A bill with an empty id ends up
                    // in the "not counted" bucket built below.
                    if (isOpenCapital() && realAmount < 0 && bill.attribute == 1) {
                        val amount = capitalMap[bill.capitalAccountId] ?: 0.0
                        capitalMap[bill.capitalAccountId] = add(amount, abs(realAmount))
                    }
                    if (!bill.remarks.isNullOrEmpty()) {
                        stringBuilder.append(bill.remarks!! + " ")
                    }
                }
            }
            // The zero-expense check must come before the ratio divisions further down, which
            // divide by expenseTotal.
            if (expenseTotal == 0.0) {
                withContext(Dispatchers.Main) {
                    TLog.e("AnnualHelper","-> anchor1.1")
                    toast { "分析失败，支出金额为0" }
                    block(null)
                }
                return@launch
            }
            if(expenseBillCount < 20) {
                withContext(Dispatchers.Main) {
                    toast { "支出账单数量至少大于20条哦" }
                    block(null)
                }
                return@launch
            }
            // The years since the user was created are clamped to the range 0 to 4 to index the
            // label array. For example, an account created three years earlier gets scale[3], and
            // one created seven years earlier is clamped to scale[4].
            val annualPage1Data = let {
                val scale = arrayOf("零", "一", "二", "三", "四")
                val createDate = UserHelper.getInstance().getUser().getCreateDate()
                var year = 2023 - createDate.getYear()
                if (year < 0) year = 0
                if (year > scale.lastIndex) year = scale.lastIndex
                dateSetData.forEachIndexed { index, set ->
                    countData[index].dayCount = set.size
                }
                AnnualPage1("第${scale[year]}年", totalBillCount, countData)
            }

            val annualPage2Data = let {
                // Picks the day with the largest summed attribute-1 spending and keeps that day's
                // five bills with the highest real amount. The day key is padded with "000000" so
                // formatTime receives a full timestamp.
                val (expenseDate, expense) = maxExpenseDateMap.maxByOrNull { it.value.first }!!
                AnnualPage2((expenseDate + "000000").formatTime(TimeUtils.getMonthDayFormat()), expense.first, expense.second.sortedByDescending { it.getRealAmount() }.take(5).map { it.toAnnualBill() }.toMutableList())
            }

            val annualPage3Data = let {
                // The busiest day is chosen by counting bills whose attribute is not 4. The count
                // shown on the page, however, is the size of the whole list for that day.
                val (accountDate, accountBills) = dateMap.maxByOrNull { (_, billList) ->
                    billList.count {
                        it.attribute != 4
                    }
                }!!
                // Shows at most nine distinct display category names, resolved through
                // getTrueCategory. Bills whose category is not found are left out.
                val list = accountBills.mapNotNull { dataManager.categoryMap[it.categoryId]?.getTrueCategory()?.name }.distinct().subList(0, min(9,accountBills.mapNotNull { dataManager.categoryMap[it.categoryId]?.getTrueCategory()?.name }.distinct().size))
                AnnualPage3((accountDate + "000000").formatTime(TimeUtils.getMonthDayFormat()), accountBills.size, list.toMutableList())
            }

            // Category groups whose id is missing from the category map are dropped. The remaining
            // groups are ranked by bill count and the top five are kept.
            val freqList = categoryMap.mapNotNull { (categoryId, billList) ->
                val category = dataManager.categoryMap[categoryId]
                if (category != null) {
                    val (categoryIcon, categoryColor, categoryName) = category.toTriple()
                    AnnualFreq(categoryIcon,categoryColor, categoryName, categoryName.first().toString(),
                        billList.size, billList.fold(0.0) { acc, bill -> add(acc, bill.getRealAmount()) },"", "")
                } else {
                    null
                }
            }.sortedByDescending { it.count }.take(5).toMutableList()
            val maxAmount = freqList.maxOfOrNull { it.amount } ?: 0.0
            val maxCount = freqList.maxOfOrNull { it.count } ?: 0
            freqList.forEach {
                // Both ratios are relative to the largest value in the top five. For example,
                // amounts 300 and 150 become "100%" and "50%", because df multiplies by 100.
                it.amountRatio = df.format(it.amount.divide(maxAmount))
                it.countRatio = df.format(it.count.toDouble().divide(maxCount.toDouble()))
            }
            val maxExpenseList = maxExpenseData.sortedByDescending { it.getRealAmount() }.take(5).map { it.toAnnualBill() }
            // Each account's spending becomes an AnnualCapital. An empty id turns into a grey "not
            // counted" entry, and unknown ids are removed by filterNotNull.
            val assetsList = capitalMap.map { (accountId, amount) ->
                if (accountId.isEmpty()) {
                    AnnualCapital("#CCCCCC", "不计入账户", "http://assets.example/btn_notaccount.png", false,amount,"")
                } else {
                    dataManager.capitalMap[accountId]?.toAnnualCapital()?.apply {
                        this.amount = amount
                    }
                }
            }.filterNotNull().sortedByDescending { it.amount }.take(5)
            val totalAmount = assetsList.sumOf { it.amount }
            assetsList.forEach {
                // Unlike the frequency ratios, these are shares of the combined total of the kept
                // accounts. For example, 600 and 400 become "60%" and "40%".
                it.amountRatio = df.format(it.amount.divide(totalAmount))
            }
            val annualPage4Data = AnnualPage4(freqList, maxExpenseList, assetsList)

            val annualReportData = let {
                val annualCache = MMKVUtil.get<String>("duck_annual","")
                // A cached value holds its second "#"-separated field as the win count. Without a
                // cache, a random value from 0 to 4 is used.
                val winCount = if(annualCache.isNotEmpty()) {
                    val st = annualCache.split("#")
                    st[1].toInt()
                } else {
                    (0..4).random()
                }
                val favoriteTypes = freqList.map {
                    AnnualRadarBean(it.name,it.color,it.count,it.amount)
                }
                val ratio = getRatio(book)
                val user = UserHelper.getInstance().user
                // The larger side is shown as "100%" and the smaller as a fraction of it. For
                // example, income 8000 and expense 6000 give the pair ("75%", "100%"), and
                // AnnualReport receives the second element first.
                val incomeExpenseRatio = if (incomeTotal > expenseTotal) {
                    Pair(df.format(expenseTotal.divide(incomeTotal)), "100%")
                } else {
                    Pair("100%", df.format(incomeTotal.divide(expenseTotal)))
                }
                // ratio.second is the month used as the comparison base, and ratio.first is the
                // signed fractional change in net assets.
                val assetsGrowth = when {
                    ratio.first == 0f -> "相比${ratio.second}月，净资产保持不变"
                    ratio.first > 0f -> "相比${ratio.second}月，净资产增长${df.format(ratio.first)}"
                    else -> "相比${ratio.second}月，净资产减少${df.format(abs(ratio.first))}"
                }
                // The daily average always divides the expense total by 365, whatever the actual
                // length of the span.
                AnnualReport(
                    incomeTotal,expenseTotal,incomeExpenseRatio.second,incomeExpenseRatio.first,
                    expenseTotal.divide(365.0).string(),maxExpense.string(),
                    annualPage2Data.amount.string(),ratio.second,
                    0.0,assetsGrowth,assetsList.take(3),favoriteTypes,
                    winCount,user.avatarUrl,user.nickname,isOpenCapital()
                )
            }
            // When no bill has remarks, the keyword step is skipped and the keyword page is null.
            if (stringBuilder.isEmpty()) {
                withContext(Dispatchers.Main) {
                    block(Annual(AnnualBook(book.localId,book.name),annualPage1Data,annualPage2Data,annualPage3Data,annualPage4Data,null, annualReportData, isOpenCapital(), toReport))
                }
            } else {
                val startIndex = 0
                var endIndex = stringBuilder.length
                // The remark text is cut to at most 9999 characters before keyword analysis.
                if (endIndex > 9999) endIndex = 9999
                AnnualHelper.startAnalysisAnnualKeywords(stringBuilder.substring(startIndex, endIndex)) {
                    withContext(Dispatchers.Main) {
                        val annual = Annual(
                            AnnualBook(book.localId,book.name),
                            annualPage1Data,
                            annualPage2Data,
                            annualPage3Data,
                            annualPage4Data,
                            it?.toMutableList(), annualReportData, isOpenCapital(),toReport
                        )
                        // Each page is serialized to the log before the result is delivered.
                        TLog.e("logcat","annual-page1:${Gson().toJson(annualPage1Data)}")
                        TLog.e("logcat","annual-page2:${Gson().toJson(annualPage2Data)}")
                        TLog.e("logcat","annual-page3:${Gson().toJson(annualPage3Data)}")
                        TLog.e("logcat","annual-page4:${Gson().toJson(annualPage4Data)}")
                        TLog.e("logcat","annual-page5:${Gson().toJson(it)}")
                        TLog.e("logcat","annual-report:${Gson().toJson(annualReportData)}")
                        block(annual)
                    }
                }
            }
        }
    }

    /**
     * The first character of the display name is used as the short label shown in place of an
     * icon. The remark defaults to an empty string.
     */
    fun Bill.toAnnualBill(): AnnualBill {
        val (icon, color, name) = toCategoryTriple()
        return AnnualBill(
            icon,
            color,
            name,
            name.first().toString(),
            getRealAmount().string(),
            remarks ?: ""
        )
    }

    /**
     * Resolves the bill's category id through the shared map. A null result still yields the
     * defaults from toTriple.
     */
    fun Bill.toCategoryTriple(): Triple<String, String, String> {
        val category = dataManager.categoryMap[categoryId]
        return category.toTriple()
    }

    /**
     * With secondary categories off, a subcategory maps to its parent. A null receiver, or a
     * category without a parent, is returned unchanged. A parent id missing from the map gives
     * null.
     */
    fun Category?.getTrueCategory(): Category? {
        return if(!this?.localParentId.isNullOrEmpty() && !isOpenSecondary()) {
            dataManager.categoryMap[this?.localParentId]
        } else {
            this
        }
    }

    /**
     * The icon URL is the user's icon domain joined to the relative path, or an empty string when
     * there is no icon. The colour defaults to CCCCCC, and the name defaults to "无分类".
     */
    fun Category?.toTriple(): Triple<String, String, String> {
        val trueCategory = getTrueCategory()
        val icon = trueCategory?.getIcon()
        val iconUrl = if(icon != null && !icon.iconUrl.isNullOrEmpty()) {
            "${UserHelper.getInstance().getUser().iconDomain}/${icon.iconUrl}"
        } else {
            ""
        }
        val colorHex = "#${trueCategory?.colorHex ?: "CCCCCC"}"
        val name = trueCategory?.name ?: "无分类"
        return Triple(iconUrl, colorHex, name)
    }

    /**
     * The amount starts at 0.0 and the caller overwrites it. The credit-card flag comes from the
     * account's own bankId, not from the icon.
     */
    fun CapitalAccount.toAnnualCapital(): AnnualCapital {
        val icon = getIcon()
        var iconUrl = ""
        if (icon != null) {
            // An icon tied to a bank is resolved via bank, then icon, then path. The URL stays
            // empty if any step is missing.
            if (icon.bankId > 0L) {
                // bank accounts take the icon of their bank
                val tBank = dataManager.tBankMap[icon.bankId]
                if (tBank != null) {
                    val tIcon = dataManager.tIconMap[tBank.iconId]
                    if (tIcon != null) {
                        val path = tIcon.iconUrl
                        if (path != null) {
                            iconUrl = "${UserHelper.getInstance().getUser().iconDomain}/${path}"
                        }
                    }
                }
            } else {
                iconUrl = "${UserHelper.getInstance().getUser().iconDomain}/${icon.iconUrl}"
            }
        }
        val colorHex = "#${icon?.colorHex ?: "CCCCCC"}"
        val name = name
        val isCreditCard = bankId > 0L
        return AnnualCapital(colorHex, name, iconUrl, isCreditCard,0.0,"")
    }

    /**
     * Returns the fractional change in net assets between the first month of the year that held
     * any balance and the last month already started, together with the first month's number.
     */
    fun getRatio(book: Book): Pair<Float, Int> {
        val manager = StaticDataManager.getInstance()
        val curTime = curTime()
        val absAmounts = arrayListOf<Float>()
        val expenseAmounts = arrayListOf<Float>()
        val incomeAmounts = arrayListOf<Float>()
        val assetsList = mutableListOf<String>()
        // Accounts come from the manager's current book, not from the book argument. Real-time
        // records are fetched once per account id.
        manager.book?.getCapitalList()?.let {
            assetsList.addAll(it.map { it1 -> it1.localId })
        }
        val capitalRecordMap = assetsList.associateWith {
            DuckCalcHelper.getRealTimeRecords(it)
        }
        val allMonthLimit = DuckDateHelper.getYearAllMonthLimit(AnnualHelper.year,book.startDay)
        val entries = arrayListOf<CapitalChartTableBean>()
        var realAmount = 0.0
        var startAmount = 0.0
        var startMonth = 1
        allMonthLimit.forEach { monthSpan ->
            if (monthSpan[0].substring(0, 8) <= curTime.substring(0, 8)) {
                var nodeExpenseAmount = 0.0
                var nodeIncomeAmount = 0.0
                // Each account's balance at the month's end is taken. Positive balances add to
                // assets, and zero or negative balances add to arrears as absolute values.
                capitalRecordMap.forEach { entry ->
                    val amount = DuckCalcHelper.getTimeNodeRealTimeAmount(monthSpan[1].utc(), entry.value)
                    if (amount > 0) {
                        nodeIncomeAmount = add(nodeIncomeAmount, amount)
                    } else {
                        nodeExpenseAmount = add(nodeExpenseAmount, abs(amount))
                    }
                }
                // After the loop, realAmount holds the net value of the last month processed,
                // which is the value compared against the base.
                realAmount = sub(nodeIncomeAmount, nodeExpenseAmount)
                // the first month holding any assets or arrears is the comparison base
                if ((nodeIncomeAmount > 0 || nodeExpenseAmount > 0) && startAmount == 0.0) {
                    startMonth = monthSpan[0].getMonth()
                    startAmount = realAmount
                }
                absAmounts.add(realAmount.toFloat())
                expenseAmounts.add(nodeExpenseAmount.toFloat())
                incomeAmounts.add(nodeIncomeAmount.toFloat())
                val tableBean = CapitalChartTableBean()
                tableBean.totalAssets = nodeIncomeAmount
                tableBean.arrears = nodeExpenseAmount
                tableBean.date = monthSpan[0]
                tableBean.dateSpan = monthSpan
                entries.add(tableBean)
            }
        }
        // For example, a base of 10000 and a final net of 12000 give 0.2. A base of zero gives 0.
        val result = if (startAmount == 0.0) 0f else ((realAmount - startAmount) / abs(startAmount)).toFloat()
        return Pair(result, startMonth)
    }

    /**
     * True only when the annual report is enabled, the user was created before the end of the
     * fixed year, more than 100 bills fall within that year (start day 1), and no push flag is
     * stored under the year key plus guid.
     */
    fun isNeedPush(): Boolean {
        val user = UserHelper.getInstance().user
        val year = "2022"
        val begin = year.toInt()
        val dateSpan = DuckUtils.getYearLimit(begin, 1)
        val size = filterDateSpan(StaticDataManager.getInstance().bills,dateSpan).size
        val push = MMKVUtil.get("duck_annual_push"+year.appendGuid(),false)
        return isOpenAnnualReport() && (user.createDate!!.substring(0, 8) < year+"1231") && size > 100 && !push
    }

    /**
     * Percent format with up to two decimals, shared by every ratio in this object.
     */
    var df = DecimalFormat("#.##%")
}
