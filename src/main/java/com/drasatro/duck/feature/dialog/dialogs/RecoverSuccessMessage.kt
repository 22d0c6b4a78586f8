/*
 * Singleton supplier returning the fixed book-recovered message text.
 */
package com.drasatro.duck.feature.dialog.dialogs

internal object RecoverSuccessMessage : () -> String {
    override fun invoke(): String {
        return "账本已恢复"
    }
}
