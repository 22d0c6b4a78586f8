package com.drasatro.duck.feature.dialog.dialogs

import android.content.Context
import android.widget.TextView

import com.drasatro.duck.R
import com.drasatro.duck.common.UserHelper
import com.drasatro.duck.dialog.TDialog
import com.drasatro.duck.dialog.TDialogViewHolder
import com.drasatro.duck.manager.StaticDataManager
import com.drasatro.duck.util.UMUtils
import com.drasatro.duck.widget.LineProgress2

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.CoroutineScope

/**
 * Binds the check-in dialog. It loads sign-in info as soon as the dialog is bound; the check-in
 * button signs in, the invite row hands a refresh to callback, and the close button dismisses.
 */
internal class CheckInBinder(
    private val callback: (success: () -> Unit) -> Unit,
    private val scope: CoroutineScope,
    private val loadingListener: (Boolean) -> Unit,
    private val context: Context,
    private val from: String
) : (TDialogViewHolder, TDialog) -> Unit {
    override fun invoke(holder: TDialogViewHolder, dialog: TDialog) {
        val tvCheckIn = holder.getView<TextView>(R.id.tv_check_in)
        val tvCheckInBottom = holder.getView<TextView>(R.id.tv_check_in_bottom)
        val lineProgress = holder.getView<LineProgress2>(R.id.line_progress)
        val dataManager = StaticDataManager.getInstance()
        // Shared with the click action, which refuses to sign in once the limit is unlimited.
        val billLimitCount = Ref.IntRef()
        billLimitCount.element = UserHelper.getInstance().user.billLimitCount

        UMUtils.onEvent("pop_check_in", from)
        val refresh = CheckInRefreshAction(
            scope, loadingListener, billLimitCount, holder,
            tvCheckInBottom, tvCheckIn, dataManager, lineProgress, dialog
        )
        refresh()

        holder.setOnClickListener(R.id.tv_check_in) {
            CheckInClickAction(
                billLimitCount, scope, loadingListener, context, holder,
                tvCheckInBottom, tvCheckIn, dataManager, lineProgress, dialog
            )()
        }
        // The caller runs its own flow (e.g. an invite) and calls back to reload the dialog.
        holder.setOnClickListener(R.id.tvToInvite) {
            callback(refresh)
        }
        holder.setOnClickListener(R.id.iv_close) {
            dialog.dismiss()
        }
    }
}
