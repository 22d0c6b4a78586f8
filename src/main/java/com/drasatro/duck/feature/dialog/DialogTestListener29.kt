/*
 * No-op callback accepting a Cycle value and discarding it without use.
 */
package com.drasatro.duck.feature.dialog

import com.drasatro.duck.data.model.Cycle

val DialogTestListener29: (t: Cycle) -> Unit = {

}
