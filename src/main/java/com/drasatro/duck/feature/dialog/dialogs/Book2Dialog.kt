/*
 * Builds and shows eight kinds of book, template, calendar-filter and recover dialogs, all through
 * the same TDialog setup. Each public method creates a TDialog for the given context and, only
 * when that context is an Activity, fills in its window, decor views, a new ConstraintLayout root
 * and a spacer view, then sets gravity, animations and colours for its own look. Every method then
 * chains covert, with a layout id and a binder object, and finally show. In every method but
 * showBookChoiceDialog the caller's callback is handed to the binder and never called here.
 */
package com.drasatro.duck.feature.dialog.dialogs

import android.app.Activity
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import com.drasatro.duck.R
import com.drasatro.duck.base.BaseActivity2
import com.drasatro.duck.data.model.Book
import com.drasatro.duck.data.model.CapitalAccount
import com.drasatro.duck.data.model.TBook
import com.drasatro.duck.dialog.TDialog
import com.drasatro.duck.feature.skin.SkinManager
import com.drasatro.duck.util.KeyboardUtils
import com.drasatro.duck.widget.keyboard.CalcKeyboard

/**
 * Holds no state of its own besides TAG, so each call builds an independent TDialog and nothing is
 * shared between dialogs except SkinManager and KeyboardUtils.
 */
object Book2Dialog {

    const val TAG = "Book2Dialog"

    /**
     * 显示账簿选择弹窗
     *
     * @param context 上下文
     */
    fun showBookChoiceDialog(context: BaseActivity2) {
        // The setup block below runs only if the dialog's context is an Activity; with any other
        // context the dialog goes straight to covert and show, keeping the fields TDialog was
        // constructed with.
        val dialog = TDialog(context)
        (dialog.context as? Activity)?.let { activity ->
            dialog.isInit = true
            // Closes any open soft keyboard in the host activity before the dialog fields are
            // filled.
            KeyboardUtils.hideSoftInput(activity)
            dialog.window = activity.window
            // decorView has to be assigned before the next line, because decorRootView is taken
            // from its rootView; the cast to ViewGroup throws if that root is not a ViewGroup.
            dialog.decorView = activity.window.decorView
            dialog.decorRootView = dialog.decorView.rootView as ViewGroup
            dialog.rootView = ConstraintLayout(dialog.context)
            // Being clickable, this new root consumes taps that land on it instead of letting them
            // pass to the views behind it.
            dialog.rootView.isClickable = true
            dialog.navigationSpace = View(dialog.context)
            // The spacer gets the framework id android.R.id.empty rather than an id from the app's
            // own resources.
            dialog.navigationSpace.id = android.R.id.empty
            // Centred, with no enter or exit animation and no nav bar colour set here, unlike the
            // bottom dialogs further down.
            dialog.gravity = Gravity.CENTER
            // 夜间模式下加深默认遮罩
            if (SkinManager.isNightMode() && dialog.background.dimAmount == 0.4f) {
                // Raises the dim only while it still has the value 0.4: in night mode 0.4 becomes
                // 0.6, while a value such as 0.5, or any non-night mode, is left unchanged.
                dialog.background.dimAmount = 0.6f
            }
            if (dialog.useCalcKeyboard) {
                // Created only when the dialog's useCalcKeyboard flag is already true; nothing in
                // this method sets that flag.
                dialog.calcKeyboard = CalcKeyboard(dialog.context)
            }
        }
        // BookChoiceDialogBinder receives the BaseActivity2 itself rather than a plain Context; no
        // listener is taken or passed.
        dialog
            .covert(R.layout.dialog_book_choice, BookChoiceDialogBinder(context))
            .show()
    }

