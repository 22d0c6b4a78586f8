package com.drasatro.duck.feature.dialog.dialogs

import com.drasatro.duck.util.toast

/**
 * Shown when the refund is confirmed before an account is chosen.
 */
internal object NoChoiceToast {
    fun toast() {
        toast(SelectRefundAccountText)
    }
}
