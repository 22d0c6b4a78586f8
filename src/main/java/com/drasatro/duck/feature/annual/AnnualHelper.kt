/*
 * Builds a yearly bill report for one book from the bills held in StaticDataManager. startAnalysis
 * works on Dispatchers.Default. It filters the book's bills to the year in `year` and fills
 * per-date, per-category and per-account maps in a single pass. It then turns those maps into four
 * pages and a summary grid, and hands the result to the callback on the main thread. When bills
 * carry remarks, the joined text first goes through startAnalysisAnnualKeywords, whose word counts
 * become page five, while getRatio supplies the grid's net-asset change ratio and starting month.
 */
package com.drasatro.duck.feature.annual

import android.text.TextUtils
import com.drasatro.duck.R
import com.drasatro.duck.base.BaseActivity2
import com.drasatro.duck.data.model.Bill
import com.drasatro.duck.data.model.RTAmountWrapper
import com.drasatro.duck.data.model.Book
import com.drasatro.duck.data.model.CapitalChartTableBean
import com.drasatro.duck.manager.HttpThirdParty
import com.drasatro.duck.manager.StaticDataManager
import com.drasatro.duck.util.DuckCalcHelper
import com.drasatro.duck.util.DuckDateHelper
import com.drasatro.duck.util.TLog
import com.drasatro.duck.util.add
import com.drasatro.duck.util.color
import com.drasatro.duck.util.curTime
import com.drasatro.duck.util.divide
import com.drasatro.duck.util.local
import com.drasatro.duck.util.month
import com.drasatro.duck.util.sub
import com.drasatro.duck.util.utc
import com.drasatro.duck.util.ext.MMKVUtil
import com.drasatro.duck.util.ext.getAmountOffset
import com.drasatro.duck.util.ext.getCapitalList
import com.drasatro.duck.util.ext.icon
import com.drasatro.duck.util.ext.isOpenCapital
import com.drasatro.duck.util.ext.realAmount
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

object AnnualHelper {
    const val TAG = "AnnualHelper"

    /**
     * Shared mutable year read by both startAnalysis and getRatio at call time, so it has to be
     * set before an analysis starts.
     */
    var year = 2022

