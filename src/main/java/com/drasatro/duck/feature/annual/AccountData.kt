/*
 * Holds one account's display data (color, name, icon, amount, bank flag) and flattens it into an
 * Android Parcel. writeToParcel and createFromParcel must keep the same field order.
 */
package com.drasatro.duck.feature.annual

import android.os.Parcel
import android.os.Parcelable

data class AccountData(
    var colorHex: String?,
    var name: String,
    var iconUrl: String?,
    var amount: Double,
    var isBank: Boolean = false
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, p1: Int) {
        parcel.writeString(colorHex)
        parcel.writeString(name)
        parcel.writeString(iconUrl)
        parcel.writeDouble(amount)
        // The flag is written as 1 or 0; createFromParcel reads any nonzero int back as true.
        parcel.writeInt(if (isBank) 1 else 0)
    }

    companion object CREATOR : Parcelable.Creator<AccountData> {
        /**
         * The second string fills the non-null name, so a parcel holding null there throws.
         */
        override fun createFromParcel(parcel: Parcel): AccountData {
            return AccountData(
                parcel.readString(),
                parcel.readString()!!,
                parcel.readString(),
                parcel.readDouble(),
                parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<AccountData?> {
            return arrayOfNulls(size)
        }
    }


}
