/*
 * Supplies the account's name on demand, or an empty string when the account is null.
 */
package com.drasatro.duck.feature.dialog

import com.drasatro.duck.data.model.CapitalAccount

internal class AccountNameText(private val account: CapitalAccount?) : () -> String {
    override fun invoke(): String {
        return account?.name ?: ""
    }
}
