/*
 * Passes toast an IntToastText23 that wraps the received integer.
 */
package com.drasatro.duck.feature.dialog

import com.drasatro.duck.util.toast

private object IntToastListener23 : (Int) -> Unit {
    override fun invoke(value: Int) {
        toast(IntToastText23(value))
    }
}
