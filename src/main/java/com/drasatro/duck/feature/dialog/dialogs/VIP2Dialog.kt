/*
 * Shows the app's VIP-related popups: a count-limit warning, a benefits intro, two new-user
 * offers, redeem-code and invite-code entry, an expired-membership notice, a letter, a
 * purchase-success prompt and a membership-return notice. Each function builds a TDialog and,
 * inside apply, fills its window, root view and layout fields from the host Activity. It then
 * passes a layout to covert, whose block finds views, logs UMUtils events and wires buttons, and
 * finally calls show. The setup in apply must come before covert, because the covert block works
 * on the same configured dialog. The object keeps no state between calls.
 */
package com.drasatro.duck.feature.dialog.dialogs

import android.app.Activity
import android.content.Context
import android.text.method.DigitsKeyListener
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.drasatro.duck.R
import com.drasatro.duck.base.BaseActivity2
import com.drasatro.duck.common.UserHelper
import com.drasatro.duck.dialog.TDialog
import com.drasatro.duck.feature.skin.SkinManager
import com.drasatro.duck.feature.user.vip.VIPActivity
import com.drasatro.duck.helper.VIPHelper
import com.drasatro.duck.util.EditTextUtils
import com.drasatro.duck.util.KeyboardUtils
import com.drasatro.duck.util.TimeUtils
import com.drasatro.duck.util.UMUtils
import com.drasatro.duck.util.curTime
import com.drasatro.duck.util.formatTime
import com.drasatro.duck.util.invisible
import com.drasatro.duck.util.string
import com.drasatro.duck.util.toast
import com.drasatro.duck.util.ext.MMKVUtil
import com.drasatro.duck.util.ext.html
import com.drasatro.duck.widget.ObservableScrollView
import com.drasatro.duck.widget.keyboard.CalcKeyboard
import com.drasatro.duck.wxapi.WXHelper

/**
 * Only groups the dialog builders; there are no fields, so calls do not affect each other.
 */
object VIP2Dialog {
    /**
     * 超出数量弹窗
     */
    fun showOverCountDialog(
        context: Context,
        showBackBtn: Boolean = false,
        payFrom: Int,
    ) {
        // The setup block runs only when the context is an Activity; for any other Context none of
        // these fields are assigned before covert and show.
        TDialog(context).apply {
            (this.context as? Activity)?.let {
                isInit = true
                KeyboardUtils.hideSoftInput(it)
                window = it.window
                decorView = it.window.decorView
                decorRootView = decorView.rootView as ViewGroup
                rootView = ConstraintLayout(this.context)
                rootView.isClickable = true
                navigationSpace = View(this.context)
                navigationSpace.id = android.R.id.empty
                gravity = Gravity.CENTER
                margin = 18f
                isCancelable = false
                // The dim is raised only when it still equals exactly 0.4f in night mode, so 0.4
                // becomes 0.6 while a different value such as 0.5 is left alone.
                if (SkinManager.isNightMode() && background.dimAmount == 0.4f) {
                    background.dimAmount = 0.6f
                }
                // A CalcKeyboard is created only if useCalcKeyboard is already true on this
                // TDialog; this function never sets that flag itself.
                if (useCalcKeyboard) {
                    calcKeyboard = CalcKeyboard(this.context)
                }
            }
        }.covert(R.layout.dialog_vip) { dialog ->
            val s = when (payFrom) {
                // payFrom picks both the analytics event and the word put into the title: 12 logs
                // pop_account with 账户, and 3 logs pop_book with 账本. Any other value logs nothing
                // and leaves the word empty, so the title reads "-当前数量达到上限-".
                12 -> {
                    UMUtils.onEvent("pop_account")
                    "账户"
                }
                3 -> {
                    UMUtils.onEvent("pop_book")
                    "账本"
                }
                else -> ""
            }
            setText(R.id.tv_2, "-当前${s}数量达到上限-")
            // iv_back and v_close receive opposite flags, so whichever way showBackBtn is set, the
            // two views are handled in opposite ways.
            setGone(R.id.iv_back, !showBackBtn)
            setGone(R.id.v_close, showBackBtn)
            // Back and close share this one listener, and both just dismiss.
            setOnClickListener(R.id.v_close, R.id.iv_back) {
                dialog.dismiss()
            }

            setOnClickListener(R.id.tv_vip) {
                // The same payFrom is forwarded, so VIPActivity receives the code that opened this
                // popup.
                VIPActivity.start(context, payFrom)
                dialog.dismiss()
            }
        }.show()
    }

