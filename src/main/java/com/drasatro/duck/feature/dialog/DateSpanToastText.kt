/*
 * Renders the array with contentToString, so elements a and b give "[a, b]".
 */
package com.drasatro.duck.feature.dialog

internal class DateSpanToastText(private val dateSpan: Array<String>) : () -> String {
    override fun invoke(): String {
        return dateSpan.contentToString()
    }
}
