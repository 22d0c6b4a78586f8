/*
 * BaseRemoteView variant whose refresh first writes miuiEditUri and the widget id into the
 * widget's options bundle, then pushes the views. reloadDataManager forces a StaticDataManager
 * reload and waits for it to finish.
 */
package com.drasatro.duck.feature.widget.base

import android.content.Context
import android.content.Intent
import com.drasatro.duck.manager.StaticDataManager
import com.drasatro.duck.util.TLog
import java.util.concurrent.atomic.AtomicBoolean

open class MiuiRemoteView(context: Context, widgetId: Int, layoutId: Int) :
    BaseRemoteView(context, widgetId, layoutId) {

    /**
     * When this is null, the options are left untouched and refresh behaves like the base version.
     */
    open var miuiEditUri: String? = null

    override fun refresh(intent: Intent?) {
        miuiEditUri?.let { uri ->
            widgetManager.getAppWidgetOptions(widgetId).apply {
                putString("miuiEditUri", uri)
                putInt("appWidgetId", widgetId)
                widgetManager.updateAppWidgetOptions(widgetId, this)
            }
        }
        super.refresh(intent)
    }

    // Blocks the calling thread until the data reload has completed.
    fun reloadDataManager() {
        val flag = AtomicBoolean(false)
        TLog.e("logcat", "miui@remote-refresh-before-billsSize--> ${StaticDataManager.getInstance().bills.size}")
        StaticDataManager.getInstance().dispatchData(forced = true, updateWidget = false).invokeOnCompletion {
            flag.set(true)
        }
        // Polls the flag every 100 ms. invokeOnCompletion also fires when the job fails or is
        // cancelled, so those outcomes end the wait too. A job that never finishes keeps the
        // thread here.
        while (!flag.get()) {
            Thread.sleep(100)
            TLog.e("logcat", "miui@remote-refresh-billsSize--> ${StaticDataManager.getInstance().bills.size}")
        }
    }
}
