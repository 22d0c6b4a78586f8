/*
 * Returns the captured text unchanged each time it is invoked.
 */
package com.drasatro.duck.feature.dialog

internal class StringToastText12(private val text: String) : () -> String {
    override fun invoke(): String {
        return text
    }
}
