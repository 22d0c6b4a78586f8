/*
 * Hosts the chart widget's configuration screen. initView loads the chart config fragment only for
 * a valid widget id when the user has the widget entitlement. In every other case it loads the
 * widget intro fragment. start opens the screen plainly, while getClickPendingIntent builds the
 * launch intent a widget uses, carrying its id. Skinning is turned off for the status bar, the
 * toolbar and the whole screen.
 */
package com.drasatro.duck.feature.widget.basic.chart

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import com.drasatro.duck.R
import com.drasatro.duck.base.BaseActivity2
import com.drasatro.duck.common.UserHelper
import com.drasatro.duck.feature.appwidget.WidgetIntroFragment
import com.drasatro.duck.helper.VIPHelper

class BasicChartConfigActivity : BaseActivity2() {

    companion object {

        /**
         * 启动入口
         */
        @JvmStatic
        fun start(context: Context) {
            context.startActivity(Intent(context, BasicChartConfigActivity::class.java))
        }


      /**
       * Returns a plain Intent; NEW_TASK is needed to start an activity from a non-activity
       * context, and together with MULTIPLE_TASK it opens a new task on each launch.
       */
      fun getClickPendingIntent(context: Context, widgetId: Int): Intent {
            val clickIntent = Intent(context, BasicChartConfigActivity::class.java)
            clickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)
            clickIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_MULTIPLE_TASK
            return clickIntent
        }
      

    }
    override fun initView() {
        val intent = intent
        val mAppWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1)
        val vipFunction = UserHelper.getInstance().user.vipFunction
        // A missing id extra gives -1 and falls to the intro; since && binds tighter than ||, VIP
        // alone suffices, otherwise vipFunction must be non-empty and contain "appWidget".
        if (mAppWidgetId > 0 &&
                (VIPHelper.isVIP() || !TextUtils.isEmpty(vipFunction) && vipFunction!!.contains("appWidget"))) { loadRootFragment(R.id.fl_main_container, BasicChartConfigFragment.newInstance())
        } else {
            loadRootFragment(R.id.fl_main_container, WidgetIntroFragment.newInstance())
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_main
    }

    override fun isStatusBarSkinable(): Boolean {
        return false
    }

    override fun isToolbarSkinable(): Boolean {
        return false
    }

    override fun isSkinable(): Boolean {
        return false
    }
}
