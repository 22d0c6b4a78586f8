/*
 * Passes toast a StringToastText16 that wraps the received text unchanged.
 */
package com.drasatro.duck.feature.dialog

import com.drasatro.duck.util.toast

private object StringToastListener16 : (String) -> Unit {
    override fun invoke(text: String) {
        toast(StringToastText16(text))
    }
}
