/*
 * Carries one bill entry, made of six strings, through a Parcel, writing and reading them in the
 * same fixed order.
 */
package com.drasatro.duck.feature.annual

import android.os.Parcel
import android.os.Parcelable

data class AnnualBill (
    var img :String,
    var color :String,
    var name :String,
    var firstStr: String,
    var amount :String = "",
    var remark: String?
): Parcelable{
    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(img)
        parcel.writeString(color)
        parcel.writeString(name)
        parcel.writeString(firstStr)
        parcel.writeString(amount)
        // remark is the only nullable field, so a null written here is returned as null by
        // readString.
        parcel.writeString(remark)
    }

    companion object CREATOR : Parcelable.Creator<AnnualBill> {
        override fun createFromParcel(parcel: Parcel): AnnualBill {
            // The first five reads use !!, so a parcel holding null in any of those slots throws
            // while the bill is rebuilt.
            val img:String = parcel.readString()!!
            val color:String = parcel.readString()!!
            val name:String = parcel.readString()!!
            val firstStr:String = parcel.readString()!!
            val amount:String = parcel.readString()!!
            val remark:String? = parcel.readString()
            return AnnualBill(img,color,name,firstStr,amount,remark)
        }

        override fun newArray(size: Int): Array<AnnualBill?> = arrayOfNulls(size)
    }
}
