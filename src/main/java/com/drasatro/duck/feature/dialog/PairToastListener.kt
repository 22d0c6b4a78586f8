/*
 * Callback object that toasts any String and string-list pair using Pair's default toString.
 */
package com.drasatro.duck.feature.dialog

import com.drasatro.duck.util.toast

object PairToastListener : (Pair<String, List<String>>) -> Unit {
    override fun invoke(it: Pair<String, List<String>>) {
        toast { it.toString() }
    }
}
