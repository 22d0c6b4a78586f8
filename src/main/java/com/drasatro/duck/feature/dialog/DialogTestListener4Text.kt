/*
 * Text provider returning the non-null TBook's name with no fallback applied.
 */
package com.drasatro.duck.feature.dialog

import com.drasatro.duck.data.model.TBook

class DialogTestListener4Text(private val book: TBook) : () -> String {
    override fun invoke(): String {
        return book.name
    }
}
