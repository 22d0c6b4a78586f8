/*
 * Builds three bottom-anchored share dialogs on TDialog, all in the same order: create a TDialog,
 * fill its window, root and navigation fields by hand when the context is an Activity, call covert
 * with a layout and a block that wires the click targets, then show. The invite dialog renders an
 * off-screen card of the current user's avatar, nickname and invite code and passes that view to
 * ShareHelper. The report dialog passes a view supplied by the caller. The link dialog passes
 * title, message, image URL and link instead of a view. Every click logs a UMUtils event with the
 * dialog's event key and a target label, then dismisses.
 */
package com.drasatro.duck.feature.dialog.dialogs

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.drasatro.duck.R
import com.drasatro.duck.base.BaseActivity2
import com.drasatro.duck.common.UserHelper
import com.drasatro.duck.dialog.TDialog
import com.drasatro.duck.feature.skin.SkinManager
import com.drasatro.duck.share.ShareHelper
import com.drasatro.duck.util.KeyboardUtils
import com.drasatro.duck.util.TLog
import com.drasatro.duck.util.UMUtils
import com.drasatro.duck.util.invisible
import com.drasatro.duck.util.toast
import com.drasatro.duck.widget.keyboard.CalcKeyboard

/**
 * Holds no state; each call creates and shows its own TDialog, so nothing is shared between calls.
 */
object Share2Dialog {

