/*
 * Carries a date, a bill total, an expense flag and a list of keywords through a Parcel, writing
 * and reading the four values in one matching order.
 */
package com.drasatro.duck.feature.annual

import android.os.Parcel
import android.os.Parcelable

data class Page3(
    var date: String,
    var billCount: Int, // 账单总数
    var isExpense: Boolean,
    var keywords: List<String>
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        parcel.readInt(),
        parcel.readInt() != 0,
        parcel.createStringArrayList() ?: emptyList()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(date)
        parcel.writeInt(billCount)
        parcel.writeInt(if (isExpense) 1 else 0)
        // writeStringList writes the size and then each string, which is the layout
        // createStringArrayList reads.
        parcel.writeStringList(keywords)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Page3> {
        override fun createFromParcel(parcel: Parcel): Page3 {
            return Page3(parcel)
        }

        override fun newArray(size: Int): Array<Page3?> {
            return arrayOfNulls(size)
        }
    }
}
