/*
 * Picks which screen opens when a 2x2 widget is configured or tapped. initView reads the widget id
 * and the "from_click" flag that getConfigIntent sets, and logs an analytics event only for
 * launches without that flag. It loads the settings fragment for a positive id whose user is VIP
 * or has "appWidget" in vipFunction, and the intro fragment otherwise.
 */
package com.drasatro.duck.feature.appwidget.config._2x2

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
 * 配置窗口小部件的Activity
 * 进行编辑 或 权限判断
 */
class AppWidget2x2ConfigActivity : BaseActivity2() {

    override fun initView() {

        // Launches built by getConfigIntent carry true here, so only other launches, such as the
        // system's configure request, are counted.
        val fromClick = intent.getBooleanExtra("from_click", false)
        if (!fromClick) {
            UMUtils.onEvent("widget_standard_type", "2*2")
        }

        val widgetId = intent.getIntExtra(
            AppWidgetManager.EXTRA_APPWIDGET_ID, -1
        )
        val vipFunction = UserHelper.getInstance().user.vipFunction
        // A missing id defaults to -1, so launches through start() always reach the intro
        // fragment.
        if (widgetId > 0) {
            if (VIPHelper.isVIP()) {
                loadRootFragment(R.id.container, Setting2x2Fragment.newInstance())
                return
            }
            if (!TextUtils.isEmpty(vipFunction) && vipFunction.contains("appWidget")) {
                loadRootFragment(R.id.container, Setting2x2Fragment.newInstance())
                return
            }
        }

        loadRootFragment(R.id.container, WidgetIntroFragment.newInstance())
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_main
    }

    companion object {

        @JvmStatic
        fun start(context: Context) {
            val starter = Intent(context, AppWidget2x2ConfigActivity::class.java)
            context.startActivity(starter)
        }

        fun getConfigIntent(context: Context, widgetId: Int): Intent {
            val starter = Intent(context, AppWidget2x2ConfigActivity::class.java)
            starter.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)
            // NEW_TASK lets a widget PendingIntent start this activity without an activity
            // context.
            starter.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            // Lets initView tell a widget tap from other launches and skip the analytics event.
            starter.putExtra("from_click", true)
            return starter
        }
    }
}
