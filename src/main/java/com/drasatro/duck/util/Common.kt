/*
 * Exposes the application context and a helper appending the current user's guid to a key, plus
 * plain-function forms of both.
 */
package com.drasatro.duck.util

import android.content.Context
import com.drasatro.duck.App
import com.drasatro.duck.common.UserHelper

val context: Context get() = App.getContext()
/**
 * Reads the current user's guid on every call, so the same key yields a different string after the
 * user changes.
 */
fun String.appendGuid() : String = this + UserHelper.getInstance().user.guid

@JvmName("getContextOf")
fun getContext(): Context = context

@JvmName("appendGuidOf")
fun appendGuid(key: String): String = key.appendGuid()
