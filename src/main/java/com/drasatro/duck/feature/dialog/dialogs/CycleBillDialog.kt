/*
 * Builds and shows bottom-anchored dialogs for recurring bills: bill time, reminder cycle, advance
 * reminder, custom cycle, book choice and reminder weeks. Each function creates a fresh TDialog
 * and, when its context is an Activity, fills in the window, decor views, a clickable
 * ConstraintLayout root, a navigation space, bottom gravity, navigation bar colour and the
 * night-mode dim before anything else. Then covert pairs a layout with a binder object or a
 * lambda, and show displays it. Choices go back through caller-supplied callbacks, and the
 * advance-reminder dialog also writes the choice into the passed model. The dialogs that close
 * themselves do so after calling the callback.
 */
package com.drasatro.duck.feature.dialog.dialogs

import android.app.Activity
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.drasatro.duck.R
import com.drasatro.duck.data.model.Book
import com.drasatro.duck.data.model.Cycle
import com.drasatro.duck.data.model.CycleBill
import com.drasatro.duck.data.model.Remind
import com.drasatro.duck.data.model.RemindAdv
import com.drasatro.duck.dialog.TDialog
import com.drasatro.duck.feature.dialog.BookNameRVAdapter
import com.drasatro.duck.feature.skin.SkinManager
import com.drasatro.duck.manager.StaticDataManager
import com.drasatro.duck.util.KeyboardUtils
import com.drasatro.duck.util.idIdentifier
import com.drasatro.duck.widget.keyboard.CalcKeyboard

/**
 * Holds no state, so concurrent or repeated calls each get their own dialog instance.
 */
object CycleBillDialog {

    fun showTimeDialog(
        context: Context,
        cycleBill: CycleBill,
        listener: () -> Unit
    ) {
        val dialog = TDialog(context)
        (dialog.context as? Activity)?.let {
            // This block runs only when the dialog's context is an Activity; otherwise none of
            // these fields are assigned here and the dialog is shown with whatever TDialog holds
            // by default. The soft keyboard is hidden before the dialog takes over the Activity
            // window.
            dialog.init = true
            KeyboardUtils.hideSoftInput(it)
            dialog.window = it.window
            dialog.decorView = it.window.decorView
            // The cast throws ClassCastException if the decor view's root is not a ViewGroup; the
            // root is where the dialog attaches.
            dialog.decorRootView = dialog.decorView.rootView as ViewGroup
            dialog.rootView = ConstraintLayout(dialog.context)
            dialog.rootView.isClickable = true
            dialog.navigationSpace = View(dialog.context)
            // Gives the navigation spacer the framework id android.R.id.empty so it can be
            // referenced by id, for example as a layout constraint anchor.
            dialog.navigationSpace.id = android.R.id.empty
            dialog.gravity = Gravity.BOTTOM
            dialog.navBarColor = SkinManager.bgCard()
            dialog.inAnim = R.anim.slide_enter
            dialog.outAnim = R.anim.slide_exit
            // Only the exact preset 0.4 is raised in night mode: 0.4 becomes 0.6, while a preset
            // such as 0.5 or 0f is left untouched.
            if (SkinManager.isNightMode() && dialog.background.dimAmount == 0.4f) {
                dialog.background.dimAmount = 0.6f
            }
            // The calculator keyboard is built only when the dialog asks for it; otherwise
            // calcKeyboard is not assigned here.
            if (dialog.useCalcKeyboard) {
                dialog.calcKeyboard = CalcKeyboard(dialog.context)
            }
        }
        // covert runs last, after every field above is set, so the binder sees a fully configured
        // dialog before show.
        dialog
            .covert(R.layout.dialog_cycle_time, CycleBillTimeCovert(cycleBill = cycleBill, context = context, listener = listener))
            .show()
    }

    fun showRemindCycleDialog(
        context: Context,
        remind: Remind,
        listener: () -> Unit
    ) {
        val dialog = TDialog(context)
        (dialog.context as? Activity)?.let {
            dialog.init = true
            KeyboardUtils.hideSoftInput(it)
            dialog.window = it.window
            dialog.decorView = it.window.decorView
            dialog.decorRootView = dialog.decorView.rootView as ViewGroup
            dialog.rootView = ConstraintLayout(dialog.context)
            dialog.rootView.isClickable = true
            dialog.navigationSpace = View(dialog.context)
            dialog.navigationSpace.id = android.R.id.empty
            dialog.gravity = Gravity.BOTTOM
            dialog.navBarColor = SkinManager.bgCard()
            dialog.inAnim = R.anim.slide_enter
            dialog.outAnim = R.anim.slide_exit
            if (SkinManager.isNightMode() && dialog.background.dimAmount == 0.4f) {
                dialog.background.dimAmount = 0.6f
            }
            if (dialog.useCalcKeyboard) {
                dialog.calcKeyboard = CalcKeyboard(dialog.context)
            }
        }
        // The binder gets the Remind and the callback; any change to the reminder is made inside
        // the binder, not here.
        dialog
            .covert(R.layout.dialog_remind_cycle, RemindCycleDialogBinder(remind = remind, listener = listener, context = context))
            .show()

    }

