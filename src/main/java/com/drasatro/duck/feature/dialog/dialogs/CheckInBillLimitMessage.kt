/*
 * Supplies a fixed Chinese text that is toasted when check-in is refused at the bill cap.
 */
package com.drasatro.duck.feature.dialog.dialogs

internal object CheckInBillLimitMessage : () -> String {
    override fun invoke(): String {
        return "签到失败，账单数量已达上限"
    }
}
