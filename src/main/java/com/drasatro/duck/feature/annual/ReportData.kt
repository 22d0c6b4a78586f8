/*
 * Holds the figures of one annual report and lets them be passed between Android components as a
 * Parcel. writeToParcel writes the fields one after another in a fixed order, and the nested
 * Creator reads them back in that same order to rebuild the object. Each list field is stored as
 * its size followed by its elements.
 */
package com.drasatro.duck.feature.annual

import android.os.Parcel
import android.os.Parcelable
import com.drasatro.duck.data.model.Category

data class ReportData(
    var bookId: String,
    var isExpense: Boolean,
    var billCount: Int,
    var sumIncome: Double,
    var sumExpense: Double,
    var aveDaily: Double,
    var maxAmount: Double,
    var maxAmountDay: Double,
    var duckIndex: Int,
    var reportAccountData: MutableList<AccountData>,
    var radarData:List < Triple<Category,Int,Double > >,
    var compareMonth: Int,
    var ratio: Float
) : Parcelable {

    override fun describeContents() = 0

    /**
     * The write order here must match the read order in createFromParcel exactly, so a reordered,
     * added or removed field has to change both places.
     */
    override fun writeToParcel(out: Parcel, flags: Int) = with(out) {
        writeString(this@ReportData.bookId)
        writeInt((if (this@ReportData.isExpense) 1 else 0))
        writeInt(this@ReportData.billCount)
        writeDouble(this@ReportData.sumIncome)
        writeDouble(this@ReportData.sumExpense)
        writeDouble(this@ReportData.aveDaily)
        writeDouble(this@ReportData.maxAmount)
        writeDouble(this@ReportData.maxAmountDay)
        writeInt(this@ReportData.duckIndex)
        // Each list is written with its size first, so the reader knows how many elements follow
        // before the next field starts.
        writeInt(this@ReportData.reportAccountData.size)
        this@ReportData.reportAccountData.forEach {
            it.writeToParcel(this, flags)
        }
        writeInt(this@ReportData.radarData.size)
        this@ReportData.radarData.forEach {
            // Each Triple goes through Java serialization, which also serializes the Category
            // inside it.
            writeSerializable(it)
        }
        writeInt(this@ReportData.compareMonth)
        writeFloat(this@ReportData.ratio)

        // with returns the value of its last expression, so ending on Unit gives writeToParcel a
        // Unit result.
        Unit
    }

    class Creator : Parcelable.Creator<ReportData> {
        override fun createFromParcel(parcel: Parcel): ReportData = ReportData(
            parcel.readString()!!,
            parcel.readInt() != 0,
            parcel.readInt(),
            parcel.readDouble(),
            parcel.readDouble(),
            parcel.readDouble(),
            parcel.readDouble(),
            parcel.readDouble(),
            parcel.readInt(),
            mutableListOf<AccountData>().apply {
                // The size read here sets the bound of 1..size; a size of 0 gives an empty range,
                // so the list stays empty, and a size of 2 reads exactly two AccountData entries.
                parcel.readInt().apply {
                    for (i in 1..this){
                        add(AccountData.CREATOR.createFromParcel(parcel))
                    }
                }
            },
            mutableListOf<Triple<Category,Int, Double>>().apply {
                parcel.readInt().apply {
                    for (i in 1..this){
                        add(parcel.readSerializable() as Triple<Category,Int, Double>)
                    }
                }
            },
            parcel.readInt(),
            parcel.readFloat(),

        )

        override fun newArray(size: Int): Array<ReportData?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ReportData> = Creator()
    }
}
