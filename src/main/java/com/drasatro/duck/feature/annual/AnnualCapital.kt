/*
 * Carries one capital entry (colour, name, icon, bank flag, amount and ratio) through a Parcel,
 * with createFromParcel reading the fields in the order writeToParcel wrote them.
 */
package com.drasatro.duck.feature.annual

import android.os.Parcel
import android.os.Parcelable

data class AnnualCapital (
    var colorHex : String?,
    var name :String,
    var iconUrl: String?,
    var isBank: Boolean = false,
    var amount :Double = 0.0,
    var amountRatio :String
): Parcelable{
    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(colorHex)
        parcel.writeString(name)
        parcel.writeString(iconUrl)
        // isBank is stored as an int, 1 for true and 0 for false, and the reader treats any
        // nonzero value as true.
        parcel.writeInt(if(isBank) 1 else 0)
        parcel.writeDouble(amount)
        parcel.writeString(amountRatio)
    }

    companion object CREATOR : Parcelable.Creator<AnnualCapital> {
        override fun createFromParcel(parcel: Parcel): AnnualCapital {
            // colorHex and iconUrl may come back null, while name and amountRatio throw if null
            // was written.
            return AnnualCapital(
                colorHex = parcel.readString(),
                name = parcel.readString()!!,
                iconUrl = parcel.readString(),
                isBank = parcel.readInt() != 0,
                amount = parcel.readDouble(),
                amountRatio = parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<AnnualCapital?> = arrayOfNulls(size)
    }
}
