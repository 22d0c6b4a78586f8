package com.drasatro.duck.feature.dialog.dialogs

import com.drasatro.duck.manager.StaticDataManager

/**
 * 重新拉取数据
 */
internal fun resetDataAction(dataManager: StaticDataManager) = {
    dataManager.dispatchData()
}
