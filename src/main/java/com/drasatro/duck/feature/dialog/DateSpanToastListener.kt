/*
 * Builds a DateSpanToastText from the received date span array and passes it to toast.
 */
package com.drasatro.duck.feature.dialog

import com.drasatro.duck.util.toast

private object DateSpanToastListener : (Int, Array<String>) -> Unit {
    override fun invoke(
        index: Int,
        dateSpan: Array<String>
    ) {
        toast(DateSpanToastText(dateSpan))
    }
}
