/*
 * Builds the bottom-sheet dialogs used while entering a bill: a remark editor with optional
 * pictures, a remark editor that also handles tags, a public/private default attribute picker, and
 * a multi-person refund form. Each public function creates a TDialog and passes it through
 * attachToActivity, which binds it to the host Activity's window and applies the shared styling.
 * It then hands a layout and a binder, init object or lambda to covert, and shows the result.
 * Callers get results only through the listener lambdas they pass in.
 */
package com.drasatro.duck.feature.dialog.dialogs

import android.app.Activity
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import com.drasatro.duck.R
import com.drasatro.duck.data.model.BillTag
import com.drasatro.duck.data.model.Book
import com.drasatro.duck.dialog.TDialog
import com.drasatro.duck.feature.skin.SkinManager
import com.drasatro.duck.imgsel.config.ISListConfig
import com.drasatro.duck.util.KeyboardUtils
import com.drasatro.duck.widget.keyboard.CalcKeyboard

/**
 * Stateless holder, so every call builds a fresh TDialog and nothing carries over between dialogs.
 */
object Bill2Dialog {

    /** 备注弹窗 */
    fun showRemarkDialog(
        context: Context,
        remark: String?,
        path_: List<String>,
        showPicture: Boolean = true,
        isListConfig: ISListConfig? = null,
        limit: Int = 0,
        cancelListener: () -> Unit,
        listener: (data: Pair<String, List<String>>) -> Unit
    ) {
        val dialog = TDialog(context)
        dialog.attachToActivity {
            // The dialog cannot be dismissed with back or an outside tap, so the user must leave
            // through the binder's own actions, which report via cancelListener or listener.
            setCancelable(false)
            setEnableKeyboardAnim(false)
        }
        // The result pair is the edited remark text and the list of picture paths.
        dialog.covert(R.layout.dialog_remark, RemarkDialogBinder(showPicture, remark, path_, context, cancelListener, isListConfig, limit, listener)).show()
    }

    fun showRemarkDialog2(
        context: Context,
        remark: String?,
        path_: List<String>,
        showPicture: Boolean = true,
        isListConfig: ISListConfig? = null,
        limit: Int = 0,
        book_: Book,
        attr: Int,
        tagList_: List<BillTag>,
        categoryId: String,
        tagRefreshListener: ((() -> Unit) -> Unit),
        cancelListener: () -> Unit,
        listener: (data: Triple<String, List<String>, List<BillTag>>) -> Unit
    ) {
        val dialog = TDialog(context)
        dialog.attachToActivity {
            setCancelable(false)
            setEnableKeyboardAnim(false)
        }
        // Tags and paths are copied into new mutable lists, so the init object can edit them
        // without changing the caller's lists; the result triple adds the final tag list.
        dialog.covert(R.layout.dialog_remark2, RemarkDialogInit(showPicture, book_, attr, categoryId, context, tagList_.toMutableList(), tagRefreshListener, remark, path_.toMutableList(), cancelListener, isListConfig, limit, listener)).show()
    }

    /** 选择默认消费属性 */
    fun showDefaultAttrDialog(context: Context, listener: (attr: Int) -> Unit) {
        val dialog = TDialog(context)
        dialog.attachToActivity(R.anim.slide_enter, R.anim.slide_exit)
        dialog.covert(R.layout.dialog_bill_default_attr) { d ->
            setOnClickListener(R.id.tv_public_default_attr) {
                // The tapped view decides the value: 0 for the public attribute, 1 for the private
                // one, and the dialog closes right after reporting.
                listener(0)
                d.dismiss()
            }
            setOnClickListener(R.id.tv_private_default_attr) {
                listener(1)
                d.dismiss()
            }
        }.show()
    }

    /** 多人记账退款的dialog */
    fun showMultiRefundDialog(context: Context, listener: (String, String, TDialog) -> Unit) {
        val dialog = TDialog(context)
        dialog.attachToActivity(R.anim.slide_enter, R.anim.slide_exit)
        dialog.covert(R.layout.dialog_multi_refund, MultiRefundDialogInit(context, listener)).show()
    }

    /** 挂到所在 Activity 的窗口上，并设置底部弹出的通用样式；context 不是 Activity 时不做处理 */
    private fun TDialog.attachToActivity(
        inAnim: Int? = null,
        outAnim: Int? = null,
        config: TDialog.() -> Unit = {}
    ) {
        (context as? Activity)?.let {
            isInit = true
            KeyboardUtils.hideSoftInput(it)
            window = it.window
            decorView = it.window.decorView
            decorRootView = decorView.rootView as ViewGroup
            // A fresh ConstraintLayout becomes the root; making it clickable lets it consume taps
            // instead of passing them to views behind it.
            rootView = ConstraintLayout(context)
            rootView.isClickable = true
            navigationSpace = View(context)
            navigationSpace.id = android.R.id.empty
            gravity = Gravity.BOTTOM
            if (inAnim != null) this.inAnim = inAnim
            if (outAnim != null) this.outAnim = outAnim
            navBarColor = SkinManager.bgCard()
            // The config block runs after the defaults, so a caller can override gravity,
            // animations or colours set above.
            config()
            // 夜间模式下加深默认遮罩
            if (SkinManager.isNightMode() && background.dimAmount == 0.4f) {
                // The dim is deepened only if it is still exactly 0.4, so a config that chose
                // another value keeps it.
                background.dimAmount = 0.6f
            }
            // This check runs after config, so a config that turns on useCalcKeyboard gets a
            // keyboard instance.
            if (useCalcKeyboard) {
                calcKeyboard = CalcKeyboard(context)
            }
        }
    }
}