    /**
     * block gets null when the year's income and expense totals are both zero, otherwise a full
     * AnnualBean. Each path hands it over inside withContext(Dispatchers.Main), in one path only
     * after the keyword requests finish.
     */
    fun startAnalysis(context: BaseActivity2, book: Book, block: (AnnualBean?)->Unit) {
        TLog.e(TAG, "-------------- 【开始分析年报】 --------------")

        context.launch {
            val staticDataManager = StaticDataManager.getInstance()
            // 在子线程处理数据
            withContext(Dispatchers.Default) {
                // --- 第一页, 消费时段分布 ---
                val morning = DateData("清晨", "朝气蓬勃的清晨", color(R.color.annual_morning))
                val noon = DateData("中午", "艳阳高照的中午", color(R.color.annual_noon))
                val afternoon = DateData("午后", "慵懒惬意的午后", color(R.color.annual_afternoon))
                val evening = DateData("傍晚", "华灯初上的傍晚", color(R.color.annual_evening))
                val night = DateData("深夜", "悄无声息的深夜", color(R.color.annual_night))
                // One set of day keys per time slot, indexed 0..4 in morning-to-night order, so
                // the later dayCount counts distinct days, not bills.
                val daySets = mutableListOf<MutableSet<String>>(
                        mutableSetOf(),
                        mutableSetOf(),
                        mutableSetOf(),
                        mutableSetOf(),
                        mutableSetOf()
                )
                // Records the day in the slot's set and adds the unsigned offset to income or
                // expense; a zero offset takes the expense branch but adds nothing.
                val add2: (DateData, Bill, Int, String)->Unit = { dd, bill, index, day ->
                    daySets[index].add(day)
                    dd.billCount++
                    val offsetAmount = bill.getAmountOffset()
                    if (offsetAmount > 0.0) {
                        dd.incomeAmount = dd.incomeAmount.add(offsetAmount)
                    } else {
                        dd.expenseAmount = dd.expenseAmount.add(abs(offsetAmount))
                    }
                }
                TLog.e(TAG, "-> anchor1")
                // attribute: 1 支出, 2 收入
                val pd1 = HashMap<String, Pair<Double, MutableList<Bill>>>() // 收入分组, 日期
                val pd2 = HashMap<String, Pair<Double, MutableList<Bill>>>() // 支出分组, 日期
                val pd3 = HashMap<String, MutableList<Bill>>() // 最多笔数日期
                val pd4 = HashMap<String, MutableList<Bill>>() // 支出分类频次, 分类Id
                val pd5 = HashMap<String, MutableList<Bill>>() // 收入分类频次, 分类Id
                val pd6 = mutableListOf<Bill>() // 支出金额前5的账单
                val pd7 = mutableListOf<Bill>() // 收入金额前5的账单
                val capitalExpenses = mutableMapOf<String, Double>() // key=资产Id, 资产支出统计
                val capitalIncomes = mutableMapOf<String, Double>() // key=资产Id, 资产收入统计
                val remarks = StringBuilder()
                var maxIncomeAmount = 0.0
                var totalIncomeAmount = 0.0
                var maxExpenseAmount = 0.0
                var totalExpenseAmount = 0.0
                // Year bounds for the book's start day, converted with utc() so they compare
                // directly with bill.createDate.
                val date = DuckDateHelper.getYearLimit(year, book.startDay)
                val d0 = date[0].utc()
                val d1 = date[1].utc()
                // 遍历基础数据, 选出指定年份, 记录一份
                var yearCount = 0
                // Only bills of this book whose createDate lies in [d0, d1], both ends inclusive,
                // are counted.
                staticDataManager.bills.forEach { bill ->
                    if (bill.accountBookId != book.localId || bill.createDate < d0 || bill.createDate > d1) {
                        return@forEach
                    }

                    yearCount++
                    // 清晨(05:00-10:29)、中午(10:30-13:29)、午后(13:30-16:59)、傍晚(17:00-21:59)、深夜(22:00-04:59)
                    val dayTime = bill.createDate.local()
                    // The first 8 characters of the local time string are the day key for every
                    // per-date map, and the rest is the time of day compared below.
                    val date = dayTime.substring(0, 8)
                    val time = dayTime.substring(8)
                    // Fixed-width digit strings compare like times, so "083000" lands in morning;
                    // anything outside the four ranges, such as "230000" or "040000", falls to
                    // night.
                    if (time in "050000".."102959") {
                        add2(morning, bill, 0, date)
                    } else if (time in "103000".."132959") {
                        add2(noon, bill, 1, date)
                    } else if (time in "133000".."165959") {
                        add2(afternoon, bill, 2, date)
                    }else if (time in "170000".."215959") {
                        add2(evening, bill, 3, date)
                    }else {
                        add2(night, bill, 4, date)
                    }

                    val realAmount = bill.realAmount // 实际金额
                    // Totals use realAmount, while per-day grouping uses this signed value: pd1
                    // only takes attribute 2 bills with a positive offset, and pd2 only attribute
                    // 1 bills with a negative one.
                    val offsetAmount = bill.getAmountOffset(true) // 有正负符号的金额
                    if (offsetAmount > 0.0 && bill.attribute == 2) {
                        // Pair is immutable, so the sum is rebuilt each time while the same bill
                        // list instance is carried forward.
                        val pair = pd1[date] ?: Pair(0.0, mutableListOf())
                        val incomeAmount = pair.first.add(offsetAmount)
                        pair.second.add(bill)
                        pd1[date] = Pair(incomeAmount, pair.second)
                    } else if (offsetAmount < 0.0 && bill.attribute == 1) {
                        val pair = pd2[date] ?: Pair(0.0, mutableListOf())
                        val expenseAmount = pair.first.add(abs(offsetAmount))
                        pair.second.add(bill)
                        pd2[date] = Pair(expenseAmount, pair.second)
                    }
                    // 每天频次
                    val dayBills = pd3[date] ?: mutableListOf()
                    // pd3 holds every counted bill of the day, whatever its attribute or amount.
                    dayBills.add(bill)
                    pd3[date] = dayBills

                    // 收支分组
                    if (!bill.categoryId.isNullOrEmpty()) {
                        // Only bills with a categoryId reach pd4 to pd7, so the top-5 bill lists
                        // hold categorised bills only.
                        if (bill.attribute == 1) {
                            val categoryBills = pd4[bill.categoryId] ?: mutableListOf()
                            categoryBills.add(bill)
                            pd4[bill.categoryId] = categoryBills
                            pd6.add(bill)
                        } else if (bill.attribute == 2) {
                            val categoryBills = pd5[bill.categoryId] ?: mutableListOf()
                            categoryBills.add(bill)
                            pd5[bill.categoryId] = categoryBills
                            pd7.add(bill)
                        }
                    }
                    // 资产收支统计
                    if (isOpenCapital()) {
                        // Expenses are summed by realAmount but incomes by amount. Bills with an
                        // empty capitalAccountId collect under the "" key, which accountList turns
                        // into the not-counted row.
                        if (bill.attribute == 1) {
                            val totalExpense = capitalExpenses[bill.capitalAccountId] ?: 0.0
                            capitalExpenses[bill.capitalAccountId] = totalExpense.add(realAmount)
                        } else if (bill.attribute == 2) {
                            val totalIncome = capitalIncomes[bill.capitalAccountId] ?: 0.0
                            capitalIncomes[bill.capitalAccountId] = totalIncome.add(bill.amount)
                        }
                    }

                    // Each remark is followed by a space so words from adjacent bills stay apart
                    // in the keyword text.
                    if (!bill.remarks.isNullOrEmpty()) {
                        remarks.append(bill.remarks + " ")
                    }
                    if (bill.attribute == 1) {
                        maxExpenseAmount = max(maxExpenseAmount, realAmount)
                        totalExpenseAmount = totalExpenseAmount.add(realAmount)
                    } else if (bill.attribute == 2) {
                        maxIncomeAmount = max(maxIncomeAmount, bill.amount)
                        totalIncomeAmount = totalIncomeAmount.add(bill.amount)
                    }
                }
                // When no bill matched, or all matched bills add zero, the callback gets null and
                // returning from withContext skips all page building.
                if (totalExpenseAmount == 0.0 && totalIncomeAmount == 0.0) {
                    withContext(Dispatchers.Main) {
                        TLog.e(TAG, "-> anchor1.1")
                        block(null)
                    }
                    return@withContext
                }
                // 各时段记账天数
                val timeDatas = mutableListOf(morning, noon, afternoon, evening, night)
                // Three bills on one morning give that slot a dayCount of one.
                for (i in 0..4) {
                    timeDatas[i].dayCount = daySets[i].size
                }

                // --- 第二页, 单日最多收支 ---
                val singleDay: Page2
                // Expense days take priority, and the largest income day is shown only when no
                // expense day exists. For example, expense days summing 120 and 80 pick the 120
                // day, whose bills are sorted by realAmount and cut to five.
                if (pd2.isEmpty()) {
                    val maxIncomeBills = pd1.maxByOrNull { it.value.first }!!
                    val dateIndex = maxIncomeBills.key
                    val amount = maxIncomeBills.value.first
                    val top5 = maxIncomeBills.value.second.sortedByDescending { it.amount }.take(5).toMutableList()
                    singleDay = Page2(dateIndex, amount, false, top5)
                } else {
                    val maxExpenseBills = pd2.maxByOrNull { it.value.first }!!
                    val dateIndex = maxExpenseBills.key
                    val amount = maxExpenseBills.value.first
                    val top5 = maxExpenseBills.value.second.sortedByDescending { it.realAmount }.take(5).toMutableList()
                    singleDay = Page2(dateIndex, amount, true, top5)
                }

                // --- 第三页, 单日最多笔数 ---
                val maxBillsDayBills = pd3.maxByOrNull { rec -> rec.value.count { it.attribute != 4 } }!!
                val dayCategoryNames = maxBillsDayBills.value.mapNotNull { staticDataManager.categoryMap[it.categoryId]?.name }
                val distinctNames = dayCategoryNames.distinct()
                val categoryNames = distinctNames.subList(0, min(9, distinctNames.size))
                // The flag is true when at least one expense day exists, the same condition that
                // chose page two's branch.
                val singleMuch = Page3(maxBillsDayBills.key, maxBillsDayBills.value.size, pd2.size > 0, categoryNames)

                // --- 第四页 ---

               fun frequencies(byCategory: MutableMap<String, MutableList<Bill>>, amountOf: (Bill) -> Double): MutableList<FreqData> {
                   // Builds one FreqData per category id found in categoryMap, holding the bill
                   // count and the amounts summed with amountOf; ids without a category are
                   // dropped.
                   return byCategory.mapNotNull { (categoryId, bills) ->
                       val category = staticDataManager.categoryMap[categoryId] ?: return@mapNotNull null
                       FreqData(category, bills.size, bills.sumOf(amountOf))
                   }.toMutableList()
               }

               // Any categorised expense makes this an expense page. Categories are ranked by
               // count and cut to five, and freqMaxAmount and maxCount are maxima over those five
               // only, falling back to 0 when the list is empty.
               val monthData = if (pd4.size > 0) {
                   // 频次大于 0, 即有支出
                   val expenses = frequencies(pd4) { it.realAmount }.sortedByDescending{ it.count }.take(5).toMutableList()
                   Page4(isExpense = true,
                           freqMaxAmount = expenses.maxOfOrNull{ it.amount } ?: 0.0,
                           maxCount = expenses.maxOfOrNull{ it.count } ?: 0,
                           freqData = expenses,
                           amountBills = pd6.sortedByDescending{ it.realAmount }.take(5),
                           accountData = accountList(staticDataManager, capitalExpenses))
                } else {
                    val incomes = frequencies(pd5) { it.amount }.sortedByDescending{ it.count }.take(5).toMutableList()
                    Page4(isExpense = false,
                            freqMaxAmount = incomes.maxOfOrNull{ it.amount } ?: 0.0,
                            maxCount = incomes.maxOfOrNull{ it.count } ?: 0,
                            freqData = incomes,
                            amountBills = pd7.sortedByDescending{ it.amount }.take(5),
                            accountData = accountList(staticDataManager, capitalIncomes))
               }

                // 本地缓存的年报记录, 无记录时为 -1
                val annualCache = MMKVUtil.get("duck_annual", "")
                // Reads the part after the first "#" of the cached text as an Int, so "x#3" gives
                // 3; with nothing cached the record is -1.
                val annualRecord = if (annualCache.isNotEmpty()) annualCache.split("#")[1].toInt() else -1
                // 频次
                val frequencyList = monthData.freqData.map {
                    Triple(it.category, it.count, it.amount)
                }

                // 九宫格数据
                val ninePair = getRatio(book)
                // The daily average always divides by 365, so 7300 in expenses gives 20.
                // accountData already holds at most five rows sorted by amount, so the grid keeps
                // the three largest.
                val ninePatch = ReportData(book.localId,
                        monthData.isExpense,
                        yearCount,
                        totalIncomeAmount,
                        totalExpenseAmount,
                        (if (monthData.isExpense) totalExpenseAmount else totalIncomeAmount).divide(365.0),
                        if (monthData.isExpense) maxExpenseAmount else maxIncomeAmount,
                        singleDay.amount,
                        annualRecord,
                        monthData.accountData.take(3).toMutableList(), // 3个
                        frequencyList,
                        ninePair.second,
                        ninePair.first)

                TLog.e(TAG, "-> anchor2")
                // 备注转关键词
                if (remarks.isNotEmpty()) {
                    // Only the first 9999 characters of the remark text are sent; shorter text is
                    // passed whole.
                    startAnalysisAnnualKeywords(remarks.toString().substring(0, remarks.toString().length.coerceAtMost(9999))) {
                        // The keyword callback runs in the caller's coroutine on Default, hence
                        // the switch to Main here; page5 is null when either keyword request
                        // returned null.
                        withContext(Dispatchers.Main) {
                            block(AnnualBean(
                                    book = book,
                                    page1 = Page1(yearCount, timeDatas),
                                    page2 = singleDay,
                                    page3 = singleMuch,
                                    page4 = monthData,
                                    page5 = it,
                                    report = ninePatch))
                        }
                    }
                } else {
                    // Without remarks no request is made and page5 is null.
                    withContext(Dispatchers.Main) {
                        block(AnnualBean(
                                book = book,
                                page1 = Page1(yearCount, timeDatas),
                                page2 = singleDay,
                                page3 = singleMuch,
                                page4 = monthData,
                                page5 = null,
                                report = ninePatch))
                    }
                }
            }
        }
    }

