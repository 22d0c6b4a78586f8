/*
 * Supplies the MIUI quick-entry widget: the broadcast actions it answers, a MiuiFastRemoteView per
 * widget id, and the default record for a new widget.
 */
package com.drasatro.duck.feature.widget.miui.fast

import com.drasatro.duck.common.Common
import com.drasatro.duck.data.model.WidgetBean
import com.drasatro.duck.feature.widget.base.MiuiWidgetProvider
import com.drasatro.duck.util.UMUtils

class MiuiFastProvider : MiuiWidgetProvider() {

    override var actions: Array<String> = arrayOf(
        "com.drasatro.duck.action.MIUI_FAST_UPDATE",
        "com.drasatro.duck.action.ALL_UPDATE"
    )

    override var provider: Class<*> = MiuiFastProvider::class.java

    /**
     * Sends an analytics event, then builds a record with a fresh uuid, a hex color without '#'
     * (the view adds it) and empty data, which makes MiuiFastRemoteView show its setup prompt.
     */
    override fun generateWidgetBean(widgetId: Int): WidgetBean {
        return WidgetBean().apply {
            UMUtils.onEvent("widget_miui13_type", "快捷记账2*2")
            localId = Common.uuid()
            this.widgetId = widgetId
            alpha = 100
            widgetType = 6
            textColor = "FFCA00"
            data = ""
        }
    }

    override fun generateWidget(widgetId: Int): MiuiFastRemoteView {
        return MiuiFastRemoteView(context, widgetId)
    }
}
