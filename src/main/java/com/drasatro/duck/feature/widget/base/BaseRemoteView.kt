/*
 * RemoteViews wrapper bound to one widget id. Its helpers queue view changes into the RemoteViews:
 * tint, alpha, image, text, visibility and click actions. refresh then pushes the whole
 * accumulated set to AppWidgetManager, so nothing reaches the home screen before refresh runs.
 */
package com.drasatro.duck.feature.widget.base

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.RemoteViews
import com.drasatro.duck.util.TLog
import com.drasatro.duck.util.ext.support33

open class BaseRemoteView(val context: Context, val widgetId: Int, layoutId: Int) :
    RemoteViews(context.packageName, layoutId) {
    val widgetManager: AppWidgetManager = AppWidgetManager.getInstance(context)
    fun setTint(id: Int, color: Int) {
        setInt(id, "setColorFilter", color)
    }


    /**
     * alpha is a percentage mapped to the 0–255 range and truncated: 50 gives 127.5, stored as
     * 127, and 100 gives 255.
     */
    fun setAlpha(id: Int, alpha: Int) {
        setInt(id, "setAlpha", (alpha / 100.0F * 255).toInt())
    }

    fun setImage(id: Int, scrId: Int) {
        setImageViewResource(id, scrId)
    }

    fun setText(id: Int, text: String) {
        setTextViewText(id, text)
    }

    fun gone(id: Int) {
        setViewVisibility(id, View.GONE)
    }

    fun visible(id: Int) {
        setViewVisibility(id, View.VISIBLE)
    }

    fun invisible(id: Int) {
        setViewVisibility(id, View.INVISIBLE)
    }

    /**
     * The request code is a random multiple of id between 0 and 99 times id, so repeated calls
     * usually get distinct PendingIntents. A random draw of 0 yields code 0 for every id.
     */
    fun setOnClickIntent(id: Int, intent: Intent) {
        setOnClickPendingIntent(
            id,
            PendingIntent.getActivity(
                context,
                (Math.random() * 100).toInt() * id,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT.support33()
            ),
        )
    }

    /**
     * Uses id as the request code. A later call for the same id with an equal intent therefore
     * reuses that PendingIntent, and FLAG_UPDATE_CURRENT replaces its extras.
     */
    fun setOnClickBroadcastIntent(id: Int, intent: Intent) {
        setOnClickPendingIntent(
            id,
            PendingIntent.getBroadcast(
                context,
                id,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT.support33()
            )
        )
    }

    open fun refresh(intent: Intent? = null) {
        TLog.e("logcat","miui@BaseRemoteView:refresh")

        widgetManager.updateAppWidget(widgetId, this)
    }
}
