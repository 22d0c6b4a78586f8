package com.drasatro.duck.feature.bill.edit

/**
 * Returns the text it was built with every time it is called.
 */
class SavedTextProvider(
    private val value: String
) : () -> String {
    override fun invoke(): String = value
}
