/*
 * Packs three lists of annual data into one Parcelable so they can travel through an Android
 * Parcel together. writeToParcel writes each list as an Int count followed by each element's own
 * parcel form. The Parcel constructor reads the lists back in the same frequency, bill, capital
 * order. Each element type reads its own fields through its createFromParcel. The write and read
 * order must therefore stay matched.
 */
package com.drasatro.duck.feature.annual

import android.os.Parcel
import android.os.Parcelable

data class AnnualPage4(
    var freqData: List<AnnualFreq>,
    var amountBills: List<AnnualBill>,
    var accountData: List<AnnualCapital>
) :
    Parcelable {
    constructor(parcel: Parcel) : this(
        mutableListOf<AnnualFreq>().apply {
            // The range bound calls readInt once, before the loop starts, and gets the count
            // written for that list; a count of 3 reads three AnnualFreq records.
            for (i in 0 until parcel.readInt()) {
                add(AnnualFreq.createFromParcel(parcel))
            }
        },
        mutableListOf<AnnualBill>().apply {
            for (i in 0 until parcel.readInt()) {
                add(AnnualBill.createFromParcel(parcel))
            }
        },
        mutableListOf<AnnualCapital>().apply {
            for (i in 0 until parcel.readInt()) {
                add(AnnualCapital.createFromParcel(parcel))
            }
        }
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(freqData.size)
        freqData.forEach {
            it.writeToParcel(parcel, flags)
        }
        // Each count must come right before its own elements, so the reader's readInt lands on it.
        parcel.writeInt(amountBills.size)
        amountBills.forEach {
            it.writeToParcel(parcel, flags)
        }
        parcel.writeInt(accountData.size)
        accountData.forEach {
            it.writeToParcel(parcel, flags)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<AnnualPage4> {
        override fun createFromParcel(parcel: Parcel): AnnualPage4 {
            return AnnualPage4(parcel)
        }

        override fun newArray(size: Int): Array<AnnualPage4?> {
            return arrayOfNulls(size)
        }
    }
}
