/*
 * Forwards the received String, wrapped as text, to the toast helper.
 */
package com.drasatro.duck.feature.dialog

import com.drasatro.duck.util.toast

val DialogTestListener32: (text: String) -> Unit = {
    toast(DialogTestListener32Text(it))
}
