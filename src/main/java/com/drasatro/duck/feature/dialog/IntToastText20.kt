/*
 * Returns the captured integer as a decimal string, so 42 becomes "42".
 */
package com.drasatro.duck.feature.dialog

internal class IntToastText20(private val value: Int) : () -> String {
    override fun invoke(): String {
        return value.toString()
    }
}
