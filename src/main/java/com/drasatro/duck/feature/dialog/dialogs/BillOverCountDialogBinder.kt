/*
 * Binds the over-limit bill dialog: on bind it logs a pop event, loads sign-in info over HTTP in
 * the given scope, fills the text views and wires each button to its click handler. The
 * companion's requestInfo owns the load cycle: it switches the loading callback on and off, and it
 * shows the failure panel when no response comes back. loadData runs only when a response arrives.
 */
package com.drasatro.duck.feature.dialog.dialogs

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.drasatro.duck.R
import com.drasatro.duck.data.model.SignInInfo
import com.drasatro.duck.dialog.TDialog
import com.drasatro.duck.dialog.TDialogViewHolder
import com.drasatro.duck.manager.HttpUser
import com.drasatro.duck.util.UMUtils
import com.drasatro.duck.util.toast

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Because it is a (TDialogViewHolder, TDialog) -> Unit, an instance can be handed straight to a
 * dialog as its bind callback.
 */
internal class BillOverCountDialogBinder(
    private val scope: CoroutineScope,
    private val loadingListener: (Boolean) -> Unit,
    private val context: Context
) :
    (TDialogViewHolder, TDialog) -> Unit {
    override fun invoke(viewHolder: TDialogViewHolder, dialog: TDialog) {
        val checkInTv = viewHolder.getView(R.id.tv_check_in) as TextView
        val loadFailedLL = viewHolder.getView(R.id.ll_nonetwork) as LinearLayout
        val checkInTopTv = viewHolder.getView(R.id.view_check_in) as View

        UMUtils.onEvent("pop_bill")
        // Loads once on bind. The failure panel below re-runs the identical request on tap, so
        // retrying needs no extra state.
        requestInfo(scope, loadingListener, loadFailedLL, viewHolder, checkInTv, checkInTopTv)

        loadFailedLL.setOnClickListener {
            requestInfo(scope, loadingListener, loadFailedLL, viewHolder, checkInTv, checkInTopTv)
        }
        viewHolder.setOnClickListener(
            intArrayOf(R.id.tvProBuy),
            BillOverCountVipClick(context)
        )
        viewHolder.setOnClickListener(
            intArrayOf(R.id.btn_ok),
            BillOverCountDismissClick(dialog)
        )
        viewHolder.setOnClickListener(
            intArrayOf(R.id.tvProBuy1),
            BillOverCountLetterClick(context)
        )
        viewHolder.setOnClickListener(
            intArrayOf(R.id.tv_check_in),
            BillOverCountCheckInClick(
                scope,
                loadingListener,
                checkInTv,
                context,
                loadFailedLL,
                viewHolder,
                checkInTopTv
            )
        )
        viewHolder.setOnClickListener(
            intArrayOf(R.id.tvToInvite),
            BillOverCountInviteClick(context)
        )

    }

    companion object {
    private fun loadData(
        loadFailedLL: LinearLayout,
        viewHolder: TDialogViewHolder,
        loadingListener: (Boolean) -> Unit,
        checkInTv: TextView,
        checkInTopTv: View,
        info: SignInInfo
    ) {
        loadFailedLL.visibility = View.GONE

        // Each '#' in the server tips becomes a line break, so "a#b" shows on two lines.
        viewHolder.setText(
            R.id.tvCount,
            info.signInTip.replace("#", "\n")
        )
        viewHolder.setText(
            R.id.tv_anchor4,
            "${info.inviteRewardTip.replace("#", "\n")}"
        )
        // The streak text is hidden when seriesCount is zero and shown otherwise; a seriesCount of
        // 3 puts 3 into the text.
        viewHolder.setGone(R.id.tv_continue_days, info.seriesCount == 0)
        viewHolder.setText(R.id.tv_continue_days, "已连签${info.seriesCount}天")

        loadingListener(false)

        // INVISIBLE rather than GONE keeps the button's space in the layout once the user has
        // already signed in (isSignIn() returns 1).
        if (info.isSignIn() == 1) {
            checkInTv.visibility = View.INVISIBLE
        }

        (checkInTopTv.layoutParams as ConstraintLayout.LayoutParams).dimensionRatio =
            if (info.signInTip.contains("#")) "h,296:84"
            else "h,296:68"
    }


    internal fun requestInfo(
        scope: CoroutineScope,
        loadingListener: (Boolean) -> Unit,
        loadFailedLL: LinearLayout,
        viewHolder: TDialogViewHolder,
        checkInTv: TextView,
        checkInTopTv: View
    ) {
        scope.launch {
            loadingListener(true)
            // loadData returns Unit, so the fallback branch runs only when signInInfo() returns
            // null.
            HttpUser.signInInfo()?.let {
                loadData(
                    loadFailedLL,
                    viewHolder,
                    loadingListener,
                    checkInTv,
                    checkInTopTv,
                    it.result
                )
            } ?: let {
                toast(BillOverCountNetworkErrorMessage)
                loadingListener(false)
                loadFailedLL.visibility = View.VISIBLE
            }
            loadingListener(false)
        }
    }
    }
}
