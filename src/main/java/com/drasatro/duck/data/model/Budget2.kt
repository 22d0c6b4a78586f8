/*
 * Defines Budget2 and its nested Cycle, AmountRecord, OpenRecord and Group types. Each can write
 * itself to an Android Parcel and be rebuilt by its CREATOR. Budget2.writeToParcel writes its own
 * fields and hands each nested object to that object's writeToParcel. Budget2.CREATOR reads them
 * back by calling the nested CREATORs in the same order. Lists are written as a count followed by
 * the elements, and the nullable c and g get a presence flag first; since a Parcel has no field
 * tags, each writer and reader pair must stay in lockstep.
 */
package com.drasatro.duck.data.model

import android.os.Parcel
import android.os.Parcelable
import com.drasatro.duck.util.DateUtil
import com.drasatro.duck.util.TimeZoneUtils

data class Budget2(
    var ct: String,
    var et: String,
    var c: Cycle?,
    var s: String?,
    var ar: MutableList<AmountRecord>,
    var or: MutableList<OpenRecord>,
    var g: MutableList<Group>?,
) : Parcelable {
    /**
     * The no-arg constructor takes ct from TimeZoneUtils.getCurrentUTCTime(), gives c a default
     * Cycle, starts ar and or with one default record each, and leaves s and g null.
     */
    constructor() : this(
        ct = TimeZoneUtils.getCurrentUTCTime(),
        et = "",
        c = Cycle(),
        s = null,
        ar = mutableListOf(AmountRecord()),
        or = mutableListOf(OpenRecord()),
        g = null,
    )

    /**
     * Returns 0 because nothing written here is a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(ct)
        dest.writeString(et)
        // Nullable values are preceded by a 0/1 presence flag
        if (c == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            // Calls the nested writer directly rather than writeParcelable, so no class name goes
            // into the parcel; the reader likewise calls Cycle.CREATOR directly.
            c!!.writeToParcel(dest, flags)
        }
        // s needs no presence flag because Parcel.writeString accepts null and readString returns
        // it as null.
        dest.writeString(s)
        // Example layout: with c null, s null, two amount records, no open records and g null, the
        // parcel holds ct, et, 0, null, 2, i, a, i, a, 0, 0.
        dest.writeInt(ar.size)
        ar.forEach { it.writeToParcel(dest, flags) }
        dest.writeInt(or.size)
        or.forEach { it.writeToParcel(dest, flags) }
        if (g == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            // The flag plus size keeps a null g distinct from an empty one: null writes only 0,
            // empty writes 1 then 0.
            dest.writeInt(g!!.size)
            g!!.forEach { it.writeToParcel(dest, flags) }
        }
    }

    data class Cycle(
        var t: Int,
        var f: Int,
        var sr: Int,
    ) : Parcelable {
        /**
         * Sets t and f to 1 and sr to DateUtil.getCurrentMonth(), so sr depends on when the
         * instance is created.
         */
        constructor() : this(
            t = 1,
            f = 1,
            sr = DateUtil.getCurrentMonth(),
        )

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(t)
            dest.writeInt(f)
            dest.writeInt(sr)
        }

        /**
         * Naming the companion CREATOR makes Kotlin emit the static CREATOR field that Android's
         * Parcelable lookup expects.
         */
        companion object CREATOR : Parcelable.Creator<Cycle> {
            override fun createFromParcel(parcel: Parcel): Cycle {
                // Arguments are positional and all Ints, so reordering either side would not fail,
                // only mix up t, f and sr.
                return Cycle(
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readInt(),
                )
            }

            override fun newArray(size: Int): Array<Cycle?> {
                return arrayOfNulls(size)
            }
        }
    }

    data class AmountRecord(
        var i: Int,
        var a: Double,
    ) : Parcelable {
        constructor() : this(
            i = 0,
            a = 0.0,
        )

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Each record is an Int followed by a Double, and readers must consume both per record
         * before the next field.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(i)
            dest.writeDouble(a)
        }

        companion object CREATOR : Parcelable.Creator<AmountRecord> {
            override fun createFromParcel(parcel: Parcel): AmountRecord {
                return AmountRecord(
                    parcel.readInt(),
                    parcel.readDouble(),
                )
            }

            override fun newArray(size: Int): Array<AmountRecord?> {
                return arrayOfNulls(size)
            }
        }
    }

    data class OpenRecord(
        var i: Int,
        var o: Int,
    ) : Parcelable {
        constructor() : this(
            i = 0,
            o = 0,
        )

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(i)
            dest.writeInt(o)
        }

        companion object CREATOR : Parcelable.Creator<OpenRecord> {
            /**
             * Reads i then o to mirror writeToParcel.
             */
            override fun createFromParcel(parcel: Parcel): OpenRecord {
                return OpenRecord(
                    parcel.readInt(),
                    parcel.readInt(),
                )
            }

            override fun newArray(size: Int): Array<OpenRecord?> {
                return arrayOfNulls(size)
            }
        }
    }

    data class Group(
        var l: String,
        var si: Int,
        var n: String,
        var di: Int,
        var ar: MutableList<AmountRecord>,
    ) : Parcelable {
        constructor() : this(
            l = "",
            si = 0,
            n = "",
            di = 0,
            ar = mutableListOf(AmountRecord()),
        )

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(l)
            dest.writeInt(si)
            dest.writeString(n)
            dest.writeInt(di)
            // Group carries its own count-prefixed ar list, so a Group with one record writes l,
            // si, n, di, 1, i, a.
            dest.writeInt(ar.size)
            ar.forEach { it.writeToParcel(dest, flags) }
        }

        companion object CREATOR : Parcelable.Creator<Group> {
            override fun createFromParcel(parcel: Parcel): Group {
                val label = parcel.readString()
                val sortIndex = parcel.readInt()
                val name = parcel.readString()
                val displayIndex = parcel.readInt()
                val sizeAmounts = parcel.readInt()
                val amounts = ArrayList<AmountRecord>(sizeAmounts)
                repeat(sizeAmounts) {
                    AmountRecord.CREATOR.createFromParcel(parcel).let { amounts.add(it) }
                }
                return Group(
                    l = label!!,
                    si = sortIndex,
                    n = name!!,
                    di = displayIndex,
                    ar = amounts,
                )
            }

            override fun newArray(size: Int): Array<Group?> {
                return arrayOfNulls(size)
            }
        }
    }

    companion object CREATOR : Parcelable.Creator<Budget2> {
        override fun createFromParcel(parcel: Parcel): Budget2 {
            val createTime = parcel.readString()
            val endTime = parcel.readString()
            val shouldReadOneCycle = parcel.readInt()
            // Any non-zero flag counts as present, though writeToParcel only writes 1.
            val cycle = if (shouldReadOneCycle == 0) null else Cycle.CREATOR.createFromParcel(parcel)
            val summary = parcel.readString()
            val sizeAmountRecords = parcel.readInt()
            val amountRecords = ArrayList<AmountRecord>(sizeAmountRecords)
            repeat(sizeAmountRecords) {
                AmountRecord.CREATOR.createFromParcel(parcel).let { amountRecords.add(it) }
            }
            val sizeOpenRecords = parcel.readInt()
            val openRecords = ArrayList<OpenRecord>(sizeOpenRecords)
            repeat(sizeOpenRecords) {
                OpenRecord.CREATOR.createFromParcel(parcel).let { openRecords.add(it) }
            }
            // When the flag is 0 nothing more is read for groups, matching the single 0 written
            // for a null g.
            val shouldReadGroups = parcel.readInt()
            val groups = if (shouldReadGroups == 0) {
                null
            } else {
                val sizeGroups = parcel.readInt()
                val groupList = ArrayList<Group>(sizeGroups)
                repeat(sizeGroups) {
                    Group.CREATOR.createFromParcel(parcel).let { groupList.add(it) }
                }
                groupList
            }
            // ct and et are non-null in the constructor and always written, which the !! calls
            // rely on.
            return Budget2(
                ct = createTime!!,
                et = endTime!!,
                c = cycle,
                s = summary,
                ar = amountRecords,
                or = openRecords,
                g = groups,
            )
        }

        /**
         * Lets Parcel build typed Budget2 arrays; every slot starts null.
         */
        override fun newArray(size: Int): Array<Budget2?> {
            return arrayOfNulls(size)
        }
    }
}