    fun showAdvRemindDialog(
        context: Context,
        remind: RemindAdv,
        listener: () -> Unit
    ) {
        val dialog = TDialog(context)
        (dialog.context as? Activity)?.let {
            dialog.init = true
            KeyboardUtils.hideSoftInput(it)
            dialog.window = it.window
            dialog.decorView = it.window.decorView
            dialog.decorRootView = dialog.decorView.rootView as ViewGroup
            dialog.rootView = ConstraintLayout(dialog.context)
            dialog.rootView.isClickable = true
            dialog.navigationSpace = View(dialog.context)
            dialog.navigationSpace.id = android.R.id.empty
            dialog.gravity = Gravity.BOTTOM
            dialog.navBarColor = SkinManager.bgCard()
            dialog.inAnim = R.anim.slide_enter
            dialog.outAnim = R.anim.slide_exit
            if (SkinManager.isNightMode() && dialog.background.dimAmount == 0.4f) {
                dialog.background.dimAmount = 0.6f
            }
            if (dialog.useCalcKeyboard) {
                dialog.calcKeyboard = CalcKeyboard(dialog.context)
            }
        }
        dialog
            .covert(
                R.layout.dialog_repay_remind,
                { dlg ->
                    (1..5).map { index ->
                        getView<View>("tv_$index".idIdentifier()).apply {
                            // Five rows tv_1 to tv_5 are found by name through idIdentifier. Each
                            // tap maps its row to days ahead: rows 1 to 4 give 0 to 3, and row 5
                            // gives 7.
                            this.setOnClickListener {
                                remind.aheadCount =
                                    when (index) {
                                        1 -> 0
                                        2 -> 1
                                        3 -> 2
                                        4 -> 3
                                        else -> 7
                                    }
                                // The callback runs after aheadCount is written, so the caller
                                // reads the new value. The dialog closes right after that, which
                                // is why the selection marks are never refreshed.
                                listener()
                                dlg.dismiss()
                            }
                        }
                    }
                    // This is the reverse mapping used to mark the current choice. aheadCount 2
                    // selects tv_3. Any value outside 0 to 3 selects tv_5, so both 7 and 5 show as
                    // the fifth row.
                    val index =
                        when (remind.aheadCount) {
                            0 -> 1
                            1 -> 2
                            2 -> 3
                            3 -> 4
                            else -> 5
                        }
                    // Both the row's selected state and its iv_check_ tick are set only for the
                    // initial value.
                    getView<View>("tv_$index".idIdentifier()).isSelected = true
                    getView<View>("iv_check_$index".idIdentifier()).visibility = View.VISIBLE
                })
            .show()

    }

    fun showCustomCycleDialog(
        context: Context,
        cycle: Cycle = Cycle().apply {
            // The default argument is evaluated on each call, so every call without a cycle gets
            // its own new Cycle with count 1 and type 1.
            cycleCount = 1
            type = 1
        },
        dismissListener_: (() -> Unit)? = null,
        confirmListener: ((cycle: Cycle) -> Unit)? = null
    ) {
        val dialog = TDialog(context)
        (dialog.context as? Activity)?.let {
            dialog.init = true
            KeyboardUtils.hideSoftInput(it)
            dialog.window = it.window
            dialog.decorView = it.window.decorView
            dialog.decorRootView = dialog.decorView.rootView as ViewGroup
            dialog.rootView = ConstraintLayout(dialog.context)
            dialog.rootView.isClickable = true
            dialog.navigationSpace = View(dialog.context)
            dialog.navigationSpace.id = android.R.id.empty
            dialog.gravity = Gravity.BOTTOM
            dialog.navBarColor = SkinManager.bgCard()
            // When a dismiss listener is supplied, the slide animations are not set and TDialog
            // keeps its own defaults.
            if (dismissListener_ == null) {
                dialog.inAnim = R.anim.slide_enter
                dialog.outAnim = R.anim.slide_exit
            }
            // This is assigned even when it is null, which replaces any listener TDialog already
            // had.
            dialog.dismissListener = dismissListener_
            if (SkinManager.isNightMode() && dialog.background.dimAmount == 0.4f) {
                dialog.background.dimAmount = 0.6f
            }
            if (dialog.useCalcKeyboard) {
                dialog.calcKeyboard = CalcKeyboard(dialog.context)
            }
        }
        // The background block runs after the setup block, so with a dismiss listener the dim of
        // 0f overrides the night-mode 0.6.
        dialog
            .background {
                if (dismissListener_ != null)
                    dimAmount = 0f
            }
            .covert(R.layout.dialog_cycle_custom, CustomCycleDialogBinder(cycle = cycle, context = context, confirmListener = confirmListener))
            .show()
    }

