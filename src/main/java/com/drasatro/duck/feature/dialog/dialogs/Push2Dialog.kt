/*
 * Builds and shows the app's prompt dialogs: an annual report push, an image announcement, an
 * upgrade notice, the privacy agreement pair and a store rating prompt. Each public method creates
 * a TDialog, configures it through the private setup extension, binds views and click handlers
 * inside covert, then calls show. Stored MMKV flags gate the agreement dialogs, so once accepted
 * they call the listener at once. The agreement dialog and its re-confirmation dialog open each
 * other and pass the same listener along; each of their buttons either accepts, moves to the other
 * dialog or exits the app.
 */
package com.drasatro.duck.feature.dialog.dialogs

import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.drasatro.duck.App
import com.drasatro.duck.R
import com.drasatro.duck.data.model.Announcement
import com.drasatro.duck.dialog.TDialog
import com.drasatro.duck.feature.annual.AnnualWebActivity
import com.drasatro.duck.feature.skin.SkinManager
import com.drasatro.duck.util.KeyboardUtils
import com.drasatro.duck.util.MarketUtils
import com.drasatro.duck.util.SpannableUtils
import com.drasatro.duck.util.UMUtils
import com.drasatro.duck.util.appendGuid
import com.drasatro.duck.util.color
import com.drasatro.duck.util.curTime
import com.drasatro.duck.util.ext.MMKVUtil
import com.drasatro.duck.util.ext.html
import com.drasatro.duck.util.string
import com.drasatro.duck.widget.keyboard.CalcKeyboard
import com.mob.MobSDK
import com.qmuiteam.qmui.widget.textview.QMUISpanTouchFixTextView

object Push2Dialog {

    /**
     * 绑定到宿主 Activity 的窗口并应用配置；上下文不是 Activity 时不做任何设置
     */
    private fun TDialog.setup(block: TDialog.() -> Unit): TDialog {
        (context as? Activity)?.let {
            this.init = true
            // Any soft keyboard open on the host activity is hidden before the dialog's views are
            // built.
            KeyboardUtils.hideSoftInput(it)
            window = it.window
            decorView = it.window.decorView
            // The dialog draws inside the host's own window, so the decor view's root is cast to
            // ViewGroup, which a standard activity window provides.
            decorRootView = decorView.rootView as ViewGroup
            rootView = ConstraintLayout(context)
            rootView.isClickable = true
            navigationSpace = View(context)
            navigationSpace.id = android.R.id.empty
            // The caller's block runs after these views exist but before the night-mode and
            // keyboard checks, so the dim amount and useCalcKeyboard it sets are the values those
            // checks see.
            block()
            // 夜间模式下加深默认遮罩
            if (SkinManager.isNightMode() && background.dimAmount == 0.4f) {
                background.dimAmount = 0.6f
            }
            // The keyboard is created only when the block enabled useCalcKeyboard, which none of
            // the dialogs in this object do.
            if (useCalcKeyboard) {
                calcKeyboard = CalcKeyboard(context)
            }
        }
        // The same instance is returned, so covert and show chain onto it.
        return this
    }

    /**
     * 显示年报活动推送对话框
     */
    fun showAnnualDialog(context: Context) {
        TDialog(context)
            .setup {
                setMargin(18f)
                setGravity(Gravity.BOTTOM)
                setCancelable(false)
                setInAnim(R.anim.slide_enter)
                setOutAnim(R.anim.slide_exit)
                setMarginBottom(12f)
            }
            .covert(R.layout.dialog_annual_push) { dialog ->
                UMUtils.onEvent("activityreport_pop", UMUtils.getIsVIPValue())
                // The shown flag is written as soon as the layout is bound, so it is set whichever
                // button the user presses.
                MMKVUtil.put("duck_annual_push" + "2022".appendGuid(), true)
                setOnClickListener(R.id.tv_no) {
                    UMUtils.onEvent("activityreport_pop_option", "拒绝")
                    dialog.dismiss()
                }

                setOnClickListener(R.id.tv_yes) {
                    UMUtils.onEvent("activityreport_pop_check", UMUtils.getIsVIPValue())
                    UMUtils.onEvent("activityreport_pop_option", "查看")
                    // The activity is started from the caller's context before the dialog is
                    // dismissed.
                    AnnualWebActivity.start(context)
                    dialog.dismiss()
                }
        }.show()
    }

