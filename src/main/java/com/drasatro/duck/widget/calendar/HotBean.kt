/*
 * Parcelable holder of a ratio and its hot-round flag string.
 */
package com.drasatro.duck.widget.calendar

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class HotBean constructor(var ratio: Double, var hotRound: String): Parcelable
