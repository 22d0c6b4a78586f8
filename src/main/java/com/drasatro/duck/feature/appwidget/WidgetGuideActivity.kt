/*
 * Guide screen for home-screen widgets that offers two ways to unlock them: a VIP purchase and an
 * invite page. loadData keeps the VIP group visible by returning early for users without access.
 * Users with access get gone(true) called on group_vip. Each button logs an analytics event before
 * it opens its target screen.
 */
package com.drasatro.duck.feature.appwidget

import android.content.Context
import android.content.Intent

import com.drasatro.duck.R
import com.drasatro.duck.base.BaseActivity2
import com.drasatro.duck.common.UserHelper
import com.drasatro.duck.feature.user.invite.InviteActivity
import com.drasatro.duck.feature.user.vip.VIPActivity
import com.drasatro.duck.helper.VIPHelper
import com.drasatro.duck.util.gone
import com.drasatro.duck.util.UMUtils
import kotlinx.android.synthetic.main.activity_widget_guide.*

class WidgetGuideActivity : BaseActivity2() {

    override fun loadData() {
        val vipFun = UserHelper.getInstance().user.vipFunction
        // Access means VIPHelper.isVIP() is true, or vipFunction is non-empty and contains
        // "appWidget". For example, a non-VIP user whose vipFunction lacks "appWidget" returns
        // here.
        if (!VIPHelper.isVIP() && (vipFun.isNullOrEmpty() || !vipFun.contains("appWidget"))) {
            return
        }

        //vip处理
        group_vip.gone(true)
    }

    override fun initListener() {
        tv_vip.setOnClickListener {
            UMUtils.onEvent("widget_vip")
            // WidgetIntroFragment passes the same 13 to VIPActivity.start.
            VIPActivity.start(this, 13)
        }

        tv_invite.setOnClickListener {
            UMUtils.onEvent("widget_share")
            InviteActivity.start(this)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_widget_guide
    }

    override fun isSkinable(): Boolean {
        return false
    }

    override fun isToolbarSkinable(): Boolean {
        return false
    }

    override fun isStatusBarSkinable(): Boolean {
        return false
    }

    companion object {

        @JvmStatic
        fun start(context: Context) {
            context.startActivity(Intent(context, WidgetGuideActivity::class.java))
        }

    }
}
