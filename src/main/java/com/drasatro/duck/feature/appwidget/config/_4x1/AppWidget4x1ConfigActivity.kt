/*
 * Configuration screen for one 4x1 home-screen widget. initView reads the widget id from the
 * launching intent. It loads Setting4x1Fragment only when that id is positive and the user is VIP
 * or has an "appWidget" entry in vipFunction; otherwise it shows WidgetIntroFragment.
 * getConfigIntent builds the intent that the widget's duck icon opens. start opens the screen
 * without an id, so that path always ends on the intro fragment.
 */
package com.drasatro.duck.feature.appwidget.config._4x1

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

class AppWidget4x1ConfigActivity : BaseActivity2() {
    companion object {
        fun getConfigIntent(context: Context, widgetId: Int): Intent {
            val i = Intent(context, AppWidget4x1ConfigActivity::class.java)
            i.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)
            // The intent is fired from the widget through a PendingIntent rather than from an
            // activity, so it asks for a new task.
            i.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            // Marks widget-originated opens so that initView can skip the analytics event for
            // them.
            i.putExtra("from_click", true)
            return i
        }

        @JvmStatic
        fun start(context: Context) {
            val starter = Intent(context, AppWidget4x1ConfigActivity::class.java)
            context.startActivity(starter)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_main
    }

    override fun initView() {
        // The event is logged only when from_click is absent, so opens through getConfigIntent are
        // not counted.
        if (!intent.getBooleanExtra("from_click", false)) UMUtils.onEvent("widget_standard_type", "4*1")
        val widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1)
        val vipFunction = UserHelper.getInstance().user.vipFunction
        // A missing extra gives -1, so it and any non-positive id fall through to the intro
        // fragment.
        if (widgetId > 0) {
            // && binds tighter than ||, so this reads as VIP, or a non-empty vipFunction
            // containing "appWidget".
            if (VIPHelper.isVIP() || !TextUtils.isEmpty(vipFunction) && vipFunction.contains("appWidget")) {
                loadRootFragment(R.id.fl_container, Setting4x1Fragment.newInstance())
                return
            }
        }
        loadRootFragment(R.id.fl_container, WidgetIntroFragment.newInstance())
    }
}
