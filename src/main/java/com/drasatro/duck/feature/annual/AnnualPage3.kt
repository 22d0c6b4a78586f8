/*
 * Holds a date, a bill count and a list of keyword strings, parceled in that order.
 */
package com.drasatro.duck.feature.annual

import android.os.Parcel
import android.os.Parcelable

data class AnnualPage3(var date: String, var billCount: Int, var keywords: List<String>): Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(date)
        dest.writeInt(billCount)
        // writeStringList stores the list length itself, so no separate size is written here,
        // unlike the object lists in AnnualPage1 and AnnualPage2.
        dest.writeStringList(keywords)
    }

    companion object CREATOR : Parcelable.Creator<AnnualPage3> {
        override fun createFromParcel(parcel: Parcel): AnnualPage3 {
            val date = parcel.readString()!!
            val billCount = parcel.readInt()
            // An empty keyword list comes back as an empty ArrayList, so the !! holds for it.
            val keywords = parcel.createStringArrayList()!!
            return AnnualPage3(date, billCount, keywords)
        }

        override fun newArray(size: Int): Array<AnnualPage3?> {
            return arrayOfNulls(size)
        }
    }
}
