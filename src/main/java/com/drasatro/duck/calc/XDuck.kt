/*
 * Holds a bill list plus optional XBasic and XChart results, and hands both results to the
 * listener when start runs. A config overload must set bills before start, since reading the
 * lateinit list earlier throws.
 */
package com.drasatro.duck.calc

import com.drasatro.duck.data.model.Bill
import com.drasatro.duck.manager.StaticDataManager

class XDuck {
    var basic: XBasic? = null
    var chart: XChart? = null

    var dataManager: StaticDataManager = StaticDataManager.getInstance()
    var listener: ((XBasic?, XChart?) -> Unit)? = null
    lateinit var bills: List<Bill>

    fun listener(listener: (XBasic?, XChart?) -> Unit): XDuck {
        this.listener = listener
        return this
    }

    fun config(bills: List<Bill>) {
        this.bills = bills
    }

    fun config(predicate: (Bill) -> Boolean) {
        // Keeps only the StaticDataManager bills that the predicate accepts.
        bills = dataManager.bills.filter(predicate)
    }

    fun basic(block: XBasic.() -> Unit): XDuck {
        val basic = XBasic(this)
        block(basic)
        this.basic = basic
        return this
    }

    fun chart(block: XChart.() -> Unit): XDuck {
        val chart = XChart()
        block(chart)
        this.chart = chart
        return this
    }

    fun start() {
        bills.forEach {

        }
        listener?.invoke(basic, chart)
    }
}
