/*
 * Parcelable record pairing a category with a count and an amount.
 */
package com.drasatro.duck.feature.annual

import android.os.Parcelable

import com.drasatro.duck.data.model.Category
import kotlinx.parcelize.Parcelize

@Parcelize
data class FreqData(
    var category: Category,
    var count: Int,
    var amount: Double
) : Parcelable
