/*
 * Tells MiuiWidgetProvider how to handle the MIUI 4x2 summary widget: which class it is, which
 * broadcast actions it answers, what default bean a new widget id gets and which RemoteViews draws
 * it.
 */
package com.drasatro.duck.feature.widget.miui._4x2

import com.drasatro.duck.common.Common
import com.drasatro.duck.data.model.WidgetBean
import com.drasatro.duck.feature.widget.base.MiuiWidgetProvider
import com.drasatro.duck.util.UMUtils

class Miui4x2Provider : MiuiWidgetProvider() {

    override var provider: Class<*> = Miui4x2Provider::class.java

    override var actions: Array<String> =
        arrayOf("com.drasatro.duck.action.MIUI_4X2_UPDATE", "com.drasatro.duck.action.ALL_UPDATE")

    /**
     * Each new bean reports an event through UMUtils.onEvent and gets a fresh uuid, alpha 100,
     * type 5 and the same month preset that clickItem(1) writes.
     */
    override fun generateWidgetBean(widgetId: Int): WidgetBean {
        return WidgetBean().apply {
            UMUtils.onEvent(
                "widget_miui13_type",
                "小结4*2"
            )
            this.localId = Common.uuid()
            this.widgetId = widgetId
            this.alpha = 100
            this.widgetType = 5
            this.data = "6#本月结余,5#本月收入,4#本月支出"
        }
    }

    override fun generateWidget(widgetId: Int): Miui4x2RemoteView {
        return Miui4x2RemoteView(context, widgetId)
    }

}