    /**
     * 显示好处说明弹窗
     */
    fun showIntroDialog(
        context: Context,
        payFrom: Int,
        showBackBtn: Boolean = false,
        dismissListener: (() -> Unit)? = null
    ) {
        TDialog(context).apply {
            (this.context as? Activity)?.let {
                isInit = true
                KeyboardUtils.hideSoftInput(it)
                window = it.window
                decorView = it.window.decorView
                decorRootView = decorView.rootView as ViewGroup
                rootView = ConstraintLayout(this.context)
                rootView.isClickable = true
                navigationSpace = View(this.context)
                navigationSpace.id = android.R.id.empty
                gravity = Gravity.CENTER
                isCancelable = false
                margin = 18f
                // The caller's callback is stored on the dialog before show; the default null
                // leaves no listener.
                this.dismissListener = dismissListener
                if (SkinManager.isNightMode() && background.dimAmount == 0.4f) {
                    background.dimAmount = 0.6f
                }
                if (useCalcKeyboard) {
                    calcKeyboard = CalcKeyboard(this.context)
                }
            }
        }.covert(R.layout.dialog_vip_intro) { dialog ->
            when (payFrom) {
                // This when has no else branch: codes other than the eight listed log no event,
                // but the dialog is still shown.
                5 -> UMUtils.onEvent("pop_resume")
                10 -> UMUtils.onEvent("pop_fingerprint")
                11 -> UMUtils.onEvent("pop_pattern")
                19 -> UMUtils.onEvent("pop_cycle")
                17 -> UMUtils.onEvent("pop_budget")
                18 -> UMUtils.onEvent("pop_calendar")
                2 -> UMUtils.onEvent("pop_export")
                15 -> UMUtils.onEvent("pop_picture")
            }
            setGone(R.id.iv_back, !showBackBtn)
            setGone(R.id.v_close, showBackBtn)
            setOnClickListener(R.id.v_close, R.id.iv_back) {
                dialog.dismiss()
            }
            setOnClickListener(R.id.tv_go_to_vip) {
                VIPActivity.start(context, payFrom)
                dialog.dismiss()
            }
        }.show()
    }

    /**
     * 新用户赠送会员
     */
    fun showNewUserOfferDialog(context: Context) {
        TDialog(context).apply {
            (this.context as? Activity)?.let {
                isInit = true
                KeyboardUtils.hideSoftInput(it)
                window = it.window
                decorView = it.window.decorView
                decorRootView = decorView.rootView as ViewGroup
                rootView = ConstraintLayout(this.context)
                rootView.isClickable = true
                navigationSpace = View(this.context)
                navigationSpace.id = android.R.id.empty
                margin = 18f
                gravity = Gravity.CENTER
                isCancelable = false
                if (SkinManager.isNightMode() && background.dimAmount == 0.4f) {
                    background.dimAmount = 0.6f
                }
                if (useCalcKeyboard) {
                    calcKeyboard = CalcKeyboard(this.context)
                }
            }
        }.covert(R.layout.dialog_vip_surprise) { dialog ->
            setOnClickListener(R.id.v_close) {
                dialog.dismiss()
            }
            setOnClickListener(R.id.tv_yes) {
                UMUtils.onEvent("pop_new_vip")
                // Both new-user offers log pop_new_vip and pass the fixed code 6 instead of a
                // parameter.
                VIPActivity.start(context, 6)
                dialog.dismiss()
            }
        }.show()
    }

