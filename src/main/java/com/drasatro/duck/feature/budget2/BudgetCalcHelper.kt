/*
 * Maps budgets onto numbered cycles and works out each cycle's date span, bills and balances.
 * getIndex turns a date into a cycle index counted from the budget's creation time.
 * getDateSpanIndexMap builds spans for indices 0..curIndex through getIndexDateSpan.
 * getBillsIndexMap, or getGroupBillsIndexMap after getGroupIndexMap picks the visible groups,
 * sorts bills into those spans. getAmountIndexMap and getGroupAmountIndexMap then walk the indices
 * in ascending order, carrying each cycle's remainder into the next according to the per-index
 * open flags of or and sor, so these steps run in that order, each reading the previous step's
 * maps by index.
 */
package com.drasatro.duck.feature.budget2

import com.drasatro.duck.data.model.Bill
import com.drasatro.duck.data.model.BudgetBean
import com.drasatro.duck.data.model.Category
import com.drasatro.duck.feature.budget2.category.BudgetGroupBean
import com.drasatro.duck.manager.StaticDataManager
import com.drasatro.duck.util.*
import com.drasatro.duck.util.ext.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.Calendar

object BudgetCalcHelper {

    /**
     * Converts a date string into a cycle index measured from the budget's creation time ct. Type
     * 1 uses monthCount against an anchor on startDay in the creation month, type 2 subtracts the
     * first components of DuckDateHelper.getYearMonth, type 3 uses dayCount and type 4 subtracts
     * weekStamp values. Any other type, including 0, yields 0.
     */
    fun getIndex(
        budget: BudgetBean,
        date: String,
        startDay: Int
    ): Int {
        val createDate = budget.ct.local()
        return when (budget.cycleType()) {
            1 -> {
                TLog.e("getIndex", "date:$date   createDate:$createDate")
                // Both strings are read as digit runs whose characters 6..7 hold the day of month,
                // so a shorter string throws.
                val day = date.substring(6, 8).toInt()
                val createDay = createDate.substring(6, 8).toInt()
                // 创建日期所在月份的最大天数
                val createMaxDate = TimeUtils.getCalendar("${createDate.substring(0, 6)}01000000")
                    .getActualMaximum(Calendar.DATE)
                // The anchor day is startDay clamped to the creation month's length, e.g. startDay
                // 31 in a 30-day creation month gives day 30, followed by a zeroed time part.
                val samDate = "${createDate.substring(0, 6)}${
                    createMaxDate.coerceAtMost(startDay).lpad()}000000"

                var monthCount = monthCount(date, samDate)
                val maxDate = TimeUtils.getCalendar(date).getActualMaximum(Calendar.DATE)
                // Corrects the raw month count when the day and the creation day sit on different
                // sides of startDay. With startDay 10 and creation on the 15th, a date on the 5th
                // of a 31-day month is still in the earlier cycle, so the count drops by one,
                // never below 0. With startDay 20 and creation on the 15th, a date on the 20th or
                // later gains one. A month's last day counts as reaching a startDay beyond the
                // month's length.
                when {
                    createDay >= startDay && day < startDay && day != maxDate -> {
                        if (monthCount > 0) {
                            monthCount -= 1
                        }
                    }

                    startDay > createDay && createDay != createMaxDate &&
                            (day >= startDay || (day == maxDate && startDay >= day)) -> {
                        monthCount += 1
                    }
                }
                TLog.e("getIndex", "monthCount:$monthCount")
                monthCount
            }

            2 -> {
                TLog.e("getIndex", "date:$date")
                TLog.e("getIndex", "createDate:$createDate")
                DuckDateHelper.getYearMonth(date, startDay).first -
                        DuckDateHelper.getYearMonth(createDate, startDay).first
            }

            3 -> {
                val dayCount = dayCount(date, createDate)
                TLog.e("getIndex", "dayCount:$dayCount  date:$date createDate:$createDate")
                dayCount
            }

            4 -> {
                val weekCount = weekStamp(date.calendar().timeInMillis) - weekStamp(createDate.calendar().timeInMillis)
                TLog.e("getIndex", "date:$date   createDate:$createDate")
                TLog.e("getIndex", "weekCount:$weekCount")
                weekCount
            }

            else -> 0
        }
    }

    /**
     * Picks the amount of the record with the highest i not above index, so a record applies until
     * a later one replaces it: records i=0 (a=100) and i=3 (a=200) give 100 for index 2 and 200
     * for index 5. A null list or no qualifying record gives 0.0.
     */
    fun getIndexAmount(
        ar: List<BudgetBean.AmountRecord>?,
        index: Int
    ): Double {
        return ar?.filter { it.i <= index }?.maxByOrNull { it.i }?.let {
            it.a
        } ?: 0.0
    }

    /**
     * Same lookup for open flags: the latest record at or before index decides, and 0 is returned
     * when none qualifies.
     */
    fun getIndexOpen(
        or: List<BudgetBean.OpenRecord>,
        index: Int
    ): Int {
        return or.filter { it.i <= index }.maxByOrNull { it.i }?.let {
            it.o
        } ?: 0
    }

    /**
     * Resolves comma-separated ids through StaticDataManager's categoryMap, dropping unknown ids
     * and keeping order and duplicates; at most the first 9 resolved categories come back, as a
     * view over the working list.
     */
    fun getCategories(
        ids: String
    ): List<Category> {
        val categories = mutableListOf<Category>()
        ids.split(",").forEach { id ->
            StaticDataManager.getInstance().categoryMap[id]?.apply {
                categories.add(this)
            }
        }
        return categories.subList(0, 9.coerceAtMost(categories.size))
    }

    /**
     * Returns the start and end strings of the cycle at index. Type 0 uses the configured st and
     * et, falling back to ct for the start and to an empty end, which the bill-bucketing methods
     * read as open-ended. An unknown type returns two empty strings.
     */
    fun getIndexDateSpan(
        budget: BudgetBean,
        index: Int,
        startDay: Int
    ): Pair<String, String> {
        var startUtc = ""
        var endUtc = ""
        when (budget.cycleType()) {
            0 -> {
                startUtc = budget.c.st ?: budget.ct
                endUtc = budget.c.et ?: ""
            }

            1 -> { // 【月度】
                // Monthly spans are located by moving from today's cycle rather than from ct, so
                // each call depends on the clock; diffIndex is how many cycles index lies from the
                // current one.
                val nowTime = curTime()
                val nowIndex = getIndex(budget, nowTime, startDay)
                val diffIndex = index - nowIndex

                val calendar = Calendar.getInstance()
                val nowDay = calendar.get(Calendar.DAY_OF_MONTH)
                val nowMax = calendar.getActualMaximum(Calendar.DATE)
                calendar.add(Calendar.MONTH, diffIndex)
                // Before startDay, the current cycle began in the previous month, unless today is
                // the last day of a month shorter than startDay.
                if (nowDay < startDay && nowDay != nowMax) {
                    calendar.add(Calendar.MONTH, -1)
                }

                // The start day is startDay clamped to the target month, at 00:00:00; e.g.
                // startDay 31 in a 30-day month starts on the 30th.
                var max = calendar.getActualMaximum(Calendar.DATE)
                if (startDay > max) {
                    calendar.set(Calendar.DATE, max)
                } else {
                    calendar.set(Calendar.DATE, startDay)
                }
                calendar.set(Calendar.HOUR_OF_DAY, 0)
                calendar.set(Calendar.MINUTE, 0)
                calendar.set(Calendar.SECOND, 0)
                startUtc = TimeUtils.getStorageFormat().format(calendar.time)

                calendar.set(Calendar.DATE, 1) // 先将日期设置为1 下次add月份使才不会出错。
                calendar.add(Calendar.MONTH, 1)
                // The end is the day before startDay in the following month at 23:59:59, so
                // startDay 10 runs from the 10th to the next 9th. If startDay exceeds that month's
                // length the end is its second-to-last day. startDay 1 sets day 0, which a lenient
                // Calendar turns into the last day of the start month.
                max = calendar.getActualMaximum(Calendar.DATE)

                if (startDay > max) {
                    calendar.set(Calendar.DATE, max - 1)
                } else {
                    calendar.set(Calendar.DATE, startDay - 1)
                }

                calendar.set(Calendar.HOUR_OF_DAY, 23)
                calendar.set(Calendar.MINUTE, 59)
                calendar.set(Calendar.SECOND, 59)
                endUtc = TimeUtils.getStorageFormat().format(calendar.time)
            }

            2 -> { // 【年度】
                // Yearly spans shift ct by index years and pass that time to yearSpan with c.sr (1
                // when null) and startDay.
                val tempDate = budget.ct.calendar().apply {
                    add(Calendar.YEAR, index)
                }.string()

                TLog.e("getIndexDateSpan", "tempDate:$tempDate")
                TLog.e("getIndexDateSpan", "startTime:${budget.ct}")

                val date = yearSpan(
                    tempDate.calendar().timeInMillis,
                    budget.c.sr ?: 1,
                    startDay
                )
                startUtc = date.first.calendar().string()
                endUtc = date.second.calendar().string()
            }

            3 -> { // 【天】
                // Daily spans step index days from the local form of ct; weekly spans below step 7
                // × index days from ct itself and pass that time to weekSpan.
                val calendar = budget.ct.local().calendar().apply {
                    add(Calendar.DATE, index)
                }
                val date = daySpan(
                    calendar.string()
                )
                startUtc = date.first
                endUtc = date.second
            }

            4 -> { // 【周】
                val calendar = budget.ct.calendar().apply {
                    add(Calendar.DATE, 7 * index)
                }
                val date = weekSpan(
                    calendar.string().calendar().timeInMillis
                )
                startUtc = date.first.calendar().string()
                endUtc = date.second.calendar().string()
            }
        }

        return Pair(startUtc, endUtc)
    }

    /**
     * Flattens the open, sub-open and amount records up to curIndex on Dispatchers.Default, doing
     * nothing for type 0; a null or or sor throws through !!.
     */
    suspend fun calc(budget: BudgetBean, allBills: List<Bill>, curIndex: Int) {
        withContext(Dispatchers.Default) {
            if (budget.cycleType() == 0) return@withContext
            val or = budget.or!!
            val sor = budget.sor!!
            val ar = budget.ar
            BudgetDataHelper.flatOr(or, curIndex)
            BudgetDataHelper.flatOr(sor, curIndex)
            BudgetDataHelper.flatAr(ar, curIndex)
        }
    }

    /**
     * Walks cycle indices in ascending order and returns, per index, Triple(budget including
     * carry, carry received, spending). One cycle's remainder becomes the next cycle's carry,
     * subject to the flags at the receiving index: or must be 1 to accept a positive carry and sor
     * must be 1 to accept a negative one. Type 0 uses {0 to 0} for both, so no carry is accepted.
     */
    fun getAmountIndexMap(
        billsMap: Map<Int, List<Bill>>,
        budget: BudgetBean,
        curIndex: Int
    ): MutableMap<Int, Triple<Double, Double, Double>> {
        val openRecordsMap = if (budget.cycleType() == 0) {
            mutableMapOf(0 to 0)
        } else {
            BudgetDataHelper.flatOr(budget.or, curIndex)
        }

        val subOpenRecordsMap = if (budget.cycleType() == 0) {
            mutableMapOf(0 to 0)
        } else {
            BudgetDataHelper.flatOr(budget.sor, curIndex)
        }

        val amountRecordsMap = BudgetDataHelper.flatAr(budget.ar, curIndex)

        val amountMap = mutableMapOf<Int, Triple<Double, Double, Double>>()
        var coAmount = 0.0
        billsMap.keys.sorted().forEach { index ->
            val isUseCO = openRecordsMap[index] == 1
            val isSubCO = subOpenRecordsMap[index] == 1
            // Every index in billsMap needs an entry in the flattened amount map, or !! throws.
            var indexAmount = amountRecordsMap[index]!!
            val sumAmount = indexAmount.add(coAmount)
            val sumCurIndexAmount = billsMap[index]!!.sumOf { it.realAmount }
            var remind = sumAmount.sub(sumCurIndexAmount)

            // 检测结余是否正确
            var money = Triple(sumAmount, coAmount, sumCurIndexAmount)

            TLog.e(
                "logcat",
                "index-------》$index  isOr:$isUseCO  isSor:$isSubCO   coAmount:$coAmount  remind:$remind"
            )

            // Example: index 0 with 100 budget and 80 spent leaves 20. At index 1 with 100 budget,
            // an open or gives Triple(120, 20, spent). A closed or gives Triple(100, 0, spent) and
            // resets the remainder to 0, so nothing from index 1 reaches index 2 either. A
            // negative remainder is cleared unless sor is open.
            when {
                money.second < 0 && !isSubCO -> {
                    money = Triple(indexAmount, 0.0, sumCurIndexAmount)
                    remind = 0.0
                    // 当前预算结余不可为负数的情况下 下个周期的剩余额度不可超过本周期的额度
                }

                money.second > 0 && !isUseCO -> {
                    money = Triple(indexAmount, 0.0, sumCurIndexAmount)
                    remind = 0.0
                }

                remind < 0 && !isSubCO -> {
                    remind = 0.0
                }
            }

            amountMap[index] = money
            coAmount = remind
        }

        return amountMap
    }

    /**
     * Builds spans for every index 0..curIndex inclusive; a negative curIndex gives an empty map.
     */
    fun getDateSpanIndexMap(
        budget: BudgetBean,
        curIndex: Int,
        startDay: Int
    ): MutableMap<Int, Pair<String, String>> {
        val dateSpanMap = mutableMapOf<Int, Pair<String, String>>()
        for (i in 0..curIndex) {
            dateSpanMap[i] = BudgetCalcHelper.getIndexDateSpan(budget, i, startDay)
        }
        return dateSpanMap
    }

    /**
     * Buckets bills by cycle index, keeping bills for which public1.hasFlags(1) holds in the
     * second map instead. Ranges include both ends, and a bill lands in every span containing its
     * createDate.
     */
    fun getBillsIndexMap(
        allBills: List<Bill>,
        dateSpanMap: Map<Int, Pair<String, String>>
    ): Pair<Map<Int, List<Bill>>, Map<Int, List<Bill>>> {
        val billsMap = mutableMapOf<Int, List<Bill>>()
        val budgetBillsOrOff = mutableMapOf<Int, List<Bill>>()
        for ((index, dateSpan) in dateSpanMap) {
            var start = dateSpan.first.utc()
            // An empty end stands for an open span and is replaced by a time 1000 years from now.
            var end = if (dateSpan.second.isEmpty()) {
                Calendar.getInstance().apply {
                    add(Calendar.YEAR, 1000)
                }.string()
            } else {
                dateSpan.second.utc()
            }

            // 带有公账标记的账单单独存放
            val orBills = mutableListOf<Bill>()

            val curBills = allBills.filter { bill ->
                var isAdd = bill.createDate in start..end
                if (isAdd && bill.public1.hasFlags(1)) {
                    orBills.add(bill)
                    isAdd = false
                }
                isAdd
            }

            billsMap[index] = curBills
            budgetBillsOrOff[index] = orBills
        }
        return Pair(billsMap, budgetBillsOrOff)
    }

    /**
     * 已分组
     * 预算内 直接加减
     * 预算外 使用"none-"加周期下标做标记
     */
    fun getGroupBillsIndexMap(
        allBills: List<Bill>,
        dateSpanMap: Map<Int, Pair<String, String>>,
        groupMap: Map<Int, List<BudgetBean.Group>>
    ): Map<Int, MutableMap<BudgetBean.Group, MutableList<Bill>>> {
        // For each index, maps each group of groupMap[index] to its bills; every group starts with
        // an empty list so it appears even without bills, and a missing index throws through !!.
        // Bills outside the span or excluded from the budget are skipped.
        val budgetBillsOrOff =
            mutableMapOf<Int, MutableMap<BudgetBean.Group, MutableList<Bill>>>()
        for ((index, dateSpan) in dateSpanMap) {
            val start = dateSpan.first.utc()
            val end = if (dateSpan.second.isEmpty()) {
                Calendar.getInstance().apply {
                    add(Calendar.YEAR, 1000)
                }.string()
            } else {
                dateSpan.second.utc()
            }

            val groups = groupMap[index]!!
            val curMap = mutableMapOf<BudgetBean.Group, MutableList<Bill>>()
            groups.forEach { item ->
                curMap[item] = mutableListOf()
            }

            // 获取预算内与预算外的账单并分组
            allBills.forEach { bill ->
                if (bill.createDate !in start..end) return@forEach
                // 找出分组
                if (bill.isExcludeBudget()) return@forEach
                var isBudget = false
                // A bill is added to every group whose list l contains its category id or its
                // parent category's id, so one bill can count in several groups.
                // getGroupAmountIndexMap recognizes the unmatched bills' group by the "none-"
                // prefix.
                groups.forEach { item ->
                    val parentId = StaticDataManager.getInstance().categoryMap[bill.categoryId]?.localParentId
                    if (item.l.contains(bill.categoryId)
                        || !parentId.isNullOrEmpty() && item.l.contains(parentId)) {
                        isBudget = true
                        curMap.getOrPut(item, { mutableListOf() }).add(bill)
                    }
                }

                if (!isBudget) {
                    curMap.getOrPut(BudgetBean.Group().apply {
                        n = "none-$index"
                    }, { mutableListOf() }).add(bill)
                }
            }

            budgetBillsOrOff[index] = curMap
        }

        return budgetBillsOrOff
    }

    /**
     * Lists, for each index 0..curIndex, the groups that show() accepts; a null g throws.
     */
    fun getGroupIndexMap(
        budget: BudgetBean,
        curIndex: Int
    ): Map<Int, List<BudgetBean.Group>> {
        val map = mutableMapOf<Int, List<BudgetBean.Group>>()
        val budgetGroups = budget.g!!
        for (i in 0..curIndex) {
            map[i] = budgetGroups.filter { it.show(i) }
        }

        return map
    }

    /**
     * Carries balances forward per group as well as for the whole budget, walking indices in
     * ascending order. Returns per-index Triple(total budget with carry, carry, spending) and the
     * per-index group beans.
     */
    fun getGroupAmountIndexMap(
        budget: BudgetBean,
        curIndex: Int,
        groupBills: Map<Int, MutableMap<BudgetBean.Group, MutableList<Bill>>>
    ): Pair<MutableMap<Int, Triple<Double, Double, Double>>, MutableMap<Int, MutableList<BudgetGroupBean>>> {
        val budgetOpenRecordsMap = if (budget.cycleType() == 0) {
            mutableMapOf(0 to 0)
        } else {
            BudgetDataHelper.flatOr(budget.or, curIndex)
        }

        val budgetSubOpenRecordsMap = if (budget.cycleType() == 0) {
            mutableMapOf(0 to 0)
        } else {
            BudgetDataHelper.flatOr(budget.sor, curIndex)
        }

        val budgetAmountRecordsMap = BudgetDataHelper.flatAr(budget.ar, curIndex)

        val dataManager = StaticDataManager.getInstance()

        val amountMap = mutableMapOf<Int, Triple<Double, Double, Double>>()
        val groupAmountsMap = mutableMapOf<Int, MutableList<BudgetGroupBean>>()

        // key 为 index
        val coGroupAmountMap = mutableMapOf<Int, Map<BudgetBean.Group, Double>>()
        // key 为 index
        val coAmountMap = mutableMapOf<Int, Double>()
        // key 为 index
        val coNoneBudgetMap = mutableMapOf<Int, Double>()
        groupBills.keys.sorted().forEach { index ->
            val hasCarryOver = budgetOpenRecordsMap[index] == 1
            val hasSubCarryOver = budgetSubOpenRecordsMap[index] == 1
            var sumCurIndexAmount = budgetAmountRecordsMap[index]!!
            var sumGroupAmount = 0.0
            var sumCo = 0.0
            var sumNoneBudget = 0.0
            var sumExpenseAmount = 0.0

            val indexGroupMap = groupBills[index]!!

            val indexGroupAmountMap = mutableMapOf<BudgetBean.Group, Double>()
            val groupBillCountList = mutableListOf<BudgetGroupBean>()

            val indexCoGroupMap = mutableMapOf<BudgetBean.Group, Double>()
            // The map filled while handling this index is registered under index + 1, so the next
            // iteration reads it as lastCoMap; carries are matched to groups by Group key.
            coGroupAmountMap[index + 1] = indexCoGroupMap
            // 上个周期结转到当前下标的分组结余
            val lastCoMap = coGroupAmountMap[index] ?: mutableMapOf()

            indexGroupMap.forEach { (group, groupBills) ->
                // 分组
                val groupAmount = BudgetDataHelper.flatAr(group.ar, curIndex)[index]!!
                // 从上个周期结转过来的结余
                var lastCo = (lastCoMap[group] ?: 0.0)
                sumCo += lastCo
                // The incoming carry is counted in sumCo either way but only added to the group's
                // budget when or or sor is open here.
                if (!hasCarryOver && !hasSubCarryOver) {
                    lastCo = 0.0
                }
                val budgetAmount = groupAmount.add(lastCo)
                val expenseAmount = groupBills.sumOf { bill ->
                    bill.realAmount
                }

                indexGroupAmountMap[group] = expenseAmount
                sumExpenseAmount += expenseAmount
                // The "none-" group's spending is kept for the leftover check below and adds no
                // allocated amount. Named groups pass their remainder on if it is positive with or
                // open, or negative with sor open.
                if (group.n.startsWith("none-")) {
                    sumNoneBudget = expenseAmount
                } else {
                    sumGroupAmount += groupAmount
                    val remain = budgetAmount.sub(expenseAmount)

                    if ((remain > 0 && hasCarryOver) ||
                        (remain < 0 && hasSubCarryOver)) {
                        indexCoGroupMap[group] = remain
                    }
                }

                val bean = BudgetGroupBean().apply {
                    name = group.n
                    categories = mutableListOf<Category>().apply {
                        group.l.split(",").forEach {
                            dataManager.categoryMap[it]?.let { category ->
                                add(category)
                            }
                        }
                    }
                    this.budgetAmount = budgetAmount
                    carryOverAmount = lastCo
                    this.expenseAmount = expenseAmount
                    billCount = groupBills.size
                }

                groupBillCountList.add(bean)
            }

            TLog.e(
                "getGroupAmountIndexMap",
                "-------》 周期【$index】"
            )
            TLog.e("getGroupAmountIndexMap", "sumCurIndexAmount:$sumCurIndexAmount")
            TLog.e("getGroupAmountIndexMap", "sumGroupAmount:$sumGroupAmount")

            // If the total exceeds the group allocations, the unallocated part plus its own carry,
            // minus unmatched spending, is carried separately; e.g. total 1000 with groups of 600
            // and 300 and 40 unmatched spending leaves 60. Otherwise unmatched spending is dropped
            // from total spending and the budget becomes the sum of the allocations.
            if (sumCurIndexAmount > sumGroupAmount) {
                val lastRemain = coNoneBudgetMap[index] ?: 0.0
                val remain = (sumCurIndexAmount - sumGroupAmount + lastRemain)
                    .sub(sumNoneBudget)

                if ((remain > 0 && hasCarryOver)
                    || (remain < 0 && hasSubCarryOver)) {
                    coNoneBudgetMap[index + 1] = remain
                }

                sumCo += coNoneBudgetMap[index] ?: 0.0
            } else {
                sumExpenseAmount -= sumNoneBudget
                sumCurIndexAmount = sumGroupAmount
            }

            TLog.e("getGroupAmountIndexMap", "sumCo:$sumCo")

            // With both flags closed the cycle gets no carry, so sumAmount is just this cycle's
            // budget.
            if (!hasCarryOver && !hasSubCarryOver) {
                sumCo = 0.0
            }

            val sumAmount = sumCurIndexAmount.add(sumCo)
            val remain = sumAmount.sub(sumExpenseAmount)

            if ((remain > 0 && hasCarryOver)
                || (remain < 0 && hasSubCarryOver)) {
                coAmountMap[index + 1] = remain
            }

            val result = Triple(sumAmount, sumCo, sumExpenseAmount)
            amountMap[index] = result
            groupAmountsMap[index] = groupBillCountList
        }

        return Pair(amountMap, groupAmountsMap)
    }

}

/**
 * A group is visible from index si onward and hidden from di on when di is at least 1; e.g. si 2
 * and di 5 show it at 2, 3 and 4. A di of 0 or below never hides it.
 */
fun BudgetBean.Group.show(index: Int): Boolean {
    return di !in 1..index
            && si <= index
}

/**
 * The cycle type is stored in c.t: 0 is a fixed span, and 1 to 4 are the monthly, yearly, daily
 * and weekly cycles handled above.
 */
fun BudgetBean.cycleType(): Int {
    return c.t
}
