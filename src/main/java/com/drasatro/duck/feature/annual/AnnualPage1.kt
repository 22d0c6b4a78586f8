/*
 * Carries a year label, a bill count and a list of Page1Data through a Parcel. The list goes out
 * as a size prefix followed by each element's own writeToParcel output. createFromParcel reads the
 * size first and then rebuilds exactly that many elements in order.
 */
package com.drasatro.duck.feature.annual

import android.os.Parcel
import android.os.Parcelable

data class AnnualPage1(var yearIndex: String, var billCount: Int, var dateData: List<Page1Data>): Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(yearIndex)
        dest.writeInt(billCount)
        // The size prefix is the only marker of where the list ends. Without it the reading loop
        // could not tell how many elements follow.
        dest.writeInt(dateData.size)
        dateData.forEach {
            it.writeToParcel(dest, flags)
        }
    }

    companion object CREATOR : Parcelable.Creator<AnnualPage1> {
        override fun createFromParcel(parcel: Parcel): AnnualPage1 {
            val yearIndex = parcel.readString()!!
            val billCount = parcel.readInt()
            val size = parcel.readInt()
            // Capacity is preset from the prefix. A size of 0 gives an empty list and skips the
            // loop.
            val dateData = ArrayList<Page1Data>(size)
            for (i in 0 until size) {
                dateData.add(creatorOf<Page1Data>().createFromParcel(parcel))
            }
            return AnnualPage1(yearIndex, billCount, dateData)
        }

        override fun newArray(size: Int): Array<AnnualPage1?> {
            return arrayOfNulls(size)
        }
    }
}
