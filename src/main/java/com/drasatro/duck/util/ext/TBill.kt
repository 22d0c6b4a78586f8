/*
 * Holds a bill with a debt flag and optional linked fee, divI, divE and discount bills.
 */
package com.drasatro.duck.util.ext

import com.drasatro.duck.data.model.Bill

data class TBill(
    val bill: Bill,
    var isDebtBill: Boolean = false,
    var feeBill: Bill? = null,
    var divIBill: Bill? = null,
    var divEBill: Bill? = null,
    var discountIBill:Bill? = null,
    var discountEBill:Bill? = null
)