    /**
     * 模板账本选择弹窗
     *
     * @param tBook   当前选择的模板账本，可为null
     * @param listener 选择后的回调
     */
    fun showTBookChoiceDialog(
        context: Context,
        tBook: TBook?,
        listener: (templateBook: TBook) -> Unit,
    ) {
        val dialog = TDialog(context)
        (dialog.context as? Activity)?.let { activity ->
            dialog.isInit = true
            KeyboardUtils.hideSoftInput(activity)
            dialog.window = activity.window
            dialog.decorView = activity.window.decorView
            dialog.decorRootView = dialog.decorView.rootView as ViewGroup
            dialog.rootView = ConstraintLayout(dialog.context)
            dialog.rootView.isClickable = true
            dialog.navigationSpace = View(dialog.context)
            dialog.navigationSpace.id = android.R.id.empty
            // Bottom-sheet style: anchored at the bottom, sliding in and out, with the nav bar
            // coloured from the skin's card background by the next lines.
            dialog.gravity = Gravity.BOTTOM
            dialog.inAnim = R.anim.slide_enter
            dialog.outAnim = R.anim.slide_exit
            dialog.navBarColor = SkinManager.bgCard()
            // 夜间模式下加深默认遮罩
            if (SkinManager.isNightMode() && dialog.background.dimAmount == 0.4f) {
                dialog.background.dimAmount = 0.6f
            }
            if (dialog.useCalcKeyboard) {
                dialog.calcKeyboard = CalcKeyboard(dialog.context)
            }
        }
        // tBook may be null when nothing is chosen yet; both it and listener go into the binder,
        // and this method never calls listener itself.
        dialog
            .covert(R.layout.dialog_template_choice, Book2DialogShowTBookChoiceDialog2(tBook, listener))
            .show()
    }

    /**
     * 日历筛选弹窗
     */
    fun showCalendarFilterDialog(
        context: Context,
        sp_: String,
        umkey: String = "calendar_show_detail",
        dismissListener: (() -> Unit)? = null,
        listener: (templateBook: String) -> Unit,
    ) {
        // Same Activity-only setup as the template dialog, with one addition: the optional dismiss
        // callback.
        val dialog = TDialog(context)
        (dialog.context as? Activity)?.let { activity ->
            dialog.isInit = true
            KeyboardUtils.hideSoftInput(activity)
            dialog.window = activity.window
            dialog.decorView = activity.window.decorView
            dialog.decorRootView = dialog.decorView.rootView as ViewGroup
            dialog.rootView = ConstraintLayout(dialog.context)
            dialog.rootView.isClickable = true
            dialog.navigationSpace = View(dialog.context)
            dialog.navigationSpace.id = android.R.id.empty
            dialog.gravity = Gravity.BOTTOM
            dialog.inAnim = R.anim.slide_enter
            dialog.outAnim = R.anim.slide_exit
            dialog.navBarColor = SkinManager.bgCard()
            // Only this dialog takes a dismiss callback, and because it is set inside the Activity
            // branch, a non-Activity context means it is never attached; a null value is stored as
            // is.
            dialog.dismissListener = dismissListener
            // 夜间模式下加深默认遮罩
            if (SkinManager.isNightMode() && dialog.background.dimAmount == 0.4f) {
                dialog.background.dimAmount = 0.6f
            }
            if (dialog.useCalcKeyboard) {
                dialog.calcKeyboard = CalcKeyboard(dialog.context)
            }
        }
        // sp_, umkey and listener pass to CalendarFilterBinder unchanged; umkey falls back to
        // calendar_show_detail when the caller leaves it out.
        dialog
            .covert(R.layout.dialog_calendar_filter, CalendarFilterBinder(sp_, umkey, listener))
            .show()
    }

