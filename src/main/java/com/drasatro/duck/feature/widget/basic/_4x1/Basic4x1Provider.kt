/*
 * Registers the standard 4x1 widget, refreshes it on its own update action or the shared
 * all-update action, and builds one remote view per widget id.
 */
package com.drasatro.duck.feature.widget.basic._4x1

import com.drasatro.duck.feature.widget.base.BaseWidgetProvider

/**
 * 标准4x1组件
 */
class Basic4x1Provider : BaseWidgetProvider() {

    override var actions: Array<String> = arrayOf(
        "com.drasatro.duck.action.BASIC_4X1_UPDATE",
        "com.drasatro.duck.action.ALL_UPDATE"
    )

    override var provider: Class<*> = Basic4x1Provider::class.java

    override fun generateWidget(widgetId: Int): Basic4x1RemoteView {
        return Basic4x1RemoteView(context, widgetId)
    }
}
