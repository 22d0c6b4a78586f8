package com.drasatro.duck.feature.dialog.dialogs

import android.view.View
import com.drasatro.duck.dialog.TDialog

/**
 * 关闭Dialog
 */
internal fun dismissClickAction(dialog: TDialog) = { _: View ->
    dialog.dismiss()
}