    /**
     * 账本列表弹窗
     *
     * @param context    上下文
     * @param capital    资金账户信息，可为null
     * @param title      弹窗标题
     * @param listener   选择后的回调
     */
    fun showBookListDialog(
        context: Context,
        bookId: String? = null,
        capital: CapitalAccount? = null,
        title: String = "选择账本",
        isFreeze: Boolean = true,
        listener: (book: Book) -> Unit,
    ) {
        val dialog = TDialog(context)
        (dialog.context as? Activity)?.let { activity ->
            dialog.isInit = true
            KeyboardUtils.hideSoftInput(activity)
            dialog.window = activity.window
            dialog.decorView = activity.window.decorView
            dialog.decorRootView = dialog.decorView.rootView as ViewGroup
            dialog.rootView = ConstraintLayout(dialog.context)
            dialog.rootView.isClickable = true
            dialog.navigationSpace = View(dialog.context)
            dialog.navigationSpace.id = android.R.id.empty
            dialog.gravity = Gravity.BOTTOM
            dialog.inAnim = R.anim.slide_enter
            dialog.outAnim = R.anim.slide_exit
            dialog.navBarColor = SkinManager.bgCard()
            // 夜间模式下加深默认遮罩
            if (SkinManager.isNightMode() && dialog.background.dimAmount == 0.4f) {
                dialog.background.dimAmount = 0.6f
            }
            if (dialog.useCalcKeyboard) {
                dialog.calcKeyboard = CalcKeyboard(dialog.context)
            }
        }
        // Reuses the template choice layout but fills it with BookListDialogBinder; with every
        // default left in place, title is 选择账本, isFreeze is true, and bookId and capital are null.
        dialog
            .covert(
                R.layout.dialog_template_choice,
                BookListDialogBinder(title, capital, bookId, isFreeze, context, listener)
            )
            .show()
    }

    /**
     * 显示多账本选择弹窗（可多选账本）
     *
     * @param context 上下文
     * @param selectList 已选中的账本列表
     * @param listener 选择完成后的回调
     */
    fun showMultiBookSelectDialog(context: Context, selectList: List<Book>, listener: (books: List<Book>) -> Unit) {
        val dialog = TDialog(context)
        (dialog.context as? Activity)?.let { activity ->
            dialog.isInit = true
            KeyboardUtils.hideSoftInput(activity)
            dialog.window = activity.window
            dialog.decorView = activity.window.decorView
            dialog.decorRootView = dialog.decorView.rootView as ViewGroup
            dialog.rootView = ConstraintLayout(dialog.context)
            dialog.rootView.isClickable = true
            dialog.navigationSpace = View(dialog.context)
            dialog.navigationSpace.id = android.R.id.empty
            dialog.gravity = Gravity.BOTTOM
            dialog.inAnim = R.anim.slide_enter
            dialog.outAnim = R.anim.slide_exit
            dialog.navBarColor = SkinManager.bgCard()
            // 夜间模式下加深默认遮罩
            if (SkinManager.isNightMode() && dialog.background.dimAmount == 0.4f) {
                dialog.background.dimAmount = 0.6f
            }
            if (dialog.useCalcKeyboard) {
                dialog.calcKeyboard = CalcKeyboard(dialog.context)
            }
        }
        // The already selected books go to the binder along with listener, which receives a
        // List<Book> rather than a single book.
        dialog
            .covert(R.layout.dialog_multi_book_selected, MultiBookSelectDialogBinder(selectList, listener))
            .show()
    }

    /**
     * 显示账簿选择弹窗
     *
     * @param context    上下文
     * @param capital    资金账户信息
     * @param selectBook 已选中的账簿
     * @param listener   选择完成后的回调
     */
    fun showBindListDialog(context: Context, capital: CapitalAccount, selectBook: Book?, listener: (book: Book?) -> Unit) {
        val dialog = TDialog(context)
        (dialog.context as? Activity)?.let { activity ->
            dialog.isInit = true
            KeyboardUtils.hideSoftInput(activity)
            dialog.window = activity.window
            dialog.decorView = activity.window.decorView
            dialog.decorRootView = dialog.decorView.rootView as ViewGroup
            dialog.rootView = ConstraintLayout(dialog.context)
            dialog.rootView.isClickable = true
            dialog.navigationSpace = View(dialog.context)
            dialog.navigationSpace.id = android.R.id.empty
            dialog.gravity = Gravity.BOTTOM
            dialog.inAnim = R.anim.slide_enter
            dialog.outAnim = R.anim.slide_exit
            dialog.navBarColor = SkinManager.bgCard()
            // 夜间模式下加深默认遮罩
            if (SkinManager.isNightMode() && dialog.background.dimAmount == 0.4f) {
                dialog.background.dimAmount = 0.6f
            }
            if (dialog.useCalcKeyboard) {
                dialog.calcKeyboard = CalcKeyboard(dialog.context)
            }
        }
        // The binder comes from a call to bindBookListDialog rather than a constructor; listener's
        // parameter type is Book?, so a null book is a result it must handle.
        dialog
            .covert(R.layout.dialog_bind_book_choice, bindBookListDialog(capital, selectBook, listener))
            .show()
    }

