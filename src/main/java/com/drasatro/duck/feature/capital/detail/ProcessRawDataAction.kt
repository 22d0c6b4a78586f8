/*
 * Prepares the capital detail data on the activity. It sets phase mode on the adapter and marker
 * and picks startDay. It then loads the capital's records into the shared rawData and groups them
 * by the start of their period. Finally it posts TYPE_DISPATCH_CAPITAL_RAW_DATA so that other code
 * can use them.
 */
package com.drasatro.duck.feature.capital.detail

import com.drasatro.duck.event.Event
import com.drasatro.duck.util.DuckCalcHelper
import com.drasatro.duck.util.DuckDateHelper
import com.drasatro.duck.util.local
import com.drasatro.duck.util.ext.parseCredit
import com.drasatro.duck.util.ext.post

internal class ProcessRawDataAction(private val activity: CapitalDetailActivity) : Function0<Unit> {
    override fun invoke() = with(activity) {
        adapter.isPhase = isPhase
        marker.setType(if (isPhase) 2 else 1)
        val credit = capital.parseCredit()
        val billingDay = credit?.billingDay
        // In phase mode, a capital with a billing day takes startDay from that day and isIssue.
        // Otherwise fromTotal gives 1, and every other case uses the data manager's startDay.
        // billingDay must be numeric for toInt.
        startDay = if (!billingDay.isNullOrEmpty() && isPhase) {
            isIssue = "1" == credit?.isIssue
            DuckCalcHelper.getBillDay(billingDay.toInt(), isIssue)
        } else {
            if (fromTotal) {
                1
            } else {
                dataManager.startDay
            }
        }
        CapitalDetailActivity.rawData =
            DuckCalcHelper.getRealTimeRecords(capital.localId)
        //区分账单分割的时间节点
        CapitalDetailActivity.groupMonthRawData = CapitalDetailActivity.rawData.groupBy {
            // The key is the period's start string, which is the same key ReloadLineChartTable
            // looks up with monthSpan[0].
            val dateSpan = DuckDateHelper.getMonthLimit(it.createDate.local(), startDay)
            dateSpan[0]
        }.toMutableMap()
        post(Event(Event.TYPE_DISPATCH_CAPITAL_RAW_DATA))
    }
}
