package com.drasatro.duck.feature.bill.edit

/**
 * Returns the text given at construction on every call.
 */
internal class SavedTextProvider(private val text: String) : () -> String {
    override fun invoke(): String = text
}
