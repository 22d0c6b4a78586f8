/*
 * Builds and shows the app's modal dialogs (message, alert, feedback, input, and single or
 * multi-choice lists) on top of the current activity's window. Every public method follows the
 * same path: createDialog wires a TDialog into the activity's decor view and applies a layout and
 * animation block, covert inflates a layout and binds texts and click handlers through the holder
 * receiver, and show displays it. Results go back through the caller's lambdas, which run before
 * the dialog is dismissed. The list dialogs instead dismiss on an item tap, or report their
 * selection when dismissed.
 */
package com.drasatro.duck.feature.dialog.dialogs

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.text.InputType
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.GravityInt
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.drasatro.duck.R
import com.drasatro.duck.dialog.TDialog
import com.drasatro.duck.dialog.TDialogViewHolder
import com.drasatro.duck.feature.adapter.SimpleTextRVAdapter
import com.drasatro.duck.feature.adapter.TextChoiceRVAdapter
import com.drasatro.duck.feature.adapter.TextMultiChoiceRVAdapter
import com.drasatro.duck.feature.skin.SkinManager
import com.drasatro.duck.util.EditTextUtils
import com.drasatro.duck.util.KeyboardUtils
import com.drasatro.duck.util.RomUtils
import com.drasatro.duck.util.ext.html
import com.drasatro.duck.util.tint
import com.drasatro.duck.util.toast
import com.drasatro.duck.widget.keyboard.CalcKeyboard
import com.drasatro.duck.wxapi.WXHelper

/**
 * Stateless holder of dialog factories; each call builds a fresh TDialog, so nothing is shared
 * between dialogs.
 */
object AppDialog {

    /**
     * Creates a dialog attached to the hosting activity's window; [block] configures it
     * only when the dialog's context is an activity.
     */
    private inline fun createDialog(context: Context, block: TDialog.() -> Unit): TDialog {
        // When the context is not an Activity, none of the window, root or navigation fields below
        // are assigned, but this dialog is still returned and the caller goes on to covert and
        // show it.
        val dialog = TDialog(context)
        (dialog.context as? Activity)?.let {
            dialog.isInit = true
            // The soft keyboard is closed before the dialog views are attached, so an open
            // keyboard from the underlying screen is not left over the dialog.
            KeyboardUtils.hideSoftInput(it)
            dialog.window = it.window
            dialog.decorView = it.window.decorView
            dialog.decorRootView = dialog.decorView.rootView as ViewGroup
            dialog.rootView = ConstraintLayout(dialog.context)
            dialog.rootView.isClickable = true
            dialog.navigationSpace = View(dialog.context)
            dialog.navigationSpace.id = android.R.id.empty
            // The caller's block runs only after rootView and navigationSpace exist and before the
            // dim and keyboard checks below, so any dimAmount or useCalcKeyboard it sets is what
            // those checks read.
            dialog.block()
            // In night mode only an amount still exactly 0.4 after the block is raised: one left
            // at 0.4 becomes 0.6, while one set to 0.5 stays 0.5.
            if (SkinManager.isNightMode() && dialog.background.dimAmount == 0.4f) {
                dialog.background.dimAmount = 0.6f
            }
            // The CalcKeyboard is created only when the block turned useCalcKeyboard on; otherwise
            // calcKeyboard is never assigned here.
            if (dialog.useCalcKeyboard) {
                dialog.calcKeyboard = CalcKeyboard(dialog.context)
            }
        }
        return dialog
    }

    /**
     * 消息
     */
    fun showMessageDialog(
        context: Context,
        @GravityInt _gravity: Int = Gravity.CENTER,
        _title: String,
        _message: String,
        _ok: String = "确定",
        _no: String = "取消",
        html: Boolean = true,
        cancelListener: (() -> Unit)? = null,
        listener: (() -> Unit)? = null
    ) {
        createDialog(context) {
            setGravity(_gravity)
            margin = 18f
            // With isCancelable false the dialog is meant to close only through the two buttons
            // below, so each of them must call dismiss itself.
            isCancelable = false
        }
            .covert(R.layout.dialog_message) { dialog ->
                setText(R.id.tv_title, _title)
                // When html is true the message is passed through html() before display; with
                // false the string is shown as given.
                setText(R.id.tv_message, if (html) _message.html() else _message)
                setText(R.id.tv_ok, _ok)
                setText(R.id.tv_no, _no)
                // The callback runs before dismiss, so it still sees the dialog in its open state.
                setOnClickListener(R.id.tv_ok) {
                    listener?.invoke()
                    dialog.dismiss()
                }
                setOnClickListener(R.id.tv_no) {
                    cancelListener?.invoke()
                    dialog.dismiss()
                }
            }
            .show()
    }

