/*
 * When invoked, fills the debug_count_down string resource with the count, converted to text.
 */
package com.drasatro.duck.feature.about

import com.drasatro.duck.R
import com.drasatro.duck.util.string

internal class DebugCountDownMessage(private val count: Int) : () -> String {
    override fun invoke(): String {
        return String.format(R.string.debug_count_down.string(), count.toString())
    }
}
