/*
 * A stateless singleton that returns a capital account's name as a CharSequence.
 */
package com.drasatro.duck.feature.calendar

import com.drasatro.duck.data.model.CapitalAccount

internal object CapitalAccountNames : (CapitalAccount) -> CharSequence {
    override fun invoke(it: CapitalAccount) = it.name
}
