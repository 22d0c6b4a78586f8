/*
 * Callback object toasting a year and a string array on separate labelled lines, with
 * contentToString listing the array's elements.
 */
package com.drasatro.duck.feature.dialog

import com.drasatro.duck.util.toast

object YearDateSpanListener : (Int, Array<String>) -> Unit {
    override fun invoke(year: Int, dateSpan: Array<String>) {
        toast { "year:$year\ndateSpan:${dateSpan.contentToString()}" }
    }
}
