/*
 * Forwards the received Int, wrapped as text, to the toast helper.
 */
package com.drasatro.duck.feature.dialog

import com.drasatro.duck.util.toast

val DialogTestListener33: (number: Int) -> Unit = {
    toast(DialogTestListener33Text(it))
}
