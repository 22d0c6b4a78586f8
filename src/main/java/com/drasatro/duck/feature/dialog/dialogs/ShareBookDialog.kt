/*
 * Presents two bottom-sheet dialogs for a shared book, each attached to the host activity's window
 * with slide animations and a navigation bar in the skin's card color. The invite dialog has two
 * tabs. Clicking either tab calls switchTab, which re-anchors an indicator view under the chosen
 * tab, swaps which content view is shown and starts a transition on the root layout. The member
 * dialog repeats the same window setup with its own layout.
 */
package com.drasatro.duck.feature.dialog.dialogs

import android.app.Activity
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.transition.TransitionManager
import com.drasatro.duck.R
import com.drasatro.duck.dialog.TDialog
import com.drasatro.duck.feature.sharebook.ShareBookMemberRVAdapter
import com.drasatro.duck.feature.skin.SkinManager
import com.drasatro.duck.util.KeyboardUtils
import com.drasatro.duck.util.gone
import com.drasatro.duck.widget.keyboard.CalcKeyboard

object ShareBookDialog {

    fun showInviteDialog(context: Context) {
        val tDialog = TDialog(context)
        // Attach the dialog to the host activity's window as a bottom sheet
        (tDialog.context as? Activity)?.let { activity ->
            tDialog.init = true
            // This block runs only when the context is an Activity; otherwise none of the
            // bottom-sheet setup is applied.
            KeyboardUtils.hideSoftInput(activity)
            tDialog.window = activity.window
            tDialog.decorView = activity.window.decorView
            tDialog.decorRootView = tDialog.decorView.rootView as ViewGroup
            tDialog.rootView = ConstraintLayout(tDialog.context)
            tDialog.rootView.isClickable = true
            tDialog.navigationSpace = View(tDialog.context)
            tDialog.navigationSpace.id = android.R.id.empty
            tDialog.gravity = Gravity.BOTTOM
            tDialog.inAnim = R.anim.slide_enter
            tDialog.outAnim = R.anim.slide_exit
            // The navigation bar color follows the current skin's card background.
            tDialog.navBarColor = SkinManager.bgCard()
            // Night mode raises the dim to 0.6 only while it is still 0.4, leaving any other value
            // as it is.
            if (SkinManager.isNightMode() && tDialog.background.dimAmount == 0.4f) {
                tDialog.background.dimAmount = 0.6f
            }
            if (tDialog.useCalcKeyboard) {
                tDialog.calcKeyboard = CalcKeyboard(tDialog.context)
            }
        }
        tDialog.covert(R.layout.dialog_share_book_invite) {
            val tvInfo = getView<TextView>(R.id.tv_tab_info)
            val tvPeople = getView<TextView>(R.id.tv_tab_people)
            val vIndicator = getView<View>(R.id.v_indicator)
            val clRoot = getView<ConstraintLayout>(R.id.cl_root)
            val clPeople = getView<View>(R.id.cl_people)
            val llInfo = getView<View>(R.id.ll_info)

            // Both tabs pass the same four views; only the flag differs, true for the info tab and
            // false for the people tab.
            tvInfo.setOnClickListener {
                switchTab(vIndicator, clPeople, llInfo, clRoot, true)
            }

            tvPeople.setOnClickListener {
                switchTab(vIndicator, clPeople, llInfo, clRoot, false)
            }
        }.show()
    }

    /**
     * Uses the same window setup as the invite dialog; only the inflated layout and the covert
     * block differ.
     */
    fun showMemberDialog(context: Context) {
        val tDialog = TDialog(context)
        // Attach the dialog to the host activity's window as a bottom sheet
        (tDialog.context as? Activity)?.let { activity ->
            tDialog.init = true
            KeyboardUtils.hideSoftInput(activity)
            tDialog.window = activity.window
            tDialog.decorView = activity.window.decorView
            tDialog.decorRootView = tDialog.decorView.rootView as ViewGroup
            tDialog.rootView = ConstraintLayout(tDialog.context)
            tDialog.rootView.isClickable = true
            tDialog.navigationSpace = View(tDialog.context)
            tDialog.navigationSpace.id = android.R.id.empty
            tDialog.gravity = Gravity.BOTTOM
            tDialog.inAnim = R.anim.slide_enter
            tDialog.outAnim = R.anim.slide_exit
            tDialog.navBarColor = SkinManager.bgCard()
            if (SkinManager.isNightMode() && tDialog.background.dimAmount == 0.4f) {
                tDialog.background.dimAmount = 0.6f
            }
            if (tDialog.useCalcKeyboard) {
                tDialog.calcKeyboard = CalcKeyboard(tDialog.context)
            }
        }
        tDialog.covert(R.layout.dialog_share_book_member) {
            ShareBookMemberRVAdapter()
        }.show()
    }

    /**
     * Each branch sets one horizontal constraint on the indicator and clears the opposite one with
     * UNSET. If the old anchor stayed set, the indicator would stay tied to both tabs at once.
     */
    private fun switchTab(vIndicator: View, clPeople: View, llInfo: View, clRoot: ConstraintLayout, isInfo: Boolean) {
        val layoutParams = vIndicator.layoutParams as ConstraintLayout.LayoutParams
        if (isInfo) {
            layoutParams.rightToRight = R.id.tv_tab_info
            layoutParams.leftToLeft = ConstraintLayout.LayoutParams.UNSET
        } else {
            layoutParams.leftToLeft = R.id.tv_tab_people
            layoutParams.rightToRight = ConstraintLayout.LayoutParams.UNSET
        }
        // Assigning the params back makes the view request a new layout with the changed
        // constraints.
        vIndicator.layoutParams = layoutParams

        if (isInfo) {
            // The two gone calls always take opposite flags, so the people and info views never
            // end up in the same state.
            clPeople.gone(true)
            llInfo.gone(false)
        } else {
            clPeople.gone(false)
            llInfo.gone(true)
        }

        // The transition is scoped to clRoot, so only changes inside that layout are animated.
        TransitionManager.beginDelayedTransition(clRoot)
    }

}
