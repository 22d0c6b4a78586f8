package com.drasatro.duck.feature.dialog.dialogs

import android.view.View

/**
 * 切换编辑/其他 模式
 */
internal fun switchModelClickAction(switchModel: () -> Unit) = { _: View ->
    switchModel.invoke()
}
