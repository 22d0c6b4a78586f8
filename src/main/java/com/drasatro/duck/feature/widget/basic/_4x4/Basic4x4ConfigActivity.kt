/*
 * Routes a home-screen widget tap to the 4x4 calendar widget settings screen or to the widget
 * intro screen. The companion builds the launch Intent with the widget id. `initView` reads that
 * id back, logs an analytics event and then picks the fragment. The settings fragment is loaded
 * only for a positive id when the user is VIP or `vipFunction` contains "appWidget"; every other
 * case gets the intro fragment. Activity results are passed on to every attached fragment.
 */
package com.drasatro.duck.feature.widget.basic._4x4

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
 * 4x4 日历配置
 */
class Basic4x4ConfigActivity : BaseActivity2() {
    companion object {
        /**
         * The widget id travels under EXTRA_APPWIDGET_ID, the same key that `initView` and the
         * fragment's `loadData` read. NEW_TASK lets the Intent start from a non-activity context.
         */
        fun getClickPendingIntent(context: Context, widgetId: Int): Intent {
            val intent = Intent(context, Basic4x4ConfigActivity::class.java)
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_MULTIPLE_TASK
            return intent
        }
    }
    override fun getLayoutId(): Int = R.layout.activity_main

    override fun isSkinable(): Boolean = false
    override fun isStatusBarSkinable() = false
    override fun isToolbarSkinable() = false

    override fun initView() {
        // A missing extra yields -1, and the check below requires a value above zero, so a missing
        // id or an id of 0 shows the intro.
        val appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1)
        val vipFunction = UserHelper.getInstance().user.vipFunction
        UMUtils.onEvent("widget_calendar", UMUtils.getIsVIPValue())
        if (appWidgetId > 0) {
            if (VIPHelper.isVIP()) {
                loadRootFragment(R.id.container, Basic4x4ConfigFragment.newInstance())
            } else if (!TextUtils.isEmpty(vipFunction) && vipFunction.contains("appWidget")) {
                loadRootFragment(R.id.container, Basic4x4ConfigFragment.newInstance())
            } else {
                loadRootFragment(R.id.container, WidgetIntroFragment.newInstance())
            }
        } else {
            loadRootFragment(R.id.container, WidgetIntroFragment.newInstance())
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Each fragment in `supportFragmentManager` receives the result, including the one loaded
        // into `R.id.container`.
        supportFragmentManager.fragments.forEach {
            it.onActivityResult(requestCode, resultCode, data)
        }
    }
}
