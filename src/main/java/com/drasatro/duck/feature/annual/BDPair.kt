/*
 * Pairs a string with an integer; @Parcelize makes the pair Parcelable.
 */
package com.drasatro.duck.feature.annual

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class BDPair (var first: String, var second: Int): Parcelable
