/*
 * Mutable chart settings: date and item indexes, start day, date span strings, four flags
 * defaulting true and pie type.
 */
package com.drasatro.duck.util.ext

data class ChartConfig(
        var dateIndex: Int,
        var index: Int,
        var startDay: Int,
        var dateSpan: Array<String>,
        var hasFee: Boolean = true,
        var hasDiscount: Boolean = true,
        var hasDivi: Boolean = true,
        var hasRefund: Boolean = true,
        var pieType: Int = 0
)