    /**
     * 新用户赠送会员2, 点击小鸭子
     */
    fun showNewUserOffer2Dialog(context: Context) {
        TDialog(context).apply {
            (this.context as? Activity)?.let {
                isInit = true
                KeyboardUtils.hideSoftInput(it)
                window = it.window
                decorView = it.window.decorView
                decorRootView = decorView.rootView as ViewGroup
                rootView = ConstraintLayout(this.context)
                rootView.isClickable = true
                navigationSpace = View(this.context)
                navigationSpace.id = android.R.id.empty
                // Unlike most builders here, this one assigns no margin, so the TDialog's own
                // margin value stays in effect.
                gravity = Gravity.CENTER
                isCancelable = false
                if (SkinManager.isNightMode() && background.dimAmount == 0.4f) {
                    background.dimAmount = 0.6f
                }
                if (useCalcKeyboard) {
                    calcKeyboard = CalcKeyboard(this.context)
                }
            }
        }.covert(R.layout.dialog_new_user_offer) { dialog ->
            setOnClickListener(R.id.iv_duck) {
                UMUtils.onEvent("pop_new_vip")
                VIPActivity.start(context, 6)
                dialog.dismiss()
            }
            setOnClickListener(R.id.v_close) {
                dialog.dismiss()
            }
        }.show()
    }

    /**
     * 输入兑换码
     */
    fun showInputRedeemCodeDialog(context: BaseActivity2, listener: ((String) -> Unit)) {
        TDialog(context).apply {
            (this.context as? Activity)?.let {
                isInit = true
                KeyboardUtils.hideSoftInput(it)
                window = it.window
                decorView = it.window.decorView
                decorRootView = decorView.rootView as ViewGroup
                rootView = ConstraintLayout(this.context)
                rootView.isClickable = true
                navigationSpace = View(this.context)
                navigationSpace.id = android.R.id.empty
                margin = 18f
                gravity = Gravity.CENTER
                isCancelable = false
                if (SkinManager.isNightMode() && background.dimAmount == 0.4f) {
                    background.dimAmount = 0.6f
                }
                if (useCalcKeyboard) {
                    calcKeyboard = CalcKeyboard(this.context)
                }
            }
        }.covert(R.layout.dialog_input) { dialog ->
            context.loadSkin(dialog.rootView)
            val et_input = getView<EditText>(R.id.et_input)
            et_input.run {
                // Typing is limited to ASCII digits and letters, so spaces and punctuation cannot
                // be entered from the keyboard.
                keyListener = DigitsKeyListener.getInstance("0123456789qwertyuioplkjhgfdsazxcvbnmQWERTYUIOPLKJHGFDSAZXCVBNM")
            }

            EditTextUtils.addEditTextEnableListener(getView(R.id.tv_yes), et_input)
            showKeyboardView = et_input
            et_input.hint = "输入兑换码"
            setText(R.id.tv_title, "会员兑换码")
            setOnClickListener(R.id.tv_no) {
                dialog.dismiss()
            }
            setOnClickListener(R.id.tv_yes) {
                // Checks run in a fixed order and stop at the first failure. " ab12c " trims to
                // "ab12c", which has length 5 and gets the format error, and the VIP check is
                // never reached.
                val input = et_input.text.toString().trim()
                if (input.isEmpty()) {
                    toast { "请输入内容" }
                    return@setOnClickListener
                }
                if (input.length < 6) {
                    toast { "兑换码输入错误" }
                    return@setOnClickListener
                }
                // The permanent-VIP check comes last, so a badly formatted code gets the format
                // message even for a permanent member.
                if (VIPHelper.isForeverVIP()) {
                    toast { "兑换失败，您已是永久会员" }
                    return@setOnClickListener
                }
                // The listener receives the trimmed code upper-cased, for example "abc123" becomes
                // "ABC123". The dialog closes only on this path; every failed check leaves it
                // open.
                listener(input.uppercase())
                dialog.dismiss()
            }
        }.show()
    }

