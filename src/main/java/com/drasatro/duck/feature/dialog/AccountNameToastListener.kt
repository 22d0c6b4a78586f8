/*
 * Receives a possibly null account and hands toast an AccountNameText that reads its name when
 * invoked.
 */
package com.drasatro.duck.feature.dialog

import com.drasatro.duck.data.model.CapitalAccount
import com.drasatro.duck.util.toast

private object AccountNameToastListener : (CapitalAccount?) -> Unit {
    override fun invoke(account: CapitalAccount?) {
        toast(AccountNameText(account))
    }
}
