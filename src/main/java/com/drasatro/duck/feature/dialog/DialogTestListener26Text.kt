/*
 * Text provider rendering a nullable Boolean as "true", "false" or "null".
 */
package com.drasatro.duck.feature.dialog

class DialogTestListener26Text(private val value: Boolean?) : () -> String {
    override fun invoke(): String {
        return value.toString()
    }
}