    /**
     * 输入邀请码弹框
     */
    fun showInviteCodeDialog(context: Context, listener: ((String) -> Unit)) {
        TDialog(context).apply {
            (this.context as? Activity)?.let {
                isInit = true
                KeyboardUtils.hideSoftInput(it)
                window = it.window
                decorView = it.window.decorView
                decorRootView = decorView.rootView as ViewGroup
                rootView = ConstraintLayout(this.context)
                rootView.isClickable = true
                navigationSpace = View(this.context)
                navigationSpace.id = android.R.id.empty
                margin = 18f
                gravity = Gravity.CENTER
                isCancelable = false
                if (SkinManager.isNightMode() && background.dimAmount == 0.4f) {
                    background.dimAmount = 0.6f
                }
                if (useCalcKeyboard) {
                    calcKeyboard = CalcKeyboard(this.context)
                }
            }
        }.covert(R.layout.dialog_input) { dialog ->
            val et_input = getView<EditText>(R.id.et_input)
            et_input.run {
                // Uses the same character filter as the redeem dialog.
                keyListener = DigitsKeyListener.getInstance("0123456789qwertyuioplkjhgfdsazxcvbnmQWERTYUIOPLKJHGFDSAZXCVBNM")
            }
            EditTextUtils.addEditTextEnableListener(getView(R.id.tv_yes), et_input)
            showKeyboardView = et_input
            et_input.hint = "请输入邀请码"
            setText(R.id.tv_title, "填写邀请码")
            setOnClickListener(R.id.tv_no) {
                dialog.dismiss()
            }
            setOnClickListener(R.id.tv_yes) {
                val input = et_input.text.toString().trim()
                // Same empty and length checks as the redeem dialog, but there is no VIP check
                // here.
                if (input.isEmpty()) {
                    toast { "请输入内容" }
                    return@setOnClickListener
                }
                if (input.length < 6) {
                    toast { "邀请码输入错误" }
                    return@setOnClickListener
                }
                // The trimmed code is passed upper-cased, and the dialog closes only after the
                // listener has returned.
                listener(input.uppercase())
                dialog.dismiss()
            }
        }.show()
    }


    /**
     * vip时间已过期
     */
    fun showVIPTimeOverDialog(context: Context) {
        TDialog(context).apply {
            (this.context as? Activity)?.let {
                isInit = true
                KeyboardUtils.hideSoftInput(it)
                window = it.window
                decorView = it.window.decorView
                decorRootView = decorView.rootView as ViewGroup
                rootView = ConstraintLayout(this.context)
                rootView.isClickable = true
                navigationSpace = View(this.context)
                navigationSpace.id = android.R.id.empty
                margin = 18f
                isCancelable = false
                gravity = Gravity.CENTER
                if (SkinManager.isNightMode() && background.dimAmount == 0.4f) {
                    background.dimAmount = 0.6f
                }
                if (useCalcKeyboard) {
                    calcKeyboard = CalcKeyboard(this.context)
                }
            }
        }.covert(R.layout.dialog_vip_past_due) { dialog ->
            val string = R.string.vip_hint_over_date.string()
            // vipEndDate is formatted with TimeUtils' year-month-day pattern and substituted into
            // vip_hint_over_date, so that string resource must contain one format placeholder.
            val time = UserHelper.getInstance().user.vipEndDate
            val format = TimeUtils.getCHYearMonthDayFormat()
            val s = String.format(string, time.formatTime(format))
            setText(R.id.tv_over_date, s)

            setOnClickListener(R.id.v_close) {
                dialog.dismiss()
            }

            setOnClickListener(R.id.tv_vip) {
                // Here the dialog is dismissed before VIPActivity starts, with the fixed code 7.
                dialog.dismiss()
                VIPActivity.start(context, 7)
            }
        }.show()
    }

