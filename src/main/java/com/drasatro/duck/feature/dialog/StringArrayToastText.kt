/*
 * Renders the array via contentToString, or a fixed label when the array is null.
 */
package com.drasatro.duck.feature.dialog

internal class StringArrayToastText(private val array: Array<String>?) : () -> String {
    override fun invoke(): String {
        return array?.contentToString() ?: "所有时间"
    }
}
