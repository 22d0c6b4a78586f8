/*
 * Bundles frequency data, bills and account data with a max count, a max amount and an expense
 * flag, and flattens them all into one Parcel. Each list goes as a count followed by its elements.
 * The constructor reads the six values in the order writeToParcel writes them, so changing either
 * side alone shifts every later read. FreqData and AccountData elements are written inline through
 * their own writeToParcel, while bills go through writeParcelable.
 */
package com.drasatro.duck.feature.annual

import android.os.Parcel
import android.os.Parcelable
import com.drasatro.duck.data.model.Bill

data class Page4(
    var maxCount: Int,
    var freqMaxAmount: Double,
    var freqData: List<FreqData>,
    var amountBills: List<Bill>,
    var accountData: List<AccountData>,
    var isExpense: Boolean,
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readDouble(),
        mutableListOf<FreqData>().apply {
            val size = parcel.readInt()
            for (i in 0 until size) {
                // Elements were written inline by FreqData.writeToParcel with no class header, so
                // they are read back through a creator instead of readParcelable.
                add(creatorOf<FreqData>().createFromParcel(parcel))
            }
        },
        mutableListOf<Bill>().apply {
            val size = parcel.readInt()
            for (i in 0 until size) {
                // `!!` throws on a null bill entry.
                add(parcel.readParcelable(Page4::class.java.classLoader)!!)
            }
        },
        mutableListOf<AccountData>().apply {
            val size = parcel.readInt()
            for (i in 0 until size) {
                // Same inline layout as freqData, so AccountData.CREATOR reads each element
                // directly.
                add(AccountData.CREATOR.createFromParcel(parcel))
            }
        },
        parcel.readInt() != 0,
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(maxCount)
        parcel.writeDouble(freqMaxAmount)
        parcel.writeInt(freqData.size)
        freqData.forEach {
            it.writeToParcel(parcel, flags)
        }
        parcel.writeInt(amountBills.size)
        amountBills.forEach {
            parcel.writeParcelable(it, flags)
        }
        parcel.writeInt(accountData.size)
        accountData.forEach {
            it.writeToParcel(parcel, flags)
        }
        // The flag comes after all three lists, so it must stay last on both sides.
        parcel.writeInt(if (isExpense) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Page4> {
        override fun createFromParcel(parcel: Parcel): Page4 {
            return Page4(parcel)
        }

        override fun newArray(size: Int): Array<Page4?> {
            return arrayOfNulls(size)
        }
    }
}
