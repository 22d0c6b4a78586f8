/*
 * Holds a date, an amount, an expense flag and a list of bills, and flattens them into a Parcel so
 * they can pass between Android components. writeToParcel and the Parcel constructor handle the
 * four values in the same fixed order, and the bills go as a count followed by each bill.
 */
package com.drasatro.duck.feature.annual

import android.os.Parcel
import android.os.Parcelable
import com.drasatro.duck.data.model.Bill

data class Page2(
    var date: String,
    var amount: Double,
    var isExpense: Boolean,
    var bills: List<Bill>
) : Parcelable {
    /**
     * Reads back in exactly the order writeToParcel writes; a null date becomes "".
     */
    constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        parcel.readDouble(),
        parcel.readInt() != 0,
        mutableListOf<Bill>().apply {
            val size = parcel.readInt()
            for (i in 0 until size) {
                // `!!` throws if a null bill was written, so every entry in bills must be
                // non-null.
                add(parcel.readParcelable(Page2::class.java.classLoader)!!)
            }
        }
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(date)
        parcel.writeDouble(amount)
        parcel.writeInt(if (isExpense) 1 else 0)
        // The count tells the constructor how many bills follow; for three bills it writes 3, then
        // three parcelables.
        parcel.writeInt(bills.size)
        bills.forEach { parcel.writeParcelable(it, flags) }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Page2> {
        override fun createFromParcel(parcel: Parcel): Page2 {
            return Page2(parcel)
        }

        override fun newArray(size: Int): Array<Page2?> {
            return arrayOfNulls(size)
        }
    }
}
