/*
 * Flattens an annual summary (a book, four page objects, an optional list of BDPair and a report)
 * into a Parcel and rebuilds it. writeToParcel and CREATOR.createFromParcel must handle the fields
 * in exactly the same order, because the pages and the report are written inline with no type
 * header or null marker. Only page5 carries its own presence flag.
 */
package com.drasatro.duck.feature.annual

import android.os.Parcel
import android.os.Parcelable
import com.drasatro.duck.data.model.Book

data class AnnualBean (
    var book: Book,
    var page1: Page1,
    var page2: Page2,
    var page3: Page3,
    var page4: Page4,
    var page5 : List<BDPair>?,
    var report: ReportData
) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(book, flags)
        // Each page writes its fields straight into the parcel, so the reader must call the
        // matching creator at exactly this point.
        page1?.let{
            it.writeToParcel(parcel, flags)
        }
        page2?.let{
            it.writeToParcel(parcel, flags)
        }
        page3?.let{
            it.writeToParcel(parcel, flags)
        }
        page4?.let{
            it.writeToParcel(parcel, flags)
        }
        // 1 marks a present list followed by its size and items, 0 marks null
        page5?.let {
            parcel.writeInt(1)
            parcel.writeInt(it.size)
            it.forEach { pair->
                pair.writeToParcel(parcel, flags)
            }
        }?: kotlin.run {
            parcel.writeInt(0)
        }
        report.writeToParcel(parcel, flags)
    }

    companion object CREATOR : Parcelable.Creator<AnnualBean> {
        override fun createFromParcel(parcel: Parcel): AnnualBean {
            // The !! throws if the parcel held a null book.
            val book:Book = parcel.readParcelable(AnnualBean::class.java.classLoader)!!
            val page1:Page1 = creatorOf<Page1>().createFromParcel(parcel)
            val page2:Page2 = Page2.CREATOR.createFromParcel(parcel)
            val page3:Page3 = Page3.CREATOR.createFromParcel(parcel)
            val page4:Page4 = Page4.CREATOR.createFromParcel(parcel)
            var page5 : List<BDPair>?
            val hasSize = parcel.readInt() != 0
            // A list of two pairs was written as 1, then 2, then each pair's fields, so hasSize is
            // true and count is 2. A null list was written as a single 0 and comes back as null.
            page5 = if(hasSize){
                val count = parcel.readInt()
                // The loop reads exactly count pairs, in the order they were written.
                ArrayList<BDPair>(count).apply {
                    repeat(count) {
                        add(creatorOf<BDPair>().createFromParcel(parcel))
                    }
                }
            }else{
                null
            }
            val report:ReportData = ReportData.CREATOR.createFromParcel(parcel)
            return AnnualBean(book,page1,page2,page3,page4,page5,report)
        }

        override fun newArray(size: Int): Array<AnnualBean?> {
            return arrayOfNulls(size)
        }
    }
}