    fun showBookChoiceDialog(
        context: Context,
        selectBook: Book? = null,
        listener: (book: Book?) -> Unit
    ) {
        val dialog = TDialog(context)
        (dialog.context as? Activity)?.let {
            dialog.init = true
            KeyboardUtils.hideSoftInput(it)
            dialog.window = it.window
            dialog.decorView = it.window.decorView
            dialog.decorRootView = dialog.decorView.rootView as ViewGroup
            dialog.rootView = ConstraintLayout(dialog.context)
            dialog.rootView.isClickable = true
            dialog.navigationSpace = View(dialog.context)
            dialog.navigationSpace.id = android.R.id.empty
            dialog.gravity = Gravity.BOTTOM
            dialog.navBarColor = SkinManager.bgCard()
            dialog.inAnim = R.anim.slide_enter
            dialog.outAnim = R.anim.slide_exit
            if (SkinManager.isNightMode() && dialog.background.dimAmount == 0.4f) {
                dialog.background.dimAmount = 0.6f
            }
            if (dialog.useCalcKeyboard) {
                dialog.calcKeyboard = CalcKeyboard(dialog.context)
            }
        }
        dialog
            .covert(R.layout.dialog_cycle_book_choice,
                { dlg ->
                    val mRvBookName = getView<RecyclerView>(R.id.rv_book_name)
                    // The adapter is attached before it receives data. The selected book and the
                    // current book are set before setNewInstance loads the list, so the first bind
                    // already knows both.
                    val bookAdapter = BookNameRVAdapter()
                    mRvBookName.adapter = bookAdapter
                    bookAdapter.setSelectedItem(selectBook)
                    bookAdapter.setCurrentBook(StaticDataManager.getInstance().book)
                    // The books are copied into a new mutable list, so the adapter does not hold
                    // the manager's collection itself.
                    bookAdapter.setNewInstance(StaticDataManager.getInstance().books.toMutableList())
                    // The tapped item is passed straight to the callback; getItem returns whatever
                    // the adapter holds at that position.
                    bookAdapter.setOnItemClickListener { _, _, position ->
                        listener(bookAdapter.getItem(position))
                        dlg.dismiss()
                    }
                    // "All" clears the book selection
                    setOnClickListener(R.id.tv_all) {
                        listener(null)
                        dlg.dismiss()
                    }
                })
            .show()
    }

    fun showRemindWeeksDialog(
        context: Context,
        cycle: Cycle,
        listener: (
            cycle: Cycle
        ) -> Unit
    ) {
        // This follows the same setup as the other dialogs. The navigation bar colour is set after
        // the animations here, which makes no difference because these are independent fields.
        val dialog = TDialog(context)
        (dialog.context as? Activity)?.let {
            dialog.init = true
            KeyboardUtils.hideSoftInput(it)
            dialog.window = it.window
            dialog.decorView = it.window.decorView
            dialog.decorRootView = dialog.decorView.rootView as ViewGroup
            dialog.rootView = ConstraintLayout(dialog.context)
            dialog.rootView.isClickable = true
            dialog.navigationSpace = View(dialog.context)
            dialog.navigationSpace.id = android.R.id.empty
            dialog.gravity = Gravity.BOTTOM
            dialog.inAnim = R.anim.slide_enter
            dialog.outAnim = R.anim.slide_exit
            dialog.navBarColor = SkinManager.bgCard()
            if (SkinManager.isNightMode() && dialog.background.dimAmount == 0.4f) {
                dialog.background.dimAmount = 0.6f
            }
            if (dialog.useCalcKeyboard) {
                dialog.calcKeyboard = CalcKeyboard(dialog.context)
            }
        }
        // The RemindWeeksDialogStyle background is applied after the setup block.
        // RemindWeeksBinder receives the Cycle and the callback, and it decides when to report the
        // chosen weeks.
        dialog
            .background(RemindWeeksDialogStyle)
            .covert(R.layout.dialog_remind_cycle_weeks, RemindWeeksBinder(cycle, listener))
            .show()
    }
}
