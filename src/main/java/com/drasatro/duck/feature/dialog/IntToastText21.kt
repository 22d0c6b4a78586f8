/*
 * Returns the captured integer as a decimal string, so 0 becomes "0".
 */
package com.drasatro.duck.feature.dialog

internal class IntToastText21(private val value: Int) : () -> String {
    override fun invoke(): String {
        return value.toString()
    }
}
