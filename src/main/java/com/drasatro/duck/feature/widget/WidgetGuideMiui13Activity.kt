/*
 * Screen that shows a widget guide with two actions, a VIP purchase and an invite page. Each
 * action logs an analytics event before it navigates. loadData hides the VIP group when the user
 * already has widget access. initListener wires the two buttons. Skinning is turned off for the
 * page, the toolbar and the status bar.
 */
package com.drasatro.duck.feature.widget

import android.content.Context
import android.content.Intent
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import com.drasatro.duck.R
import com.drasatro.duck.base.BaseActivity2
import com.drasatro.duck.common.UserHelper
import com.drasatro.duck.feature.user.invite.InviteActivity
import com.drasatro.duck.feature.user.vip.VIPActivity
import com.drasatro.duck.helper.VIPHelper
import com.drasatro.duck.util.UMUtils
import com.drasatro.duck.util.gone

class WidgetGuideMiui13Activity : BaseActivity2() {


    companion object {
        @JvmStatic
        fun start(context: Context) {
            val starter = Intent(context, WidgetGuideMiui13Activity::class.java)
            context.startActivity(starter)
        }
    }


    override fun getLayoutId() = R.layout.activity_widget_guide_miui13

    override fun loadData() {
        val vipFunction = UserHelper.getInstance().user.vipFunction
        // Access counts as granted if the user is VIP or vipFunction contains "appWidget" as a
        // substring. A null or empty vipFunction falls back to the VIP check alone.
        if (VIPHelper.isVIP() || (!vipFunction.isNullOrEmpty() && vipFunction.contains("appWidget"))) {
            findViewById<Group>(R.id.group_vip).gone(true)
        }
    }

    override fun initListener() {
        findViewById<TextView>(R.id.tv_vip).setOnClickListener {
            UMUtils.onEvent("widget_vip")
            VIPActivity.start(this,13)
        }

        findViewById<TextView>(R.id.tv_invite).setOnClickListener {
            UMUtils.onEvent("widget_share")
            InviteActivity.start(this)
        }
    }


    override fun isSkinable() = false
    override fun isToolbarSkinable() = false
    override fun isStatusBarSkinable() = false
}