    // 资产统计
    private fun accountList(staticDataManager: StaticDataManager, statistics: MutableMap<String, Double>): List<AccountData> {
        // Turns one account total map into at most five rows, largest amount first. The empty id
        // becomes a row labelled as not counted, with no colour or icon, while ids missing from
        // capitalMap or whose capital has no icon are dropped.
        return statistics.mapNotNull { (capitalAccountId, amount) ->
            if (capitalAccountId.isEmpty()) {
                AccountData(null, "不计入账户", null, amount)
            } else {
                val capital = staticDataManager.capitalMap[capitalAccountId]
                        ?: return@mapNotNull null
                val defaultIcon = capital.icon ?: return@mapNotNull null
                // The last argument is true when the capital's bankId is positive.
                AccountData(defaultIcon.colorHex, capital.name, defaultIcon.iconUrl, amount, capital.bankId > 0)
            }
        }.sortedByDescending{ it.amount }.take(5)
    }

    // 智能分析
    suspend fun startAnalysisAnnualKeywords(text: String, block: suspend (List<BDPair>?)->Unit) {
        // Two sequential requests, a token and then the analysis of text with that token; if
        // either returns null, block gets null and nothing else runs.
        val responseOauth = HttpThirdParty.bdOauthInfo()
        if (responseOauth == null) {
            TLog.e(TAG, "-> anchor4")
            block(null)
            return
        }
        val responseRpc = HttpThirdParty.bdRpc(text, responseOauth.access_token)
        if (responseRpc == null) {
            TLog.e(TAG, "-> anchor3")
            block(null)
            return
        }

        // 只保留词性包含 n 的非空词
        val keywords = responseRpc.items.filter{ it.pos.contains("n") }
                .filter { !TextUtils.isEmpty(it.item.trim()) }
        // Only items whose part-of-speech tag contains "n" and whose text is not blank are
        // counted, keyed by their untrimmed text.
        val map = HashMap<String, Int>()
        keywords.forEach {
            val count = map[it.item]
            if (count == null) {
                map[it.item] = 1
            } else {
                map[it.item] = count + 1
            }
        }
        val pairs = mutableListOf<BDPair>()
        map.forEach{ (key, value) -> pairs.add(BDPair(key, value)) }
        if (pairs.size > 1) {
            // Sorted by count descending; ties keep HashMap iteration order, which is unspecified.
            pairs.sortWith { o1, o2 -> o2.second.compareTo(o1.second) }
        }

        // At most nine pairs are passed on, so twelve distinct words give the nine most frequent.
        block(pairs.subList(0, min(9, pairs.size)).toMutableList())
    }