    //给用户的信
    fun showLetterDialog(context: Context) {
        TDialog(context).apply {
            (this.context as? Activity)?.let {
                isInit = true
                KeyboardUtils.hideSoftInput(it)
                window = it.window
                decorView = it.window.decorView
                decorRootView = decorView.rootView as ViewGroup
                rootView = ConstraintLayout(this.context)
                rootView.isClickable = true
                navigationSpace = View(this.context)
                navigationSpace.id = android.R.id.empty
                gravity = Gravity.CENTER
                isCancelable = false
                if (SkinManager.isNightMode() && background.dimAmount == 0.4f) {
                    background.dimAmount = 0.6f
                }
                if (useCalcKeyboard) {
                    calcKeyboard = CalcKeyboard(this.context)
                }
            }
        }.covert(R.layout.dialog_letter2) { dialog ->
            val ll_down = getView<LinearLayout>(R.id.ll_down)
            val scroll_view = getView<ObservableScrollView>(R.id.scroll_view)
            val tv_ok = getView<TextView>(R.id.tv_yes)
            setText(R.id.tv_1, "亲爱的 ${UserHelper.getInstance().user.nickname} 小主:")

            setOnClickListener(R.id.tv_yes) {
                dialog.dismiss()
            }
            // The first check is posted so that it runs after layout; while covert is still
            // running, the height and top positions are not yet measured.
            tv_ok.post {
                // The argument passed is whether the scroll view's height exceeds the confirm
                // button's top, meaning the whole letter fits without scrolling.
                ll_down.invisible(scroll_view.height > tv_ok.top)
            }

            // On each scroll the visible bottom is height plus y. With a height of 800 and a
            // button top of 1200, y = 400 gives 1200, which is not greater, so false; y = 401
            // gives true.
            scroll_view.setScrollViewListener { sv, x, y, oldx, oldy ->
                ll_down.invisible(scroll_view.height + y > tv_ok.top)
            }
        }.show()
    }

    /**
     * 购买成功后，调转的弹窗
     */
    fun showVipSuccessDialog(context: BaseActivity2, _message: String) {
        TDialog(context).apply {
            (this.context as? Activity)?.let {
                isInit = true
                KeyboardUtils.hideSoftInput(it)
                window = it.window
                decorView = it.window.decorView
                decorRootView = decorView.rootView as ViewGroup
                rootView = ConstraintLayout(this.context)
                rootView.isClickable = true
                navigationSpace = View(this.context)
                navigationSpace.id = android.R.id.empty
                gravity = Gravity.CENTER
                margin = 18f
                isCancelable = false
                if (SkinManager.isNightMode() && background.dimAmount == 0.4f) {
                    background.dimAmount = 0.6f
                }
                if (useCalcKeyboard) {
                    calcKeyboard = CalcKeyboard(this.context)
                }
            }
        }.covert(R.layout.dialog_vip) { dialog ->
            setGone(R.id.tv_2, true)
            // _message is passed through html(), so the caller may include markup in it.
            setText(R.id.tv_1, _message.html())
            setText(R.id.tv_vip, "去添加")
            setOnClickListener(R.id.tv_vip) {
                // The button now opens WeChat through WXHelper instead of VIPActivity, then closes
                // the dialog.
                WXHelper.jumpWechat(context)
                dialog.dismiss()
            }
            setOnClickListener(R.id.v_close) {
                dialog.dismiss()
            }
        }.show()
    }

    /**
     * 会员退回弹窗
     * @param listener Boolean 点击“立即购买”，传 true
     */
    fun showVipBackDialog(context: Context, listener: ((Boolean) -> Unit)) {
        TDialog(context).apply {
            (this.context as? Activity)?.let {
                isInit = true
                KeyboardUtils.hideSoftInput(it)
                window = it.window
                decorView = it.window.decorView
                decorRootView = decorView.rootView as ViewGroup
                rootView = ConstraintLayout(this.context)
                rootView.isClickable = true
                navigationSpace = View(this.context)
                navigationSpace.id = android.R.id.empty
                gravity = Gravity.CENTER
                margin = 18f
                isCancelable = false
                if (SkinManager.isNightMode() && background.dimAmount == 0.4f) {
                    background.dimAmount = 0.6f
                }
                if (useCalcKeyboard) {
                    calcKeyboard = CalcKeyboard(this.context)
                }
            }
        }.covert(R.layout.dialog_vip_back) { dialog ->
            val now = curTime().substring(0, 8)
            MMKVUtil.put("vip_back_date", now)

            // Each button logs vip_return with its own label; this one passes false to the
            // listener.
            setOnClickListener(R.id.tv_message) {
                UMUtils.onEvent("vip_return", "我已知晓")
                listener(false)
                dialog.dismiss()
            }

            // Buy is the only path that passes true, which matches the KDoc for listener.
            setOnClickListener(R.id.tv_buy) {
                UMUtils.onEvent("vip_return", "立即购买")
                listener(true)
                dialog.dismiss()
            }
        }.show()
    }


}
