/*
 * Flattens a budget object and its nested records into an Android Parcel and rebuilds it, so it
 * can be passed between components. BudgetBean holds a Cycle, a list of AmountRecord, two optional
 * lists of OpenRecord and an optional list of Group, and each Group holds its own AmountRecord
 * list. Every class writes its fields in writeToParcel and reads them back in a Parcel constructor
 * in the same order, because a Parcel carries no field names. Nested objects are written inline
 * and read back through their CREATOR, and nullable values are preceded by a 0/1 presence flag.
 */
package com.drasatro.duck.data.model

import android.os.Parcel
import android.os.Parcelable
import com.drasatro.duck.util.curUTCTime

/**
 * ct defaults to curUTCTime() when the object is built, and ar defaults to a one-element list
 * holding AmountRecord(0, 0.0). BudgetBean is a plain class, not a data class, so equality is by
 * identity and it has no generated copy.
 */
class BudgetBean(
    var ct: String = curUTCTime(),
    var et: String = "",
    var c: Cycle = Cycle(),
    var s: String? = null,
    var ar: MutableList<AmountRecord> = mutableListOf(AmountRecord()),
    var or: MutableList<OpenRecord>? = null,
    var sor: MutableList<OpenRecord>? = null,
    var g: MutableList<Group>? = null
) : Parcelable {

    /**
     * Reads in exactly the order writeToParcel writes, and one read out of step shifts every later
     * value. ct and et are read with !! because they are non-null Strings.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        Cycle.CREATOR.createFromParcel(parcel),
        parcel.readString(),
        parcel.readInt().let { size ->
            ArrayList<AmountRecord>(size).apply {
                // The count was read just before, so a written empty list comes back empty rather
                // than as the default one-element list.
                repeat(size) {
                    add(AmountRecord.CREATOR.createFromParcel(parcel))
                }
            }
        },
        if (parcel.readInt() == 0) null else parcel.readInt().let { size ->
            ArrayList<OpenRecord>(size).apply {
                // The presence flag comes first. 0 gives null, and any other value is followed by
                // a count. For example, 1, 2 is followed by two records.
                repeat(size) {
                    add(OpenRecord.CREATOR.createFromParcel(parcel))
                }
            }
        },
        if (parcel.readInt() == 0) null else parcel.readInt().let { size ->
            ArrayList<OpenRecord>(size).apply {
                // An empty sor is written as flag 1 and count 0, so it reads back as an empty
                // list, which is kept distinct from null.
                repeat(size) {
                    add(OpenRecord.CREATOR.createFromParcel(parcel))
                }
            }
        },
        if (parcel.readInt() == 0) null else parcel.readInt().let { size ->
            ArrayList<Group>(size)
                .apply { repeat(size) { add(Group.CREATOR.createFromParcel(parcel)) } }
        }
    )

    /**
     * t is always written as a bare Int. f, sr and ave each carry a presence flag, and st and et
     * go through writeString, which encodes null itself.
     */
    data class Cycle(
        var t: Int = 1,
        var f: Int? = null,
        var sr: Int? = null,
        var st: String? = null,
        var et: String? = null,
        var ave: Int? = null,
    ) : Parcelable {
        // Each nullable Int reads its flag first and reads the value only when the flag is
        // nonzero.
        constructor(parcel: Parcel) : this(
            parcel.readInt(),
            if (parcel.readInt() == 0) null else parcel.readInt(),
            if (parcel.readInt() == 0) null else parcel.readInt(),
            parcel.readString(),
            parcel.readString(),
            if (parcel.readInt() == 0) null else parcel.readInt()
        )

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(t)
            // For example, f = null and sr = 5 write 0, then 1, 5, and reading gives f = null and
            // sr = 5.
            if (f != null) {
                parcel.writeInt(1)
                parcel.writeInt(f!!)
            } else {
                parcel.writeInt(0)
            }
            if (sr != null) {
                parcel.writeInt(1)
                parcel.writeInt(sr!!)
            } else {
                parcel.writeInt(0)
            }
            // No flag is needed here, since readString returns null for a string written as null.
            parcel.writeString(st)
            parcel.writeString(et)
            if (ave != null) {
                parcel.writeInt(1)
                parcel.writeInt(ave!!)
            } else {
                parcel.writeInt(0)
            }
        }

        // 0 declares that no file descriptors are carried in the flattened contents.
        override fun describeContents(): Int {
            return 0
        }

        // Android finds the Parcelable.Creator through a field named CREATOR, and naming the
        // companion this way exposes it.
        companion object CREATOR : Parcelable.Creator<Cycle> {
            override fun createFromParcel(parcel: Parcel): Cycle {
                return Cycle(parcel)
            }

            override fun newArray(size: Int): Array<Cycle?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Always two values, an Int followed by a Double, with no presence flags.
     */
    data class AmountRecord(
        var i: Int = 0,
        var a: Double = 0.0
    ) : Parcelable {
        constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readDouble()
        )

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(i)
            parcel.writeDouble(a)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<AmountRecord> {
            override fun createFromParcel(parcel: Parcel): AmountRecord {
                return AmountRecord(parcel)
            }

            override fun newArray(size: Int): Array<AmountRecord?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Always two Ints, i then o.
     */
    data class OpenRecord(
        var i: Int = 0,
        var o: Int = 0
    ) : Parcelable {
        constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readInt()
        )

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(i)
            parcel.writeInt(o)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<OpenRecord> {
            override fun createFromParcel(parcel: Parcel): OpenRecord {
                return OpenRecord(parcel)
            }

            override fun newArray(size: Int): Array<OpenRecord?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * l, fl and n are non-null Strings, and the constructor reads them with !!. ar uses the same
     * count-prefixed layout as BudgetBean.ar, with no null flag.
     */
    data class Group(
        var l: String = "",
        var fl: String = "",
        var si: Int = 0,
        var n: String = "",
        var di: Int = 0,
        var ar: MutableList<AmountRecord> = mutableListOf(AmountRecord())
    ) : Parcelable {
        constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readInt(),
            parcel.readString()!!,
            parcel.readInt(),
            parcel.readInt().let { size ->
                ArrayList<AmountRecord>(size).apply {
                    repeat(size) {
                        add(AmountRecord.CREATOR.createFromParcel(parcel))
                    }
                }
            },
        )

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(l)
            parcel.writeString(fl)
            parcel.writeInt(si)
            parcel.writeString(n)
            parcel.writeInt(di)
            // The count goes first so the reader knows how many AmountRecords to read before the
            // next value.
            parcel.writeInt(ar.size)
            ar.forEach {
                it.writeToParcel(parcel, flags)
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<Group> {
            override fun createFromParcel(parcel: Parcel): Group {
                return Group(parcel)
            }

            override fun newArray(size: Int): Array<Group?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Layout: ct, et, the Cycle inline, s, then the ar count and records, then or, sor and g, each
     * written as a flag optionally followed by a count and records.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(ct)
        parcel.writeString(et)
        // Written inline without a class name, so the reader calls Cycle.CREATOR directly instead
        // of readParcelable.
        c.writeToParcel(parcel, flags)
        parcel.writeString(s)
        parcel.writeInt(this.ar.size)
        this.ar.forEach {
            it.writeToParcel(parcel, flags)
        }
        // For example, or = [OpenRecord(3, 1)] writes 1, 1, 3, 1, while a null or writes only 0.
        if (this.or == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // !! is used after the null check because a mutable member property cannot be
            // smart-cast.
            parcel.writeInt(this.or!!.size)
            this.or!!.forEach {
                it.writeToParcel(parcel, flags)
            }
        }
        if (sor == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(sor!!.size)
            sor!!.forEach {
                it.writeToParcel(parcel, flags)
            }
        }
        // Each Group written here embeds its own AmountRecord count and records.
        if (g == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(g!!.size)
            g!!.forEach {
                it.writeToParcel(parcel, flags)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<BudgetBean> {
        override fun createFromParcel(parcel: Parcel): BudgetBean {
            return BudgetBean(parcel)
        }

        /**
         * Returns a null-filled array, which Android uses when creating arrays of this type.
         */
        override fun newArray(size: Int): Array<BudgetBean?> {
            return arrayOfNulls(size)
        }
    }
}