    /**
     * 显示账簿图片弹窗
     *
     * @param context  上下文
     * @param book     当前账簿
     * @param listener 选择完成后的回调
     */
    fun showBookImageDialog(
        context: Context,
        book: Book,
        listener: (tbook: TBook) -> Unit,
    ) {
        val dialog = TDialog(context)
        (dialog.context as? Activity)?.let { activity ->
            dialog.isInit = true
            KeyboardUtils.hideSoftInput(activity)
            dialog.window = activity.window
            dialog.decorView = activity.window.decorView
            dialog.decorRootView = dialog.decorView.rootView as ViewGroup
            dialog.rootView = ConstraintLayout(dialog.context)
            dialog.rootView.isClickable = true
            dialog.navigationSpace = View(dialog.context)
            dialog.navigationSpace.id = android.R.id.empty
            dialog.gravity = Gravity.BOTTOM
            dialog.inAnim = R.anim.slide_enter
            dialog.outAnim = R.anim.slide_exit
            dialog.navBarColor = SkinManager.bgCard()
            // 夜间模式下加深默认遮罩
            if (SkinManager.isNightMode() && dialog.background.dimAmount == 0.4f) {
                dialog.background.dimAmount = 0.6f
            }
            if (dialog.useCalcKeyboard) {
                dialog.calcKeyboard = CalcKeyboard(dialog.context)
            }
        }
        // Opened for an existing book, but listener receives a TBook, not a Book.
        dialog
            .covert(R.layout.dialog_book_image, BookImageDialogBinder(context, book, listener))
            .show()
    }
    
    /**
     * 显示恢复弹窗
     */
    fun showRecoverDialog(context: BaseActivity2, height: Int, listener: (isTemporary: Boolean) -> Unit) {
        val dialog = TDialog(context)
        (dialog.context as? Activity)?.let { activity ->
            dialog.isInit = true
            KeyboardUtils.hideSoftInput(activity)
            dialog.window = activity.window
            dialog.decorView = activity.window.decorView
            dialog.decorRootView = dialog.decorView.rootView as ViewGroup
            dialog.rootView = ConstraintLayout(dialog.context)
            dialog.rootView.isClickable = true
            dialog.navigationSpace = View(dialog.context)
            dialog.navigationSpace.id = android.R.id.empty
            // Only this dialog sets a margin, here 18f, and sets isCancelable to false; it is
            // centred like the book choice dialog.
            dialog.margin = 18f
            dialog.gravity = Gravity.CENTER
            dialog.isCancelable = false
            // 夜间模式下加深默认遮罩
            if (SkinManager.isNightMode() && dialog.background.dimAmount == 0.4f) {
                dialog.background.dimAmount = 0.6f
            }
            if (dialog.useCalcKeyboard) {
                dialog.calcKeyboard = CalcKeyboard(dialog.context)
            }
        }
        // The night-mode check above read dialog.background before this chain runs, so it acted on
        // the background the dialog had then; background(RecoverDialogBackground) is applied ahead
        // of covert, and the binder gets height, the activity and listener.
        dialog
            .background(RecoverDialogBackground)
            .covert(R.layout.dialog_recover, Book2DialogShowRecoverDialog3(height, context, listener))
            .show()
    }
}
