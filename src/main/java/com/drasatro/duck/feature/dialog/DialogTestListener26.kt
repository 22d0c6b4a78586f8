/*
 * Passes the nullable Boolean, wrapped as text, to the toast helper.
 */
package com.drasatro.duck.feature.dialog

import com.drasatro.duck.util.toast

val DialogTestListener26: (Boolean?) -> Unit = {
    toast(DialogTestListener26Text(it))
}
