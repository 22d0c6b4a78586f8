/*
 * Parameterless no-op callback; invoking it does nothing and returns Unit.
 */
package com.drasatro.duck.feature.dialog

val DialogTestListener27 = {

}
