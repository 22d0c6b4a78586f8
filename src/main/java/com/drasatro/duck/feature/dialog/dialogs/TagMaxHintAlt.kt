/*
 * Returns the bill_tag_max_hint string resource text, fetched through string on each call.
 */
package com.drasatro.duck.feature.dialog.dialogs

import com.drasatro.duck.R
import com.drasatro.duck.util.string

internal object TagMaxHintAlt : () -> String {
    override fun invoke() = string(R.string.bill_tag_max_hint)
}
