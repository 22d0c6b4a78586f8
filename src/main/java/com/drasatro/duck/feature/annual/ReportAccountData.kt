/*
 * Holds an optional colour hex, a name, an amount and a percent, and writes them into a Parcel in
 * that order. The constructor reads them back in the same order.
 */
package com.drasatro.duck.feature.annual

import android.os.Parcel
import android.os.Parcelable

data class ReportAccountData(
    var colorHex: String?,
    var name: String,
    var amount: Double,
    var percent: Float,
): Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString() ?: "",
        parcel.readDouble(),
        parcel.readFloat()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(colorHex)
        parcel.writeString(name)
        parcel.writeDouble(amount)
        // percent is written as a Float, so the read must also be readFloat or every later value
        // is misaligned.
        parcel.writeFloat(percent)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ReportAccountData> {
        override fun createFromParcel(parcel: Parcel): ReportAccountData {
            return ReportAccountData(parcel)
        }

        override fun newArray(size: Int): Array<ReportAccountData?> {
            return arrayOfNulls(size)
        }
    }
}
