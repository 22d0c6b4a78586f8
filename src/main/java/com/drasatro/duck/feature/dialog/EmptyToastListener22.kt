/*
 * A no-argument callback whose invoke does nothing when called.
 */
package com.drasatro.duck.feature.dialog

private object EmptyToastListener22 : () -> Unit {
    override fun invoke() {}
}
