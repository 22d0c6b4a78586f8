/*
 * Supplies the 4x4 widget's grid: for the adapter intent set by Basic4x4RemoteView, it logs the
 * widget id (-1 if absent) and returns a new Basic4x4Factory built with the application context.
 */
package com.drasatro.duck.feature.widget.basic._4x4

import android.appwidget.AppWidgetManager
import android.content.Intent
import android.widget.RemoteViewsService
import com.drasatro.duck.feature.widget.base.BaseRemoteService
import com.drasatro.duck.util.TLog

class Basic4x4Service : BaseRemoteService() {
    override fun onGetViewFactory(intent: Intent): RemoteViewsService.RemoteViewsFactory {
        TLog.e("logcat", "onGetViewFactory :${intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,-1)}")
        return Basic4x4Factory(applicationContext, intent)
    }
}
