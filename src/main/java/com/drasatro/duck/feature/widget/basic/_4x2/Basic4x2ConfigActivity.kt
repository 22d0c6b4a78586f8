/*
 * Serves as the configuration screen for a 4x2 widget and picks, from the widget id and the user's
 * membership, either the settings fragment or an intro fragment. The companion builds the launch
 * Intent with a from_click marker, and initView skips the analytics event when it sees that
 * marker.
 */
package com.drasatro.duck.feature.widget.basic._4x2

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.text.TextUtils

import com.drasatro.duck.R
import com.drasatro.duck.base.BaseActivity2
import com.drasatro.duck.common.UserHelper
import com.drasatro.duck.feature.appwidget.WidgetIntroFragment
import com.drasatro.duck.helper.VIPHelper
import com.drasatro.duck.util.UMUtils

/**
 * 4x2组件配置
 */
class Basic4x2ConfigActivity : BaseActivity2() {

    companion object {

        /**
         * Builds an Intent, not a PendingIntent. NEW_TASK allows starting from a non-activity
         * context, and with MULTIPLE_TASK a new task always opens.
         */
        fun getClickPendingIntent(context: Context, widgetId: Int): Intent {
            return Intent(context, Basic4x2ConfigActivity::class.java)
                .apply {
                    this.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                    this.putExtra("from_click", true)
                }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_main
    }

    override fun initView() {
        if (!intent.getBooleanExtra("from_click", false)) {
            UMUtils.onEvent("widget_standard_type", "4*2")
        }
        // The default -1, like the invalid id 0, fails the positive-id checks below and falls
        // through to the intro fragment.
        val appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1)
        val appWidgetWip = UserHelper.getInstance().user.vipFunction

        // VIP members, or users whose vipFunction text contains appWidget, get the settings
        // fragment. Everyone else sees the intro.
        if (appWidgetId > 0 && VIPHelper.isVIP()) {
            loadRootFragment(R.id.fl_container, Basic4x2ConfigFragment.newInstance())
        } else if (appWidgetId > 0 && !TextUtils.isEmpty(appWidgetWip) && appWidgetWip!!.contains("appWidget")) {
            loadRootFragment(R.id.fl_container, Basic4x2ConfigFragment.newInstance())
        } else {
            loadRootFragment(R.id.fl_container, WidgetIntroFragment.newInstance())
        }
    }

    override fun isSkinable(): Boolean = false

    override fun isStatusBarSkinable(): Boolean = false
    override fun isToolbarSkinable(): Boolean = false
}
