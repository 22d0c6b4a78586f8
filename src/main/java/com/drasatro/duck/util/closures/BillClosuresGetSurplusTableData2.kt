/*
 * Builds surplus table rows from the income map. Each income key becomes a date range, the income
 * amount and the expense amount for the same key, with 0 when that key is absent. Rows are
 * appended to the shared result list, which is sorted by range start descending and then returned
 * as the same list.
 */
package com.drasatro.duck.util.closures

import com.drasatro.duck.util.DuckDateHelper
import com.drasatro.duck.util.daySpan
import com.drasatro.duck.util.ext.ChartConfig
import com.drasatro.duck.util.getMonth
import com.drasatro.duck.util.getYear
import java.util.HashMap
import kotlin.jvm.internal.Ref

internal class BillClosuresGetSurplusTableData2(
    private val mapIncome: Ref.ObjectRef<HashMap<String, Double>>,
    private val result: Ref.ObjectRef<MutableList<Triple<Pair<String, String>, Double, Double>>>,
    private val config: ChartConfig,
    private val mapExpense: Ref.ObjectRef<HashMap<String, Double>>,
) : Function0<List<Triple<Pair<String, String>, Double, Double>>> {

    override operator fun invoke(): List<Triple<Pair<String, String>, Double, Double>> {
        // Only income keys produce rows, so a key present only in mapExpense never appears in the
        // table.
        mapIncome.element.forEach {
            val date = it.key
            // When dateIndex is 0, the key is a day expanded by daySpan; otherwise, the key's year
            // and month plus config.startDay give the period bounds from getMonthLimit.
            val first: Pair<String, String> =
                if (config.dateIndex == 0) {
                    daySpan(date)
                } else {
                    val dayNode = DuckDateHelper.getMonthLimit(date.getYear(), date.getMonth(), config.startDay)
                    dayNode[0] to dayNode[1]
                }

            val amount = it.value
            val surplusAmount = mapExpense.element[date] ?: 0.0
            result.element.add(Triple(first, amount, surplusAmount))
        }
        // Range starts are compared as strings, so the order is textual.
        result.element.sortByDescending { it.first.first }
        return result.element
    }
}