    /**
     * 反馈
     */
    fun showFeedbackDialog(context: Activity) {
        createDialog(context) {
            setGravity(Gravity.CENTER)
            margin = 18f
            isCancelable = false
        }
            .covert(R.layout.dialog_feedback) { dialog ->
                dialog.holder.setOnClickListener(R.id.iv_copy) {
                    // Tapping the copy icon puts a fixed plain-text string labelled text on the
                    // clipboard and confirms with a toast, but it leaves the dialog open.
                    val cmb = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    cmb.setPrimaryClip(ClipData.newPlainText("text", "example-support"))
                    toast { "复制成功" }
                }
                setOnClickListener(R.id.tv_ok) {
                    // The confirm button calls WXHelper.jumpWechat with the activity before
                    // closing the dialog.
                    WXHelper.jumpWechat(context)
                    dialog.dismiss()
                }
                setOnClickListener(R.id.tv_no) {
                    dialog.dismiss()
                }
            }.show()
    }

    /**
     * 消息不再提示
     */
    fun showMessageDonShowAgainDialog(
        context: Context,
        @GravityInt _gravity: Int = Gravity.CENTER,
        _title: String,
        _message: String,
        _dontShowHint: String = "不再提示",
        _ok: String = "确定",
        _no: String = "取消",
        html: Boolean = true,
        listener: ((Pair<Boolean, Boolean>) -> Unit)? = null
    ) {
        createDialog(context) {
            setGravity(_gravity)
            margin = 18f
            isCancelable = false
        }
            .covert(R.layout.dialog_message_dont_show_again) { dialog ->
                setText(R.id.tv_title, _title)
                setText(R.id.tv_dont_show_hint, _dontShowHint)
                setText(R.id.tv_message, if (html) _message.html() else _message)
                setText(R.id.tv_ok, _ok)
                setText(R.id.tv_no, _no)
                // The checkbox's checked state is stored only in ivCheckbox.isSelected, and both
                // buttons read that value when they report.
                val ivCheckbox: ImageView = getView(R.id.iv_checkbox)
                tint(ivCheckbox.background, SkinManager.colorThemeLight())
                getView<View>(R.id.ll_don_show_again).setOnClickListener {
                    // Each tap on the row toggles the state. Checking it shows the white check
                    // mark tinted with textOnBg, and unchecking it clears the image with resource
                    // 0 and restores the original cancel label.
                    ivCheckbox.isSelected = !ivCheckbox.isSelected
                    if (ivCheckbox.isSelected) {
                        ivCheckbox.setImageResource(R.mipmap.ic_checked_white)
                        tint(ivCheckbox.drawable, SkinManager.textOnBg())
                        // The cancel label is swapped to "关闭" only when the caller passed exactly
                        // "下次再说"; any other label stays unchanged while the box is checked.
                        if (_no == "下次再说") {
                            setText(R.id.tv_no, "关闭")
                        }
                    } else {
                        setText(R.id.tv_no, _no)
                        ivCheckbox.setImageResource(0)
                    }
                }
                setOnClickListener(R.id.tv_ok) {
                    // The listener receives a pair of confirmed and checkbox state; for example,
                    // cancelling with the box checked delivers false to true.
                    listener?.invoke(true to ivCheckbox.isSelected)
                    dialog.dismiss()
                }
                setOnClickListener(R.id.tv_no) {
                    listener?.invoke(false to ivCheckbox.isSelected)
                    dialog.dismiss()
                }
            }
            .show()
    }

    /**
     * 多项选择
     */
    fun showMultiChoiceDialog(
        context: Context,
        hint: String? = null,
        choices: Array<String>,
        listener: ((Int) -> Unit)? = null
    ) {
        createDialog(context) {
            setGravity(Gravity.BOTTOM)
            setInAnim(R.anim.slide_enter)
            setOutAnim(R.anim.slide_exit)
            setNavBarColor(SkinManager.bgCard())
        }
            .covert(R.layout.dialog_multi_choice) { dialog ->
                val rvView: RecyclerView = getView(R.id.rv_list)
                val adapter = SimpleTextRVAdapter()
                // The header row is inflated and added only when a hint is given; a null hint
                // leaves the list without a header.
                if (hint != null) {
                    val header = LayoutInflater.from(context)
                        .inflate(R.layout.layout_header_multi_choice_hint, null, false) as TextView
                    header.text = hint
                    adapter.addHeaderView(header)
                }
                rvView.adapter = adapter
                adapter.setNewInstance(choices.toMutableList())
                // Any item tap reports the position given by the adapter and closes the sheet, so
                // only one choice can be made per dialog.
                adapter.setOnItemClickListener { _, _, position ->
                    listener?.invoke(position)
                    dialog.dismiss()
                }
            }.show()
    }

