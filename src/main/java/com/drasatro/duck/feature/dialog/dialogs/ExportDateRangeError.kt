/*
 * Supplies the fixed message text for an invalid export date range.
 */
package com.drasatro.duck.feature.dialog.dialogs

internal object ExportDateRangeError : () -> String {

    override fun invoke(): String {
        return "结束日期需要大于起始日期"
    }

}
