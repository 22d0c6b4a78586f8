/*
 * Supplies the fixed message that ConfirmClickHandler toasts for amounts above 99999.0.
 */
package com.drasatro.duck.feature.dialog.dialogs

internal object AmountTooLargeToastMessage : () -> String {
    override fun invoke() = "金额太大了"
}