    // 九宫格: 资产年度变化比例及起始月份
    fun getRatio(book: Book): Pair<Float, Int> {
        // Returns (ratio, startMonth). For each month of `year` that has already begun, every
        // capital's real-time amount at that month's end is split into assets and arrears. The
        // ratio compares the last such month's net to the first month with any balance: 1000 then
        // 1500 gives 0.5.
        val staticDataManager = StaticDataManager.getInstance()

        val currentTime = curTime()
        val amountsOfTimes = mutableListOf<Float>()
        val repayAmountsOfTimes = mutableListOf<Float>()
        val lendAmountsOfTimes = mutableListOf<Float>()
        val listRss = HashMap<String, List<RTAmountWrapper<*>>>()
        // Capital ids come from the manager's current book, not the book argument, which here only
        // supplies startDay.
        val capitalIds = staticDataManager.book?.getCapitalList()?.map { it.localId }?.toMutableList() ?: mutableListOf()
        capitalIds.forEach { listRss[it] = DuckCalcHelper.getRealTimeRecords(it) }
        var startAmount = 0.0
        var increased = 0.0
        var startMonth = 1
        val chartTableList = mutableListOf<CapitalChartTableBean>()
        // A month counts only if the first 8 characters of its start are not after today's, so
        // later months of the year are skipped.
        DuckDateHelper.getYearAllMonthLimit(year, book.startDay).forEach {
            // 月初不晚于今天的月份, 才算
            if (it[0].substring(0, 8) <= currentTime.substring(0, 8)) {
                var arrears = .0
                var totalAssets = .0
                listRss.forEach { (_, records) ->
                    val amount = DuckCalcHelper.getTimeNodeRealTimeAmount(it[1].utc(), records)
                    // Zero and negative amounts take the arrears branch, where zero adds nothing.
                    if (amount > 0) {
                        totalAssets = totalAssets.add(amount)
                    } else {
                        arrears = arrears.add(abs(amount))
                    }
                }
                // Overwritten each month, so after the loop it holds the last included month's
                // net.
                startAmount = totalAssets.sub(arrears)
                // The first month with any nonzero balance fixes startMonth and the baseline; if
                // that month's net is exactly 0, increased stays 0 and a later month can take
                // over. With no such month, startMonth stays 1.
                if ((totalAssets > 0 || arrears > 0) && increased == 0.0) {
                    startMonth = it[0].month
                    increased = startAmount
                }
                amountsOfTimes.add(startAmount.toFloat())
                repayAmountsOfTimes.add(arrears.toFloat())
                lendAmountsOfTimes.add(totalAssets.toFloat())

                chartTableList.add(CapitalChartTableBean().apply {
                    this.totalAssets = totalAssets
                    this.arrears = arrears
                    this.date = it[0]
                    this.dateSpan = it
                })
            }
        }
        // Dividing by abs(increased) keeps a positive result meaning growth even for a negative
        // baseline: -200 then -100 gives 0.5.
        return Pair(((startAmount - increased)/abs(increased)).toFloat(), startMonth)
    }
}
