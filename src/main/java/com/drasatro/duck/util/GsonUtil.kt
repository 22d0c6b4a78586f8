/*
 * Wraps Gson for JSON: parse failures are printed and yield null, while toJson lets exceptions
 * through.
 */
package com.drasatro.duck.util

import com.google.gson.Gson

object GsonUtil {
    fun <T> fromJson(json: String?, cls: Class<T>?): T? {
        var t: T? = null
        try {
            t = Gson().fromJson(json, cls)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return t
    }

    fun toJson(src: Any): String {
        return Gson().toJson(src)
    }
}
