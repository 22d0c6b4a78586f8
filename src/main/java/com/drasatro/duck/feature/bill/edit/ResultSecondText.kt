/*
 * Wraps a Boolean and String pair and returns only its String part, ignoring the Boolean.
 */
package com.drasatro.duck.feature.bill.edit

class ResultSecondText(
    private val result: Pair<Boolean, String>
) : () -> String {
    override fun invoke(): String = result.second
}
