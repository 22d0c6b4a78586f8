/*
 * Forwards the received Int, wrapped as text, to the toast helper.
 */
package com.drasatro.duck.feature.dialog

import com.drasatro.duck.util.toast

val DialogTestListener38: (t: Int) -> Unit = {
    toast(DialogTestListener38Text(it))
}
