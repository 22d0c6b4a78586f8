/*
 * Opens the settings screen for a 2x2 widget. It shows Basic2x2ConfigFragment only for a positive
 * widget id whose user is VIP or has an "appWidget" vipFunction. Every other case gets
 * WidgetIntroFragment. Intents built by getClickPendingIntent carry from_click, which suppresses
 * the analytics event.
 */
package com.drasatro.duck.feature.widget.basic._2x2

import android.content.Context
import android.content.Intent
import android.text.TextUtils

import com.drasatro.duck.R
import com.drasatro.duck.base.BaseActivity2
import com.drasatro.duck.common.UserHelper
import com.drasatro.duck.feature.appwidget.WidgetIntroFragment
import com.drasatro.duck.helper.VIPHelper
import com.drasatro.duck.util.TLog
import com.drasatro.duck.util.UMUtils

class Basic2x2ConfigActivity : BaseActivity2() {

    companion object {
        const val TAG = "Basic2x2ConfigActivity"

        /**
         * app_widget_2x2 点击图标事件意图
         */
        fun getClickPendingIntent(context: Context, widgetId: Int): Intent {
            return Intent(context, Basic2x2ConfigActivity::class.java).apply {
                putExtra("appWidgetId", widgetId)
                // NEW_TASK is needed to start an activity from a non-activity context; together
                // with MULTIPLE_TASK, each launch gets its own task instead of bringing an
                // existing one forward.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                putExtra("from_click", true)
            }
        }
    }



    override fun isSkinable() = false
    override fun isToolbarSkinable() = false
    override fun isStatusBarSkinable() = false

    override fun getLayoutId() = R.layout.activity_main

    override fun initView() {
        if (!intent.getBooleanExtra("from_click", false)) {
            UMUtils.onEvent("widget_standard_type", "2*2")
        }

        // A missing extra yields -1, which fails the > 0 check below and loads the intro fragment;
        // an id of 0 goes the same way.
        val appWidgetId = intent.getIntExtra("appWidgetId", -1)
        TLog.e(TAG, "widgetId:$appWidgetId")
        val vipFunction = UserHelper.getInstance().user.vipFunction
        if (appWidgetId > 0) {
            if (VIPHelper.isVIP()) {
                loadRootFragment(R.id.fl_container, Basic2x2ConfigFragment.newInstance())
                return
            } else {
                if (!TextUtils.isEmpty(vipFunction) && vipFunction!!.contains("appWidget")) {
                    loadRootFragment(R.id.fl_container, Basic2x2ConfigFragment.newInstance())
                    return
                }
            }
        }
        loadRootFragment(R.id.fl_container, WidgetIntroFragment.newInstance())
    }

}
