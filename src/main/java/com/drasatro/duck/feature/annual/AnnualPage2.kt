/*
 * Groups a date, an amount and that date's AnnualBill list for transfer through a Parcel. The list
 * is written as a count followed by each bill's own parcel data, and reading mirrors that order
 * field by field.
 */
package com.drasatro.duck.feature.annual

import android.os.Parcel
import android.os.Parcelable

data class AnnualPage2(var date: String, var amount: Double = 0.0, var bills: List<AnnualBill>): Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(date)
        dest.writeDouble(amount)
        // The count comes before the bills so reading can take, for example, 3 and then call
        // AnnualBill.CREATOR exactly three times.
        dest.writeInt(bills.size)
        bills.forEach {
            it.writeToParcel(dest, flags)
        }
    }

    companion object CREATOR : Parcelable.Creator<AnnualPage2> {
        override fun createFromParcel(parcel: Parcel): AnnualPage2 {
            val date = parcel.readString()!!
            val amount = parcel.readDouble()
            val size = parcel.readInt()
            val bills = ArrayList<AnnualBill>(size)
            for (i in 0 until size) {
                bills.add(AnnualBill.CREATOR.createFromParcel(parcel))
            }
            return AnnualPage2(date, amount, bills)
        }

        override fun newArray(size: Int): Array<AnnualPage2?> {
            return arrayOfNulls(size)
        }
    }
}
