/*
 * Base for app-widget layouts: it keeps the context, widget id and AppWidgetManager, and wraps
 * common RemoteViews calls (tint, alpha, image, text, visibility, click launch) as short helpers.
 * Subclasses fill in the views in refresh().
 */
package com.drasatro.duck.feature.appwidget.base

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.RemoteViews
import androidx.annotation.LayoutRes
import com.drasatro.duck.util.ext.support33

abstract class BaseRemoteView2 : RemoteViews {

    val context: Context

    val widgetManager: AppWidgetManager

    val widgetId: Int

    constructor(context: Context, widgetId: Int, @LayoutRes layoutId: Int) : super(context.packageName, layoutId) {
        this.context = context
        this.widgetId = widgetId
        widgetManager = AppWidgetManager.getInstance(context)
    }

    fun setTint(id: Int, color: Int) {
        setInt(id, "setColorFilter", color)
    }

    // alpha is a percentage (0..100), converted to 0..255
    fun setAlpha(id: Int, alpha: Int) {
        // For example, 50 gives 50 / 100f * 255 = 127.5, which is truncated to 127; values outside
        // 0..100 are not clamped.
        setInt(id, "setAlpha", (alpha / 100.0f * 255).toInt())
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

    fun setOnClickIntent(id: Int, intent: Intent) {
        // The widget id is used as the request code, so each widget gets its own PendingIntent,
        // and FLAG_CANCEL_CURRENT replaces an earlier one for the same widget and a matching
        // intent.
        val pendingIntent = PendingIntent.getActivity(context, widgetId, intent, support33(PendingIntent.FLAG_CANCEL_CURRENT))
        setOnClickPendingIntent(id, pendingIntent)
    }

    abstract fun refresh()
}
