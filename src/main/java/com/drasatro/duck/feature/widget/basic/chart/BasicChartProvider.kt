/*
 * Chart widget provider that redraws on its own update action or the app-wide one by building a
 * BasicChartRemoteView for each widget id.
 */
package com.drasatro.duck.feature.widget.basic.chart

import com.drasatro.duck.feature.widget.base.BaseWidgetProvider

class BasicChartProvider : BaseWidgetProvider() {

    override var actions: Array<String> = arrayOf(
        "com.drasatro.duck.action.BASIC_CHART_UPDATE",
        "com.drasatro.duck.action.ALL_UPDATE"
    )
    override var provider: Class<*> = BasicChartProvider::class.java

    override fun generateWidget(widgetId: Int): BasicChartRemoteView {
        return BasicChartRemoteView(context, widgetId)
    }

}
