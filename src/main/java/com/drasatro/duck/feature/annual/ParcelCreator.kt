package com.drasatro.duck.feature.annual

import android.os.Parcelable

/**
 * The CREATOR that @Parcelize generates for T. Kotlin source can't name that field, so the pages that read a
 * child written inline (writeToParcel, no class name) reach it through here.
 */
@Suppress("UNCHECKED_CAST")
inline fun <reified T : Parcelable> creatorOf(): Parcelable.Creator<T> =
    T::class.java.getField("CREATOR").get(null) as Parcelable.Creator<T>