    /**
     * 输入框
     */
    fun showInputDialog(
        context: Context,
        _title: String,
        _hint: String,
        _inputType: Int = InputType.TYPE_CLASS_TEXT,
        _ok: String = "确定",
        _no: String = "取消",
        _block: ((TDialogViewHolder, TDialog) -> Unit)? = null,
        _confirmListener: ((String, TDialog) -> Boolean)
    ) {
        createDialog(context) {
            setGravity(Gravity.CENTER)
            margin = 18f
            isCancelable = false
        }
            .covert(R.layout.dialog_input) { dialog ->
                val etInput: EditText = getView(R.id.et_input)
                // Handing etInput to showKeyboardView gives the dialog the field that should
                // receive the soft keyboard when it opens.
                showKeyboardView = etInput
                // tv_ok is registered with etInput through EditTextUtils before the input type and
                // hint are applied.
                EditTextUtils.addEditTextEnableListener(getView(R.id.tv_ok), etInput)
                etInput.inputType = _inputType
                etInput.hint = _hint
                setText(R.id.tv_title, _title)
                setText(R.id.tv_no, _no)
                setText(R.id.tv_ok, _ok)
                // The third button tv_yes is hidden by default, and _block, which runs after these
                // defaults, may change any of them through the holder and dialog.
                setGone(R.id.tv_yes, true)
                _block?.invoke(this, dialog)
                setOnClickListener(R.id.tv_no) {
                    dialog.dismiss()
                }
                setOnClickListener(R.id.tv_ok) {
                    // The ok button never dismisses the dialog itself. _confirmListener receives
                    // the text and the dialog and must close it on valid input; a false return
                    // keeps it open.
                    if (_confirmListener.invoke(etInput.text.toString(), dialog).not()) {
                        //输入错误
                        if (RomUtils.isHuawei()) {
                            // After a rejected input the soft keyboard is hidden only on devices
                            // where RomUtils.isHuawei is true; elsewhere it stays as it was.
                            KeyboardUtils.hideSoftInput(etInput)
                        }
                    }
                }
            }.show()
    }

    /**
     * 警告
     */
    fun showAlertDialog(
        context: Context,
        @GravityInt _gravity: Int = Gravity.CENTER,
        _title: String,
        _message: String,
        _ok: String = "好的",
        html: Boolean = true,
        listener: (() -> Unit)? = null
    ) {
        createDialog(context) {
            setGravity(_gravity)
            margin = 18f
            isCancelable = false
        }
            .covert(R.layout.dialog_alert) { dialog ->
                setText(R.id.tv_title, _title)
                setText(R.id.tv_message, if (html) _message.html() else _message)
                setText(R.id.tv_ok, _ok)
                setOnClickListener(R.id.tv_ok) {
                    listener?.invoke()
                    dialog.dismiss()
                }
            }
            .show()
    }

    /**
     * LIST 选择
     */
    fun showListChoiceDialog(
        context: Context,
        title: String,
        defaultChoice: String,
        choices: Array<String>,
        listener: ((Int) -> Unit)? = null
    ) {
        createDialog(context) {
            setGravity(Gravity.BOTTOM)
            setInAnim(R.anim.slide_enter)
            setOutAnim(R.anim.slide_exit)
            setNavBarColor(SkinManager.bgCard())
        }
            .covert(R.layout.dialog_list_choice) { dialog ->
                setText(R.id.tv_title, title)
                val rvView: RecyclerView = getView(R.id.rv_list)
                val adapter = TextChoiceRVAdapter()
                // The default selection is set as a string before the items are loaded, so the
                // adapter has it when the rows are first bound.
                adapter.choice = defaultChoice
                rvView.adapter = adapter
                adapter.setNewInstance(choices.toMutableList())
                adapter.setOnItemClickListener { _, _, position ->
                    listener?.invoke(position)
                    dialog.dismiss()
                }
            }.show()
    }

    /**
     * LIST 选择
     */
    fun showListMultiSelectedDialog(
        context: Context,
        title: String,
        defaultChoice: MutableList<Int>,
        choices: Array<String>,
        listener: ((MutableList<Int>) -> Unit)
    ) {
        createDialog(context) {
            setGravity(Gravity.BOTTOM)
            setInAnim(R.anim.slide_enter)
            setOutAnim(R.anim.slide_exit)
            setNavBarColor(SkinManager.bgCard())
        }
            .covert(R.layout.dialog_list_choice) { dialog ->
                setText(R.id.tv_title, title)
                val rvView: RecyclerView = getView(R.id.rv_list)
                val adapter = TextMultiChoiceRVAdapter()
                // The caller's list is handed to the adapter as selectList, and the taps below add
                // and remove positions in that same list.
                adapter.selectList = defaultChoice
                rvView.adapter = adapter
                adapter.setNewInstance(choices.toMutableList())
                // There is no confirm button: the selection is delivered once, when the dialog is
                // dismissed, however that dismissal happens.
                dialog.setDismissListener {
                    listener.invoke(adapter.selectList)
                }
                adapter.setOnItemClickListener { _, _, position ->
                    if (adapter.selectList.contains(position)) {
                        adapter.selectList.remove(position)
                    } else {
                        adapter.selectList.add(position)
                    }
                    // Every row is redrawn after a toggle so that each checkmark matches
                    // selectList again.
                    adapter.notifyDataSetChanged()
                }
            }.show()
    }

}
