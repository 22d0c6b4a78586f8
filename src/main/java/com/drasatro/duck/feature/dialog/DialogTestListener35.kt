/*
 * No-op callback typed explicitly as Function0<Unit>, doing nothing when invoked.
 */
package com.drasatro.duck.feature.dialog

val DialogTestListener35: Function0<Unit> = {

}
