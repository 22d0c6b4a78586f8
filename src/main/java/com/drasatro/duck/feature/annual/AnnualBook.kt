/*
 * Carries a book's localId and name through a Parcel as two strings, written and read in the same
 * order.
 */
package com.drasatro.duck.feature.annual

import android.os.Parcel
import android.os.Parcelable

data class AnnualBook (
    var localId :String,
    var name :String
): Parcelable{
    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(localId)
        parcel.writeString(name)
    }

    companion object CREATOR : Parcelable.Creator<AnnualBook> {
        override fun createFromParcel(parcel: Parcel): AnnualBook {
            // Both reads use !!, so a null written for either field throws on rebuild.
            val localId:String = parcel.readString()!!
            val name:String = parcel.readString()!!
            return AnnualBook(localId,name)
        }

        override fun newArray(size: Int): Array<AnnualBook?> = arrayOfNulls(size)
    }
}