    /**
     *  显示公告对话框（图片样式）
     */
    fun showAnnouncementImageDialog(context: Context, bean: Announcement, listener: () -> Unit) {
        // The dialog is built only inside onResourceReady, so nothing appears until the image has
        // loaded, and nothing at all if it never does.
        Glide.with(context)
            .load(bean.imgUrl)
            .into(object : CustomTarget<Drawable>() {
            override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                TDialog(context).setup {
                    setMargin(40f)
                    setGravity(Gravity.CENTER)
                    setCancelable(false)
                }.covert(R.layout.dialog_announcement_image) { dialog ->
                    setText(R.id.tv_title, bean.title)
                    setText(R.id.tv_message, bean.content)
                    setText(R.id.tv_yes, bean.rightButtonText)
                    setText(R.id.tv_no, bean.leftButtonText)
                    // The drawable Glide delivered is set directly, so the image is already there
                    // when the dialog appears.
                    getView<ImageView>(R.id.image).setImageDrawable(resource)
                    setOnClickListener(R.id.tv_yes) {
                        // Only the right button runs the caller's listener; the left button just
                        // closes.
                        listener.invoke()
                        dialog.dismiss()
                    }

                    setOnClickListener(R.id.tv_no) {
                        dialog.dismiss()
                    }
                }.show()
            }

            override fun onLoadCleared(placeholder: Drawable?) {
            }
        })
    }

    /**
     * 升级确认对话框
     * @param message String
     */
    fun showUpgradeDialog(context: Context, message: String) {
        TDialog(context).setup {
            setMargin(18f)
            setGravity(Gravity.CENTER)
            setCancelable(false)
        }.covert(R.layout.dialog_upgrade) { dialog ->
            setText(R.id.tv_content, message)
            // Opening the store does not dismiss the dialog; only the close icon does, so the
            // prompt remains when the user comes back.
            setOnClickListener(R.id.tv_upgrade) {
                MarketUtils.openMarket()
            }
            setOnClickListener(R.id.iv_close) {
                dialog.dismiss()
            }
        }.show()
    }

    /**
     * 协议再次确认弹窗
     */
    fun showAgreeAgainDialog(context: Context) {
        // The public overload passes a no-op listener, so accepting from here reopens the
        // agreement dialog with nothing to call afterwards.
        showAgreeAgainDialog(context) {}
    }

    private fun showAgreeAgainDialog(context: Context, listener: () -> Unit) {
        TDialog(context).setup {
            setMargin(18f)
            setGravity(Gravity.BOTTOM)
            setCancelable(false)
        }.covert(R.layout.dialog_agree_again) { dialog ->
            val textView = getView<QMUISpanTouchFixTextView>(R.id.tv_message)
            textView.setMovementMethodDefault()
            textView.text = SpannableUtils.generateSp(context, "《隐私政策》", "《用户条款》", string(
                R.string.html_agreement
            ), color(
                R.color.yellow_FFC200
            ))
            // Declining in this second dialog exits the app, so from here the user can only exit
            // or return to the agreement dialog.
            setOnClickListener(R.id.tv_no) {
                // 关闭应用
                App.exitApp()
            }
            setOnClickListener(R.id.tv_yes) {
                // Accepting here reopens the agreement dialog with the caller's callback. If the flag
                // is already stored, it returns at once without showing anything.
                showAgreementDialog(context, listener)
                dialog.dismiss()
            }
        }.show()
    }

    /**
     * 免责声明
     */
    fun showAgreementDialog(context: Context, listener: () -> Unit) {
        // 已经同意
        if (MMKVUtil.get("first_install_agreement", false)) {
            // When the flag is already stored, the listener runs synchronously and no dialog is
            // created.
            listener()
            return
        }
        TDialog(context).setup {
            setGravity(Gravity.CENTER)
            setCancelable(false)
            setMargin(18f)
        }.covert(R.layout.dialog_agreement) { dialog ->
            val textView = getView<QMUISpanTouchFixTextView>(R.id.tv_html)

            val tv1 = getView<TextView>(R.id.tv_1)
            // Each of the six labels is re-read from its layout text and replaced by the html()
            // result, so markup in those strings is shown formatted.
            tv1.text = tv1.text.toString().html()
            val tv2 = getView<TextView>(R.id.tv_2)
            tv2.text = tv2.text.toString().html()
            val tv3= getView<TextView>(R.id.tv_3)
            tv3.text = tv3.text.toString().html()
            val tv4 = getView<TextView>(R.id.tv_4)
            tv4.text = tv4.text.toString().html()
            val tv5 = getView<TextView>(R.id.tv_5)
            tv5.text = tv5.text.toString().html()
            val tv6 = getView<TextView>(R.id.tv_6)
            tv6.text = tv6.text.toString().html()

            textView.isSelected = true
            textView.setMovementMethodDefault()
            textView.text = SpannableUtils.generateSp(context, "《隐私政策》", "《用户条款》", string(
                R.string.html_agreement
            ), color(
                R.color.yellow_FFC200
            ))
            setOnClickListener(R.id.tv_yes) {
                // Order here: listener first, then the flag that lets later calls skip this
                // dialog, then the grant result reported to MobSDK.
                listener()
                MMKVUtil.put("first_install_agreement", true)
                // 用户同意的话，自动设置为true
                MobSDK.submitPolicyGrantResult(true, null)
                dialog.dismiss()
            }
            setOnClickListener(R.id.tv_no) {
                // 二次确认协议
                showAgreeAgainDialog(context, listener)
                dialog.dismiss()
            }
        }.show()
    }

    /**
     * 展示协议对话框
     */
    fun showAgreementAlertDialog(context: Context, key: String, listener: () -> Unit) {
        // 已经同意
        if (MMKVUtil.get(key, false)) {
            // This works like showAgreementDialog, but the caller chooses the flag key, so each
            // key gates its own agreement.
            listener()
            return
        }
        TDialog(context).setup {
            setGravity(Gravity.CENTER)
            setCancelable(false)
            setMargin(18f)
        }.covert(R.layout.dialog_agreement_alert) { dialog ->
            val textView = getView<QMUISpanTouchFixTextView>(R.id.tv_message)
            textView.isSelected = true
            textView.setMovementMethodDefault()
            // Unlike the other agreement dialogs, the source text is the layout's own text and the
            // titles are passed without brackets.
            textView.text = SpannableUtils.generateSp(context, "隐私政策", "用户条款", textView.text.toString(), color(
                R.color.yellow_FFC200
            ))
            setOnClickListener(R.id.tv_yes) {
                // Here the flag is stored before the listener runs, the reverse of
                // showAgreementDialog; declining stores nothing, so the next call shows the dialog
                // again.
                MMKVUtil.put(key, true)
                listener()
                dialog.dismiss()
            }
            setOnClickListener(R.id.tv_no) {
                dialog.dismiss()
            }
        }.show()
    }

    /**
     * 去评价对话框
     * @param isFirst 是否是第一次启动
     */
    fun showGoodAppraiseDialog(isFirst: Boolean) {
        // Without a current activity the prompt is silently skipped.
        val activity = App.currentActivity() ?: return
        // No margin is set, so whatever TDialog uses by default applies.
        TDialog(activity).setup {
            setGravity(Gravity.BOTTOM)
            setCancelable(false)
        }.covert(R.layout.dialog_good_appraise) { dialog ->
            setOnClickListener(R.id.tv_no) {
                if (isFirst) {
                    // Only a decline on first launch writes 3 to this count; later declines leave
                    // it unchanged.
                    MMKVUtil.put("first_install_event_insert_count", 3)
                }
                dialog.dismiss()
            }
            setOnClickListener(R.id.tv_yes) {
                // The time is recorded only on acceptance and before the store opens; declining
                // leaves the last recorded time as it was.
                MMKVUtil.put("last_good_appraise_time", curTime())
                MarketUtils.openMarket()
                dialog.dismiss()
            }
        }.show()
    }
}
