/*
 * Supplies a fixed Chinese text that is toasted when the sign-in info request fails.
 */
package com.drasatro.duck.feature.dialog.dialogs

internal object BillOverCountNetworkErrorMessage : () -> String {
    override fun invoke(): String {
        return "网络错误，请检查网络"
    }
}
