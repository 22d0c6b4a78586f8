/*
 * Parcelable record holding a bill count alongside a list of DateData entries.
 */
package com.drasatro.duck.feature.annual

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class Page1(
    var billCount: Int,
    var dateData: List<DateData>
) : Parcelable
