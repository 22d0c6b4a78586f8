/*
 * Hands toast a StringArrayToastText for the received array, which may be null.
 */
package com.drasatro.duck.feature.dialog

import com.drasatro.duck.util.toast

private object StringArrayToastListener : (Array<String>?) -> Unit {
    override fun invoke(array: Array<String>?) {
        toast(StringArrayToastText(array))
    }
}
