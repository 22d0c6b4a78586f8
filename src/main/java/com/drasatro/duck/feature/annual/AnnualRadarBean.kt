/*
 * Carries a name, a color string, a count and an amount through Android Parcels in one fixed order
 * that the Parcel constructor reads back field by field.
 */
package com.drasatro.duck.feature.annual

import android.os.Parcel
import android.os.Parcelable

data class AnnualRadarBean(var name: String, var color: String, var count: Int, var amount: Double = 0.0) :
    Parcelable {
    /**
     * readString()!! throws if a null string was read; name and color are non-null, so
     * writeToParcel never writes null there.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readDouble()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(color)
        parcel.writeInt(count)
        parcel.writeDouble(amount)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<AnnualRadarBean> {
        override fun createFromParcel(parcel: Parcel): AnnualRadarBean {
            return AnnualRadarBean(parcel)
        }

        override fun newArray(size: Int): Array<AnnualRadarBean?> {
            return arrayOfNulls(size)
        }
    }
}
