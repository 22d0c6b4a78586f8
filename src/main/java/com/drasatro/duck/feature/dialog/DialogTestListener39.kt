/*
 * Two-argument callback that ignores its text and TDialog and always returns false.
 */
package com.drasatro.duck.feature.dialog

import com.drasatro.duck.dialog.TDialog

val DialogTestListener39: (text: String, dialog: TDialog) -> Boolean = { str, dialog ->
    false
}
