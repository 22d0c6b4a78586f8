/*
 * Builds and shows four bottom-anchored dialogs on top of TDialog. Each method first configures
 * the dialog by hand when its context is an Activity: it hides the soft keyboard, attaches the
 * activity window and decor views, creates a clickable ConstraintLayout root and a navigation
 * spacer, and sets gravity, animations and the night-mode dim. It then inflates a layout through
 * covert, wires click handlers on the holder, and calls show. Choices go back to the caller either
 * through listener callbacks (cycle, start month, report) or by starting the budget editor or the
 * VIP intro screen directly (budget type).
 */
package com.drasatro.duck.feature.dialog.dialogs

import android.app.Activity
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.drasatro.duck.R
import com.drasatro.duck.dialog.TDialog
import com.drasatro.duck.dialog.TDialogViewHolder
import com.drasatro.duck.feature.budget2.BudgetEditActivity2
import com.drasatro.duck.feature.dialog.GridStartDayRVAdapter
import com.drasatro.duck.feature.skin.SkinManager
import com.drasatro.duck.feature.user.vip.VIPIntroSingleActivity
import com.drasatro.duck.helper.BudgetDataHelper
import com.drasatro.duck.helper.VIPHelper
import com.drasatro.duck.manager.StaticDataManager
import com.drasatro.duck.util.KeyboardUtils
import com.drasatro.duck.util.UMUtils
import com.drasatro.duck.widget.keyboard.CalcKeyboard

object BudgetDialog {

    /**
     * Offers a whole-book budget or a category budget. The category option is only available to
     * VIP users.
     */
    fun showBudgetTypeDialog(context: Context ) {
        val dialog = TDialog(context)
        (dialog.context as? Activity)?.let {
            // This whole setup block is skipped when the dialog's context is not an Activity,
            // because the safe cast yields null and let does not run.
            dialog.isInit = true
            KeyboardUtils.hideSoftInput(it)
            dialog.window = it.window
            dialog.decorView = it.window.decorView
            // The cast uses a plain as, so it throws if the decor view's root is not a ViewGroup.
            dialog.decorRootView = dialog.decorView.rootView as ViewGroup
            dialog.rootView = ConstraintLayout(dialog.context)
            dialog.rootView.isClickable = true
            dialog.navigationSpace = View(dialog.context)
            dialog.navigationSpace.id = android.R.id.empty
            dialog.setGravity(Gravity.BOTTOM)
            dialog.setInAnim(R.anim.slide_enter)
            dialog.setOutAnim(R.anim.slide_exit)
            dialog.navBarColor = SkinManager.bgCard()
            // Stronger background dim in night mode
            if (SkinManager.isNightMode() && dialog.background.dimAmount == 0.4f) {
                // The dim is raised only while it still holds 0.4, so any other value is left as
                // set. For example, 0.4 becomes 0.6 at night, while 0.5 stays 0.5.
                dialog.background.dimAmount = 0.6f
            }
            // A CalcKeyboard is created only when useCalcKeyboard is already true on the dialog;
            // none of these layouts turns it on.
            if (dialog.useCalcKeyboard) {
                dialog.calcKeyboard = CalcKeyboard(dialog.context)
            }
        }
        // Inside covert the holder is the receiver, and the lambda's dialog parameter shadows the
        // outer dialog. The chained show runs after the handlers are registered.
        dialog.covert(R.layout.dialog_budget_type_choice) { dialog -> val holder = this
            holder.setOnClickListener(R.id.view_all_budget) {
                UMUtils.onEvent("budget_createall")
                // The third argument picks the budget kind: 0 here for the whole book, 1 in the
                // category branch below. Dismiss gets 500 here, unlike the plain dismiss() used in
                // the other dialogs.
                BudgetEditActivity2.start(context,null, 0)
                dialog.dismiss(500)
            }
            holder.setOnClickListener(R.id.view_category_budget) {
                // Non-VIP users are sent to the VIP intro with 17, and the dialog stays open.
                if (VIPHelper.isVIP()) {
                    UMUtils.onEvent("budget_createclass")
                    BudgetEditActivity2.start(context,null, 1)
                    dialog.dismiss(500)
                } else {
                    VIPIntroSingleActivity.start(context, 17)
                }
            }
        }.show()
    }

