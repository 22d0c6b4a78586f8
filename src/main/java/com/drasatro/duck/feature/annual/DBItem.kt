/*
 * Parcelable record pairing an item string with a byte length and a position string.
 */
package com.drasatro.duck.feature.annual

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class DBItem(
    var item: String,
    var byte_length: Int,
    var pos: String
) : Parcelable
