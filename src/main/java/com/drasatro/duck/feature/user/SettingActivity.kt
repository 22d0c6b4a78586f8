/*
 * Settings screen whose rows each open another screen or dialog through a click listener. Logout
 * asks for confirmation first; on confirm it logs the user out, posts a finish event aimed at
 * MainActivity, opens GuideActivity and closes itself. The screen also listens on the event bus
 * and closes when a finish event names its own class.
 */
package com.drasatro.duck.feature.user

import android.content.Context
import android.content.Intent
import android.view.Gravity

import com.drasatro.duck.R
import com.drasatro.duck.base.BaseActivity2
import com.drasatro.duck.common.UserHelper
import com.drasatro.duck.event.Event
import com.drasatro.duck.feature.about.AboutActivity2
import com.drasatro.duck.feature.common.WebActivity2
import com.drasatro.duck.feature.data.ClearDataActivity
import com.drasatro.duck.feature.dialog.dialogs.AppDialog
import com.drasatro.duck.feature.main.MainActivity
import com.drasatro.duck.feature.skin.SkinManager
import com.drasatro.duck.feature.user.account.AccountActivity
import com.drasatro.duck.util.ext.post
import com.drasatro.duck.util.ext.setOnFastClickListener

import kotlinx.android.synthetic.main.activity_settings.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SettingActivity : BaseActivity2() {
    companion object {
        /**
         * Lets Java callers write SettingActivity.start(context) without going through Companion.
         */
        @JvmStatic
        fun start(context: Context) {
            context.startActivity(Intent(context, SettingActivity::class.java))
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_settings
    }

    override fun initView() {
        // The logout label takes its color from the current skin rather than from the layout.
        tv_logout.setTextColor(SkinManager.colorThemeLight())
    }

    override fun initListener() {
        view_account.setOnFastClickListener {
            AccountActivity.start(this)
        }
        view_clear_data.setOnFastClickListener {
            ClearDataActivity.start(this)
        }
        view_feedback.setOnFastClickListener {
            AppDialog.showFeedbackDialog(this)
        }
        view_about.setOnFastClickListener {
            AboutActivity2.start(this)
        }

        tv_logout.setOnFastClickListener {
            // The trailing lambda runs only when the user confirms. Logging out comes before the
            // broadcast and navigation so the guide screen opens with no active user.
            AppDialog.showMessageDialog(this, Gravity.BOTTOM, "退出登录", "确定退出登录吗？", "退出", "取消") {
                UserHelper.getInstance().logout()
                // Ask the main screen to close itself before going back to the guide
                post(Event(Event.TYPE_FINISH_ACTIVITY, data = MainActivity::class.java))
                GuideActivity.start(this)
                finish()
            }
        }
        view_personal.setOnFastClickListener {
            PersonalListActivity.start(this)
        }
        view_thirdparty.setOnFastClickListener {
            WebActivity2.start(this, "第三方共享个人信息清单", "http://www.duckapp.example/thirdpartyinfo_duck.html")
        }
    }

    /**
     * Returning true opts this screen into the event bus, which is what lets onEvent receive
     * posts.
     */
    override fun isRegisterEventBus(): Boolean {
        return true
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: Event) {
        when (event.type) {
            Event.TYPE_FINISH_ACTIVITY -> {
                // Compares against the runtime class. An event naming MainActivity, as the logout
                // path posts, is ignored here, and only an event carrying SettingActivity's own
                // class closes it.
                if (event.data == javaClass) {
                    finish()
                }
            }
        }
    }
}
