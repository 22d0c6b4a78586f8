/*
 * Callback toasting year, month and a string array on labelled lines, listing the array's
 * elements.
 */
package com.drasatro.duck.feature.dialog

import com.drasatro.duck.util.toast

object YearMonthDateSpanListener : (Int, Int, Array<String>) -> Unit {
    override fun invoke(year: Int, month: Int, dateSpan: Array<String>) {
        toast { "year:$year\nmonth:$month\ndateSpan:${dateSpan.contentToString()}" }
    }
}
