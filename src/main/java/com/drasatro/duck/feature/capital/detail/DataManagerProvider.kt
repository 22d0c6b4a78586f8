/*
 * Returns the shared StaticDataManager instance each time it is invoked.
 */
package com.drasatro.duck.feature.capital.detail

import com.drasatro.duck.manager.StaticDataManager

private object DataManagerProvider : Function0<StaticDataManager> {
    override fun invoke(): StaticDataManager = StaticDataManager.getInstance()
}
