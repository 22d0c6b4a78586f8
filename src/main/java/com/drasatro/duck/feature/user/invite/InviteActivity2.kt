/*
 * Drives an invite screen: loadData fetches invite info through HttpUser in a coroutine, keeps it
 * in info, and passes parts of it to four lazily built child views stacked in fl_container. The
 * tab buttons call clickItem so that only one child view is visible at a time. The reward list
 * shown by view4 is always rebuilt through processRewardList, which puts rewards that can still be
 * claimed before the claimed ones. An EventBus refresh event either patches one reward in the
 * cached info or reloads everything. The remaining listeners handle entering an invite code,
 * copying the user's own code, sharing and app bar colouring.
 */
package com.drasatro.duck.feature.user.invite

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.Gravity
import android.view.View

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.drasatro.duck.R
import com.drasatro.duck.base.BaseActivity2
import com.drasatro.duck.common.UserHelper
import com.drasatro.duck.data.model.InviteInfo
import com.drasatro.duck.event.Event
import com.drasatro.duck.feature.dialog.dialogs.AppDialog
import com.drasatro.duck.feature.dialog.dialogs.Share2Dialog
import com.drasatro.duck.feature.dialog.dialogs.UserDialog2
import com.drasatro.duck.feature.dialog.dialogs.VIP2Dialog
import com.drasatro.duck.feature.user.account.AccountActivity
import com.drasatro.duck.manager.HttpUser
import com.drasatro.duck.manager.PermissionManager
import com.drasatro.duck.util.curTime
import com.drasatro.duck.util.gone
import com.drasatro.duck.util.invisible
import com.drasatro.duck.util.toast
import com.drasatro.duck.util.UMUtils
import com.drasatro.duck.util.ext.withDefault
import com.google.android.material.appbar.AppBarLayout

import kotlinx.android.synthetic.main.activity_invite.*
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import kotlin.math.abs

class InviteActivity2 : BaseActivity2() {
    companion object {
        @JvmStatic
        fun start(context: Context) {
            context.startActivity(Intent(context, InviteActivity2::class.java))
        }
    }
    /**
     * Holds the last non-null response from loadData. It stays null until then, so a reward-claim
     * event that arrives earlier changes nothing.
     */
    var info: InviteInfo? = null
    /**
     * Each child view is created on first access. The order in which initView adds them matches
     * the index that clickItem uses: view1 is 0 through view4 is 3.
     */
    private val view1 by lazy {
        Invite1View(this)
    }
    private val view2 by lazy {
        Invite2View(this)
    }
    private val view3 by lazy {
        Invite3View(this)
    }
    private val view4 by lazy {
        Invite4View(this)
    }

    /**
     * All four views are attached first, and then tab 0 is selected so that only view1 and panel_1
     * remain visible.
     */
    override fun initView() {
        fl_container.addView(view1)
        fl_container.addView(view2)
        fl_container.addView(view3)
        fl_container.addView(view4)
        clickItem(view_tab_selected_bg_1, 0)
    }

    override fun isRegisterEventBus(): Boolean {
        return true
    }

    /**
     * Delivered on the main thread because the handler touches views. Only TYPE_REFRESH_INVITE is
     * acted on.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: Event) {
        when (event.type) {
            Event.TYPE_REFRESH_INVITE -> {
                // A positive id marks that reward as claimed locally; otherwise everything is reloaded
                val rewardId = event.data as? Int ?: 0
                if (rewardId > 0) {
                    // A coroutine is needed because processRewardList suspends. For example, data
                    // 5 sets status 1 and the current time on the item with id 5, so the rebuilt
                    // list moves it to the top of the claimed group. If no item has that id, the
                    // list is rebuilt unchanged.
                    launch {
                        info?.let { info ->
                            info.expansionList.firstOrNull { it.id == rewardId }?.apply {
                                updateDate = curTime()
                                status = 1
                            }
                            view4.setData(processRewardList(info))
                        }
                    }
                } else {
                    loadData()
                }
            }
        }
    }

    /**
     * The code label comes from the cached user before the request is made. The loading dialog is
     * dismissed even when the response is null, and in that case the previous info and views stay
     * as they were.
     */
    override fun loadData() {
        tv_mine_invite_code.text = "我的邀请码   " + UserHelper.getInstance().user.inviteCode
        launch {
            showLoadingDialog()
            val normalInfo = HttpUser.userInviteInfo()
            if (normalInfo != null) {
                info = normalInfo
                reloadInviteStatus(normalInfo.inviteNickname)
                tv_invite_count.text = "${normalInfo.inviteList.size}"
                view1.setData(normalInfo)
                view2.setData(normalInfo.tipContent)
                view3.setData(normalInfo.inviteList)
                view4.setData(processRewardList(normalInfo))
            }
            dismissLoadingDialog()
        }
    }

