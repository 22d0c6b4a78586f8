/*
 * No-op callback taking a nullable Boolean and ignoring it entirely.
 */
package com.drasatro.duck.feature.dialog

val DialogTestListener24 = { isOk: Boolean? ->

}
