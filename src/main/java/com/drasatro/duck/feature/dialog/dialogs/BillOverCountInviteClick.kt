/*
 * Click handler that logs two analytics events, the second tagged with a bill source label, then
 * opens the invite screen from the stored context.
 */
package com.drasatro.duck.feature.dialog.dialogs

import android.content.Context
import android.view.View
import com.drasatro.duck.feature.user.invite.InviteActivity
import com.drasatro.duck.util.UMUtils

internal class BillOverCountInviteClick(private val context: Context) : (View) -> Unit {
    override fun invoke(it: View) {
        UMUtils.onEvent("pop_bill_invite")
        UMUtils.onEvent("share_visit", "账单")
        InviteActivity.start(context)
    }
}
