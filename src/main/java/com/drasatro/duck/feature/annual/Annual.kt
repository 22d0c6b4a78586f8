/*
 * Bundles a book, four page objects, an optional list of BDPair, a report and two flags into one
 * Parcelable. writeToParcel writes each part in a fixed order into a single parcel and
 * createFromParcel reads them back in exactly that order, so the two must change together.
 */
package com.drasatro.duck.feature.annual

import android.os.Parcel
import android.os.Parcelable

data class Annual(
    var book: AnnualBook,
    var page1: AnnualPage1,
    var page2: AnnualPage2,
    var page3: AnnualPage3,
    var page4: AnnualPage4,
    var page5: MutableList<BDPair>?,
    var report: AnnualReport,
    var isOpenCapital: Boolean,
    var toReport: Boolean = false
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        book.writeToParcel(parcel, flags)
        page1.writeToParcel(parcel, flags)
        page2.writeToParcel(parcel, flags)
        page3.writeToParcel(parcel, flags)
        page4.writeToParcel(parcel, flags)
        // page5 goes as a presence flag (0 for null, 1 otherwise), then its size, then each
        // element, so an empty list comes back empty rather than null.
        if (page5 == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(page5!!.size)
            page5!!.forEach {
                it.writeToParcel(parcel, flags)
            }
        }
        report.writeToParcel(parcel, flags)
        parcel.writeInt(if (isOpenCapital) 1 else 0)
        // toReport is written whatever its value, so a true value survives the round trip instead
        // of falling back to its default.
        parcel.writeInt(if (toReport) 1 else 0)
    }

    companion object CREATOR : Parcelable.Creator<Annual> {
        override fun createFromParcel(parcel: Parcel): Annual {
            // Each part reads straight from the shared parcel; any change in how one part writes
            // itself shifts every field read after it.
            val book = AnnualBook.CREATOR.createFromParcel(parcel)
            val page1 = AnnualPage1.CREATOR.createFromParcel(parcel)
            val page2 = AnnualPage2.CREATOR.createFromParcel(parcel)
            val page3 = AnnualPage3.CREATOR.createFromParcel(parcel)
            val page4 = AnnualPage4.CREATOR.createFromParcel(parcel)
            val page5 = if (parcel.readInt() == 0) {
                null
            } else {
                val list = mutableListOf<BDPair>()
                val size = parcel.readInt()
                for (i in 0 until size) {
                    list.add(creatorOf<BDPair>().createFromParcel(parcel))
                }
                list
            }
            val report = creatorOf<AnnualReport>().createFromParcel(parcel)
            val isOpenCapital = parcel.readInt() != 0
            val toReport = parcel.readInt() != 0

            return Annual(book, page1, page2, page3, page4, page5, report, isOpenCapital, toReport)
        }

        override fun newArray(size: Int): Array<Annual?> {
            return arrayOfNulls(size)
        }
    }
}
