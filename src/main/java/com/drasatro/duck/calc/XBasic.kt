package com.drasatro.duck.calc

import com.drasatro.duck.data.model.Bill
import com.drasatro.duck.util.add

class XBasic(val xDuck: XDuck) {
    var incomeSize = 0
    var incomeAmount = 0.0

    var expenseSize = 0
    var expenseAmount = 0.0

    var transferSize = 0
    var transferAmount = 0.0

    var refundSize = 0
    var refundAmount = 0.0

    /**
     * Attribute 1 counts an expense and adds its amount. Attribute 2 counts an income and adds its
     * amount. Other values are ignored.
     */
    fun calc(bill: Bill) {
        when (bill.attribute) {
            1 -> { expenseSize++; expenseAmount = expenseAmount.add(bill.amount) }
            2 -> { incomeSize++; incomeAmount = incomeAmount.add(bill.amount) }
        }
    }
}
