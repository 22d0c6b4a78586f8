/*
 * Holds one entry's display fields (image, color, name, a leading string) together with its count,
 * amount and the two ratio strings, and flattens them into an Android Parcel. writeToParcel and
 * CREATOR.createFromParcel must keep the same field order, because a Parcel is read back strictly
 * in the order it was written.
 */
package com.drasatro.duck.feature.annual

import android.os.Parcel
import android.os.Parcelable

data class AnnualFreq(var img: String, var color: String, var name: String,
                var firstStr: String, var count: Int, var amount: Double = 0.0,
                // 金额占比
                var amountRatio: String,
                // 数量占比
                var countRatio: String): Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Fields go out in constructor order. A new field must be written and read at the same
     * position in both methods, or every later field is read from the wrong slot.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(img)
        dest.writeString(color)
        dest.writeString(name)
        dest.writeString(firstStr)
        dest.writeInt(count)
        dest.writeDouble(amount)
        dest.writeString(amountRatio)
        dest.writeString(countRatio)
    }

    companion object CREATOR : Parcelable.Creator<AnnualFreq> {
        override fun createFromParcel(parcel: Parcel): AnnualFreq {
            // Each readString result is asserted non-null with !!, so a parcel carrying a null
            // string throws NullPointerException here.
            return AnnualFreq(parcel.readString()!!, parcel.readString()!!, parcel.readString()!!,
                parcel.readString()!!, parcel.readInt(), parcel.readDouble(),
                parcel.readString()!!, parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<AnnualFreq?> {
            return arrayOfNulls(size)
        }
    }
}
