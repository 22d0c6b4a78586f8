/*
 * Wraps etRemark so that calling it asks QMUIKeyboardHelper to show the soft keyboard for that
 * field.
 */
package com.drasatro.duck.feature.dialog.dialogs

import android.widget.EditText
import com.drasatro.duck.util.QMUIKeyboardHelper

internal class ShowRemarkKeyboard(private val etRemark: EditText) : () -> Unit {
    override fun invoke() {
        QMUIKeyboardHelper.showKeyboard(etRemark, true)
    }

}
