/*
 * Hosts the settings for the 2x2 widget and chooses its root fragment from the launch intent.
 * Setting2x2Fragment loads only when the intent carries a positive widget id and the user is VIP
 * or has "appWidget" in vipFunction; every other launch gets WidgetIntroFragment. The companion
 * builds the launch intents used by the widget, a plain start, and a deep-link Uri made from
 * resource strings.
 */
package com.drasatro.duck.feature.appwidget.config.miui

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils

import com.drasatro.duck.R
import com.drasatro.duck.base.BaseActivity2
import com.drasatro.duck.common.UserHelper
import com.drasatro.duck.feature.appwidget.WidgetIntroFragment
import com.drasatro.duck.feature.appwidget.config._2x2.Setting2x2Fragment
import com.drasatro.duck.helper.VIPHelper
import com.drasatro.duck.util.TLog
import com.drasatro.duck.util.UMUtils
import com.drasatro.duck.util.string

class MIUIWidget2x2ConfigActivity : BaseActivity2() {

    override fun getLayoutId(): Int {
        return R.layout.activity_main
    }

    override fun initView() {
        // Widget clicks set "from_click" through getConfigIntent, so only other launches log the
        // event.
        if (!intent.getBooleanExtra("from_click", false)) {
            UMUtils.onEvent("widget_standard_type", "2*2")
        }

        // Defaults to -1, which the `> 0` check below treats the same as a missing id.
        val intExtra = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1)
        TLog.e("logcat", "widgetId:$intExtra")
        val vipFunction = UserHelper.getInstance().user.vipFunction


        if (intExtra > 0) {
            if (VIPHelper.isVIP()) {
                loadRootFragment(R.id.fl_container, Setting2x2Fragment.newInstance())
                return
            }
            // Reached only for non-VIP users; an empty or null vipFunction skips the settings
            // fragment.
            if (!TextUtils.isEmpty(vipFunction) && vipFunction.contains("appWidget")) {
                loadRootFragment(R.id.fl_container, Setting2x2Fragment.newInstance())
                return
            }
        }
        // Fallback for a missing id and for users who fail both access checks.
        loadRootFragment(R.id.fl_container, WidgetIntroFragment.newInstance())
    }

    companion object {

        fun getConfigIntent(context: Context, widgetId: Int): Intent {
            return Intent(context, MIUIWidget2x2ConfigActivity::class.java).apply {
                putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)
                // NEW_TASK together with MULTIPLE_TASK starts the activity in a new task on each
                // launch. "from_click" suppresses the analytics event in initView.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                putExtra("from_click", true)
            }
        }

        /**
         * Passes no widget id, so initView always loads WidgetIntroFragment.
         */
        @JvmStatic
        fun start(context: Context) {
            val intent = Intent(context, MIUIWidget2x2ConfigActivity::class.java)
            context.startActivity(intent)
        }

        // 本页面的深度链接

        fun toUri(): Uri {
            return Uri.Builder().scheme(string(R.string.scheme))
                    .authority(string(R.string.host))
                    .appendPath("feature")
                    .appendPath("appwidget")
                    .appendPath("config")
                    .appendPath("miui")
                    .appendPath("MIUIWidget2x2ConfigActivity")
                    .build()
        }
    }
}