    /**
     * The listener receives 0 for month, 1 for year or 2 for custom. It runs before the dismiss
     * call.
     */
    fun showBudgetCycleDialog(context: Context, listener: (Int) -> Unit) {
        val dialog = TDialog(context)
        (dialog.context as? Activity)?.let {
            dialog.isInit = true
            KeyboardUtils.hideSoftInput(it)
            dialog.window = it.window
            dialog.decorView = it.window.decorView
            dialog.decorRootView = dialog.decorView.rootView as ViewGroup
            dialog.rootView = ConstraintLayout(dialog.context)
            dialog.rootView.isClickable = true
            dialog.navigationSpace = View(dialog.context)
            dialog.navigationSpace.id = android.R.id.empty
            dialog.setGravity(Gravity.BOTTOM)
            dialog.setInAnim(R.anim.slide_enter)
            dialog.setOutAnim(R.anim.slide_exit)
            dialog.navBarColor = SkinManager.bgCard()
            // Stronger background dim in night mode
            if (SkinManager.isNightMode() && dialog.background.dimAmount == 0.4f) {
                dialog.background.dimAmount = 0.6f
            }
            if (dialog.useCalcKeyboard) {
                dialog.calcKeyboard = CalcKeyboard(dialog.context)
            }
        }
        dialog.covert(R.layout.dialog_budget_cycle) { dialog -> val holder = this
            holder.setOnClickListener(R.id.tv_month) {
                listener.invoke(0)
                dialog.dismiss()
            }
            holder.setOnClickListener(R.id.tv_year) {
                listener.invoke(1)
                dialog.dismiss()
            }
            holder.setOnClickListener(R.id.tv_custom) {
                listener.invoke(2)
                dialog.dismiss()
            }
        }.show()
    }

    /**
     * Unlike the other sheets, this one does not set navBarColor.
     */
    fun showStartMonthDialog(context: Context, startMonth: String, listener: (Int) -> Unit) {
        val dialog = TDialog(context)
        (dialog.context as? Activity)?.let {
            dialog.isInit = true
            KeyboardUtils.hideSoftInput(it)
            dialog.window = it.window
            dialog.decorView = it.window.decorView
            dialog.decorRootView = dialog.decorView.rootView as ViewGroup
            dialog.rootView = ConstraintLayout(dialog.context)
            dialog.rootView.isClickable = true
            dialog.navigationSpace = View(dialog.context)
            dialog.navigationSpace.id = android.R.id.empty
            dialog.setGravity(Gravity.BOTTOM)
            dialog.setInAnim(R.anim.slide_enter)
            dialog.setOutAnim(R.anim.slide_exit)
            // Stronger background dim in night mode
            if (SkinManager.isNightMode() && dialog.background.dimAmount == 0.4f) {
                dialog.background.dimAmount = 0.6f
            }
            if (dialog.useCalcKeyboard) {
                dialog.calcKeyboard = CalcKeyboard(dialog.context)
            }
        }
        dialog.covert(R.layout.dialog_year_start_month) { dialog -> val holder = this
            val rv = holder.getView<RecyclerView>(R.id.rv)
            val mAdapter = GridStartDayRVAdapter()
            rv.adapter = mAdapter
            // Builds the labels 1月 through 12月; startMonth is assigned as the adapter's selected
            // value further down.
            val data = (1..12).map { "${it}月" }.toMutableList()
            // The list is installed before selected is assigned.
            mAdapter.setNewInstance(data)
            mAdapter.selected = startMonth
            mAdapter.setOnItemClickListener { _, _, position ->
                listener.invoke(position + 1)
                dialog.dismiss()
            }
            holder.setOnClickListener(R.id.tv_cancel) {
                dialog.dismiss()
            }
        }.show()
    }

    /**
     * Uses an 18f margin and cannot be cancelled, so only the two buttons close it. When success
     * is false, the layout's own text and image are left unchanged.
     */
    fun showReportDialog(context: Context, index: Int, success: Boolean, listener: () -> Unit) {
        val dialog = TDialog(context)
        (dialog.context as? Activity)?.let {
            dialog.isInit = true
            KeyboardUtils.hideSoftInput(it)
            dialog.window = it.window
            dialog.decorView = it.window.decorView
            dialog.decorRootView = dialog.decorView.rootView as ViewGroup
            dialog.rootView = ConstraintLayout(dialog.context)
            dialog.rootView.isClickable = true
            dialog.navigationSpace = View(dialog.context)
            dialog.navigationSpace.id = android.R.id.empty
            dialog.setGravity(Gravity.BOTTOM)
            dialog.setMargin(18f)
            dialog.setCancelable(false)
            // Stronger background dim in night mode
            if (SkinManager.isNightMode() && dialog.background.dimAmount == 0.4f) {
                dialog.background.dimAmount = 0.6f
            }
            if (dialog.useCalcKeyboard) {
                dialog.calcKeyboard = CalcKeyboard(dialog.context)
            }
        }
        dialog.covert(R.layout.dialog_budget_report) { dialog -> val holder = this
                if (success) {
                    holder.setText(R.id.tv_message, "好棒鸭！上月预算成功完成！\n快去跟好友炫耀一下吧~")
                    holder.setText(R.id.iv_share, "炫耀一下")
                    holder.getView<ImageView>(R.id.iv_duck).setImageResource(R.mipmap.ic_duck_budget_success)
                }

                // The book may be null; in that case saveIndex receives a null localId.
                val book = StaticDataManager.getInstance().book
                // The index is saved each time covert builds this content, before either button is
                // pressed, so it is stored even if the user taps no.
                BudgetDataHelper.saveIndex(book?.localId, index)

                holder.setOnClickListener(R.id.tv_no) {
                    dialog.dismiss()
                }
                // The caller's action runs first, then the dialog closes.
                holder.setOnClickListener(R.id.iv_share) {
                    listener.invoke()
                    dialog.dismiss()
                }
            }.show()
    }
}
