/*
 * Serves as the configuration screen for a 4x1 widget and picks, from the widget id and the user's
 * membership, either the settings fragment or an intro fragment. The companion builds the Intent
 * used as the widget's tap target and marks it with from_click, which initView reads so the
 * analytics event is only sent for other launches.
 */
package com.drasatro.duck.feature.widget.basic._4x1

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

class Basic4x1ConfigActivity : BaseActivity2() {

    companion object {

        /**
         * Builds an Intent, not a PendingIntent. NEW_TASK lets it start from a non-activity
         * context, and together with MULTIPLE_TASK it always opens a new task.
         */
        fun getClickPendingIntent(context: Context, widgetId: Int): Intent {
            return Intent(context, Basic4x1ConfigActivity::class.java)
                .apply {
                    this.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)
                    this.putExtra("from_click", true)
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_main
    }

    override fun initView() {

        // -1 marks a missing id. The branches below need a positive id, so a missing id or the
        // invalid id 0 always leads to the intro fragment.
        val widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1)
        val appWidget = UserHelper.getInstance().user.vipFunction

        if (!intent.getBooleanExtra("from_click", false)) {
            UMUtils.onEvent("widget_standard_type", "4*1")
        }

        // Both VIP members and users whose vipFunction text contains appWidget get the settings
        // fragment.
        if (widgetId > 0 && VIPHelper.isVIP()) {
            loadRootFragment(R.id.fl_container, Basic4x1ConfigFragment.newInstance())
        } else if (widgetId > 0 && !TextUtils.isEmpty(appWidget) && appWidget!!.contains("appWidget")) {
            loadRootFragment(R.id.fl_container, Basic4x1ConfigFragment.newInstance())
        } else {
            loadRootFragment(R.id.fl_container, WidgetIntroFragment.newInstance())
        }
    }

    override fun isSkinable(): Boolean = false

    override fun isStatusBarSkinable(): Boolean = false
    override fun isToolbarSkinable(): Boolean = false
}
