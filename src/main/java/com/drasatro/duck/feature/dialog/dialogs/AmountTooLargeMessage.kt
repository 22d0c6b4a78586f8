/*
 * Supplies the fixed message that AmountOkHandler toasts for amounts above 99999.0.
 */
package com.drasatro.duck.feature.dialog.dialogs

object AmountTooLargeMessage : () -> String {
    override fun invoke() = "金额太大了"
}
