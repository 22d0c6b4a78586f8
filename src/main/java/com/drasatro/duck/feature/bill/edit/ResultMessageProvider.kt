package com.drasatro.duck.feature.bill.edit

/**
 * Returns the string half of the Boolean-String pair it was given; the Boolean is ignored.
 */
internal class ResultMessageProvider(private val result: Pair<Boolean, String>) : () -> String {
    override fun invoke(): String = result.second
}
