/*
 * Returns the nullable colour from PCUtils.getIColor each time it is invoked.
 */
package com.drasatro.duck.feature.capital.detail

import com.drasatro.duck.util.PCUtils

private object IColorProvider : Function0<Int?> {
    override fun invoke(): Int? = PCUtils.getIColor()
}