    /**
     * UserHelper's user is read inside the covert block, so the dialog shows whichever user is
     * current when that block runs.
     */
    fun showInviteShareDialog(context: BaseActivity2) {
        // Unlike the other two builders, no background block sets dimAmount here, so the
        // night-mode bump below happens only if the dialog's dimAmount is already exactly 0.4f.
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
            // The spacer gets the framework id android.R.id.empty, giving it a fixed id inside the
            // ConstraintLayout root.
            dialog.navigationSpace.id = android.R.id.empty
            dialog.gravity = Gravity.BOTTOM
            dialog.navBarColor = SkinManager.bgCard()
            // night mode darkens the default dim
            if (SkinManager.isNightMode() && dialog.background.dimAmount == 0.4f) {
                dialog.background.dimAmount = 0.6f
            }
            // The CalcKeyboard is created only when useCalcKeyboard is set; none of the share
            // layouts here refer to it.
            if (dialog.useCalcKeyboard) {
                dialog.calcKeyboard = CalcKeyboard(dialog.context)
            }
        }
        dialog.covert(R.layout.dialog_share3) { dialog ->
            val user = UserHelper.getInstance().user
            // These calls fill the dialog's own visible labels; the inflated card below has views
            // with the same ids, but it is searched separately through inflate.findViewById.
            setText(R.id.tv_invite_code, user.inviteCode)
            setText(R.id.tv_nickname, user.nickname)

            val shareView = getView(R.id.viewShare) as ViewGroup
            val inflate: View =
                LayoutInflater.from(context).inflate(R.layout.view_share2, null, false)
            val imageViewAvatar =
                inflate.findViewById<ImageView>(R.id.iv_avatar)

            Glide.with(context).load(user.avatarUrl).apply(RequestOptions.circleCropTransform())
                .into(imageViewAvatar)

            val tvNickname = inflate.findViewById<TextView>(R.id.tv_nickname)
            tvNickname.text = user.nickname

            val tvInviteCode = inflate.findViewById<TextView>(R.id.tv_invite_code)
            tvInviteCode.text = user.inviteCode

            shareView.addView(inflate)

            // the share image is rendered from this hidden view at a fixed size
            val layoutParams = inflate.layoutParams
            TLog.e("logcat", "layoutParams:$layoutParams  shareView:$inflate")
            // layoutParams is read only after addView, which keeps it non-null. The width is fixed
            // at 1080 and the height follows a 1.2972 ratio: 1080 * 1.2972 = 1400.976, which toInt
            // truncates to 1400.
            layoutParams.width = 1080
            layoutParams.height = (layoutParams.width * 1.2972).toInt()

            // The card is hidden but stays attached to shareView; it is the view every click
            // handler below passes to ShareHelper.
            inflate.invisible(true)


            // The same URL is loaded a second time, now into the dialog's visible avatar; both
            // loads use a circle crop.
            Glide.with(context).load(user.avatarUrl).apply(RequestOptions.circleCropTransform())
                .into(getView(R.id.iv_avatar) as ImageView)

            // Each target keeps the same order: share the card, log the event key with that
            // target's label, then dismiss. The lambda's dialog parameter shadows the outer
            // TDialog.
            setOnClickListener(intArrayOf(R.id.ll_wechat)) {
                ShareHelper.shareWeChat(inflate, context)
                UMUtils.onEvent("share_invite_app", "微信")
                dialog.dismiss()
            }
            setOnClickListener(intArrayOf(R.id.ll_moment)) {
                ShareHelper.shareMoment(inflate, context);
                UMUtils.onEvent("share_invite_app", "朋友圈")
                dialog.dismiss()
            }

            setOnClickListener(intArrayOf(R.id.ll_sina)) {
                ShareHelper.shareSina(inflate, context)
                UMUtils.onEvent("share_invite_app", "微博")
                dialog.dismiss()
            }

            setOnClickListener(intArrayOf(R.id.ll_qq)) {
                ShareHelper.shareQQ(inflate, context)
                UMUtils.onEvent("share_invite_app", "QQ")
                dialog.dismiss()
            }

            setOnClickListener(intArrayOf(R.id.ll_qq_zone)) {
                ShareHelper.shareQZone(inflate, context)
                UMUtils.onEvent("share_invite_app", "QQ空间")
                dialog.dismiss()
            }

            // Saving locally reuses the same card view and event key as the share targets.
            setOnClickListener(intArrayOf(R.id.ll_local_save)) {
                ShareHelper.saveLocal(inflate, context)
                UMUtils.onEvent("share_invite_app", "保存相册")
                dialog.dismiss()
            }
        }.show()
    }

    /**
     * This dialog shares a view the caller has already built. Its background block sets dimAmount
     * to 0.4f, the exact value the night-mode check looks for.
     */
    fun showShareDialog(context: Context, shareView: View) {
        val dialog = TDialog(context).background {
            dimAmount = 0.4f
        }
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
            // Only this dialog adds a 12f bottom margin; it and the link dialog set the slide
            // enter and exit animations.
            dialog.marginBottom = 12f
            dialog.inAnim = R.anim.slide_enter
            dialog.outAnim = R.anim.slide_exit
            dialog.navBarColor = SkinManager.bgCard()
            // night mode darkens the default dim
            if (SkinManager.isNightMode() && dialog.background.dimAmount == 0.4f) {
                dialog.background.dimAmount = 0.6f
            }
            if (dialog.useCalcKeyboard) {
                dialog.calcKeyboard = CalcKeyboard(dialog.context)
            }
        }
        dialog.covert(R.layout.dialog_share4) { dialog ->
            val activity = context as Activity

            // The cast just above needs an Activity context and throws for any other, whereas the
            // setup block uses as? and skips quietly. Each handler passes that Activity and the
            // caller's shareView.
            setOnClickListener(intArrayOf(R.id.ll_wechat)) {
                ShareHelper.shareWeChat(shareView, activity)
                UMUtils.onEvent("activityreport_share_success", "微信")
                dialog.dismiss()
            }
            setOnClickListener(intArrayOf(R.id.ll_moment)) {
                ShareHelper.shareMoment(shareView, activity);
                UMUtils.onEvent("activityreport_share_success", "朋友圈")
                dialog.dismiss()
            }

            setOnClickListener(intArrayOf(R.id.ll_sina)) {
                ShareHelper.shareSina(shareView, activity)
                UMUtils.onEvent("activityreport_share_success", "微博")
                dialog.dismiss()
            }

            setOnClickListener(intArrayOf(R.id.ll_qq)) {
                ShareHelper.shareQQ(shareView, activity)
                UMUtils.onEvent("activityreport_share_success", "QQ")
                dialog.dismiss()
            }

            setOnClickListener(intArrayOf(R.id.ll_qq_zone)) {
                ShareHelper.shareQZone(shareView, activity)
                UMUtils.onEvent("activityreport_share_success", "QQ空间")
                dialog.dismiss()
            }

            setOnClickListener(intArrayOf(R.id.ll_local_save)) {
                ShareHelper.saveLocal(shareView, activity)
                UMUtils.onEvent("activityreport_share_success", "保存相册")
                dialog.dismiss()
            }
        }.show()
    }

    /**
     * This dialog shares a link rather than a rendered view; title, message, imageUrl and url go
     * to ShareHelper unchanged.
     */
    fun showShare5Dialog(
        context: Context,
        title: String,
        message: String,
        imageUrl: String,
        url: String
    ) {
        val dialog = TDialog(context).background {
            dimAmount = 0.4f
        }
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
            // night mode darkens the default dim
            if (SkinManager.isNightMode() && dialog.background.dimAmount == 0.4f) {
                dialog.background.dimAmount = 0.6f
            }
            if (dialog.useCalcKeyboard) {
                dialog.calcKeyboard = CalcKeyboard(dialog.context)
            }
        }
        dialog.covert(R.layout.dialog_share5) { dialog ->
            val activity = context as Activity

            setOnClickListener(intArrayOf(R.id.ll_wechat)) {
                ShareHelper.shareWeChat(
                    title, message, imageUrl, url,
                    activity
                )
                UMUtils.onEvent("activityfree_share_success", "微信")
                dialog.dismiss()
            }
            setOnClickListener(intArrayOf(R.id.ll_moment)) {
                ShareHelper.shareMoment(
                    title, message, imageUrl, url,
                    activity
                )
                UMUtils.onEvent("activityfree_share_success", "朋友圈")
                dialog.dismiss()
            }

            // Here the event is logged before the copy, whereas the share handlers log after
            // calling ShareHelper.
            setOnClickListener(intArrayOf(R.id.ll_copy_link)) {
                UMUtils.onEvent("activityfree_share_success", "复制链接")

                val cmb: ClipboardManager =
                    activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                // The clip holds only url, under the label "text", and replaces the clipboard's
                // current primary clip.
                cmb.setPrimaryClip(ClipData.newPlainText("text", url))

                toast { "复制成功，快发给小伙伴吧" }
                dialog.dismiss()
            }
        }.show()
    }


}
