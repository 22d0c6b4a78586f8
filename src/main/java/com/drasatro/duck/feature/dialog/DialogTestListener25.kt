/*
 * Wraps the received block in a text provider and hands it to toast.
 */
package com.drasatro.duck.feature.dialog

import com.drasatro.duck.util.toast

val DialogTestListener25: (() -> Unit) -> Unit = {
    toast(DialogTestListener25Text(it))
}
