/*
 * Supplies the 2x2 summary widget to the shared MiuiWidgetProvider base: the broadcast actions
 * that refresh it, the stored settings a newly placed widget starts with, and the RemoteViews that
 * draw it.
 */
package com.drasatro.duck.feature.widget.miui._2x2

import com.drasatro.duck.common.Common
import com.drasatro.duck.data.model.WidgetBean
import com.drasatro.duck.feature.widget.base.MiuiWidgetProvider
import com.drasatro.duck.util.UMUtils

class Miui2x2Provider : MiuiWidgetProvider() {

    override var provider: Class<*> = Miui2x2Provider::class.java

    /**
     * Either the 2x2-only update action or the update-all action refreshes this widget.
     */
    override var actions: Array<String> =
        arrayOf("com.drasatro.duck.action.MIUI_2X2_UPDATE", "com.drasatro.duck.action.ALL_UPDATE")

    /**
     * A new widget starts fully opaque with the two rows of the basic 2x2 widget: today's expense
     * and the month's income.
     */
    override fun generateWidgetBean(widgetId: Int): WidgetBean {
        return WidgetBean().apply {
            UMUtils.onEvent(
                "widget_miui13_type",
                "小结2*2"
            )
            this.localId = Common.uuid()
            this.widgetId = widgetId
            this.alpha = 100
            this.widgetType = 4
            // Comma-separated rows, each a code and a label joined by "#".
            this.data = "1#今日支出,5#月收入"
        }
    }

    override fun generateWidget(widgetId: Int): Miui2x2RemoteView {
        return Miui2x2RemoteView(context, widgetId)
    }

}