    /**
     * Rewards with status 0 stay as clickable entries, and every other status is set to item type
     * 1. Each group is sorted newest first, the clickable ones by createDate and the claimed ones
     * by updateDate. Then comes the clickable group, a type 2 header and the claimed group.
     * Example: (status 0, created 1), (status 1, updated 3), (status 0, created 2), (status 1,
     * updated 5) gives created 2, created 1, header, updated 5, updated 3. With no claimed
     * rewards, no header is added.
     */
    suspend fun processRewardList(info: InviteInfo): MutableList<MultiItemEntity> = withDefault {
        mutableListOf<MultiItemEntity>().apply {
            val canClickList = mutableListOf<InviteInfo.ExpansionListBean>()
            val gotList = mutableListOf<InviteInfo.ExpansionListBean>()
            info.expansionList.forEach {
                if (it.status == 0) {
                    canClickList.add(it)
                } else {
                    // This changes the bean inside info itself, so its type stays set on later
                    // rebuilds.
                    it.setItemType(1)
                    gotList.add(it)
                }
            }
            if (canClickList.size > 1) {
                canClickList.sortByDescending { it.createDate }
            }
            if (gotList.size > 1) {
                gotList.sortByDescending { it.updateDate }
            }
            addAll(canClickList)
            if (gotList.size > 0) {
                // header row placed before the already claimed rewards
                add(object : MultiItemEntity {
                    override val itemType: Int
                        get() = 2
                })
                addAll(gotList)
            }
            // Hides the award dot when nothing can be claimed. It is posted with runOnUiThread so
            // the view is touched on the main thread, whatever thread this block runs on.
            runOnUiThread { view_award_point.invisible(canClickList.size <= 0) }
        }
    }

    /**
     * A non-empty nickname means this user has already accepted an invite. The code entry and its
     * line are then hidden, and ll_already_invite is shown instead. Null or empty gives the
     * opposite.
     */
    fun reloadInviteStatus(nickname: String?) {
        val invited = !nickname.isNullOrEmpty()
        ll_already_invite.gone(!invited)
        tv_input_invite_code.gone(invited)
        view_invite_code_line.gone(invited)
    }

    /**
     * All four tab backgrounds are cleared before the given one is highlighted. An index outside 0
     * to 3 hides all four child views. panel_1 is shown only on tab 0.
     */
    fun clickItem(view: View, index: Int) {
        view_tab_selected_bg_1.alpha = 0f
        view_tab_selected_bg_2.alpha = 0f
        view_tab_selected_bg_3.alpha = 0f
        view_tab_selected_bg_4.alpha = 0f
        view.alpha = 1f
        view1.gone(index != 0)
        view2.gone(index != 1)
        view3.gone(index != 2)
        view4.gone(index != 3)
        panel_1.gone(index != 0)
    }

    override fun initListener() {
        view_tab_selected_bg_1.setOnClickListener {
            UMUtils.onEvent("share_page", "邀请奖励")
            clickItem(it, 0)
        }
        view_tab_selected_bg_2.setOnClickListener {
            UMUtils.onEvent("share_page", "邀请方法")
            clickItem(it, 1)
        }
        view_tab_selected_bg_3.setOnClickListener {
            UMUtils.onEvent("share_page", "成功邀请")
            clickItem(it, 2)
        }
        view_tab_selected_bg_4.setOnClickListener {
            UMUtils.onEvent("share_page", "领取奖励")
            clickItem(it, 3)
        }
        // This runs on every scroll offset change. Once the collapsed distance reaches the
        // header's measured height, the background image is cleared and a solid toolbar colour is
        // used. Otherwise the image and the other colour are restored.
        appbar_layout.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
            if (abs(verticalOffset) >= cl_scroll_header.measuredHeight) {
                iv_green_bg.setImageResource(0)
                view_toolbar_bg.setBackgroundColor(Color.parseColor("#a0da88"))
            } else {
                iv_green_bg.setImageResource(R.mipmap.ic_invite_bg_2)
                view_toolbar_bg.setBackgroundColor(Color.parseColor("#CFF1FD"))
            }
        })
        tv_input_invite_code.setOnClickListener {
            UMUtils.onEvent("share_write")
            // Without a WeChat union id, the user is sent to AccountActivity to bind one.
            // Otherwise the code entry dialog opens.
            val wxUnionId = UserHelper.getInstance().user.wxUnionId
            if (wxUnionId.isEmpty()) {
                AppDialog.showMessageDialog(
                    this, Gravity.BOTTOM,
                    "账号未绑定", "无法接受邀请，受邀好友需要绑定微信",
                    "去绑定"
                ) {
                    AccountActivity.start(this)
                }
            } else {
                VIP2Dialog.showInviteCodeDialog(this) {
                    launch {
                        showLoadingDialog()
                        // A non-null result counts as success. It is passed as the nickname to
                        // reloadInviteStatus and to the success dialog, and a null result skips
                        // both steps.
                        HttpUser.invite(it)?.run {
                            UMUtils.onEvent("share_write_success")
                            reloadInviteStatus(this)
                            UserDialog2.showInviteSuccessDialog(this@InviteActivity2, this)
                        }
                        dismissLoadingDialog()
                    }
                }
            }
        }
        ll_invite_code.setOnClickListener {
            // Copies the current user's invite code to the clipboard as plain text.
            val clipboardManager = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clipData = ClipData.newPlainText("text", UserHelper.getInstance().user.inviteCode)
            clipboardManager.primaryClip = clipData
            toast { "复制成功，快发给小伙伴吧" }
            UMUtils.onEvent("share_copy")
        }
        tv_invite.setOnClickListener {
            // The share dialog and its analytics event run only inside the permission callback.
            PermissionManager.checkImagePermission(this) {
                UMUtils.onEvent("share_invite")
                Share2Dialog.showInviteShareDialog(this)
            }
        }
        // The two toggles inside view1 each show their own indicator, hide the other one and pass
        // 1 or 2 to showActive.
        view_active_1.setOnClickListener {
            view_indicator_1.invisible(false)
            view_indicator_2.invisible(true)
            view1.showActive(1)
        }
        view_active_2.setOnClickListener {
            view_indicator_1.invisible(true)
            view_indicator_2.invisible(false)
            view1.showActive(2)
        }
    }

    /**
     * This layout supplies every synthetic view reference used above.
     */
    override fun getLayoutId(): Int {
        return R.layout.activity_invite
    }
}
