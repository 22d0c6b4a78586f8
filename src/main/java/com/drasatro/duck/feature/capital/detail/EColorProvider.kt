/*
 * Returns the nullable colour from PCUtils.getEColor each time it is invoked.
 */
package com.drasatro.duck.feature.capital.detail

import com.drasatro.duck.util.PCUtils

private object EColorProvider : Function0<Int?> {
    override fun invoke(): Int? = PCUtils.getEColor()
}
