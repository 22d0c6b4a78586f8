/*
 * Stores values under string keys as Gson JSON text through MMKVUtil. Single objects use save and
 * get. Lists are one JSON array per key: insert, update and delete each decode the whole array as
 * T, change it in memory and write all of it back.
 */
package com.drasatro.duck.util

import com.drasatro.duck.util.ext.MMKVUtil
import com.google.gson.Gson
import com.google.gson.JsonParser

object LocalCacheUtil {
    /**
     * Any exception while encoding or storing is printed, and the value may not be written.
     */
    fun <T> save(key: String, value: T) {
        try {
            MMKVUtil.put(key, Gson().toJson(value))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Reified T lets T::class.java pick the class at runtime; decode failures are printed and give
     * null.
     */
    inline fun <reified T> get(key: String): T? {
        val string = MMKVUtil.get(key, "")
        try {
            return Gson().fromJson(string, T::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    inline fun <reified T> getList(key: String): MutableList<T> {
        val string = MMKVUtil.get(key, "")
        val list = mutableListOf<T>()
        try {
            val gson = Gson()
            // If the stored text is not a JSON array, asJsonArray throws, the catch prints it, and
            // an empty list is returned.
            JsonParser().parse(string).asJsonArray.forEach {
                list.add(gson.fromJson(it, T::class.java))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return list
    }

    inline fun <reified T> insert(key: String, obj: T) {
        val string = MMKVUtil.get(key, "")
        val list = mutableListOf<T>()
        try {
            val gson = Gson()
            JsonParser().parse(string).asJsonArray.forEach {
                list.add(gson.fromJson(it, T::class.java))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Appends at the end even when an equal element exists, so duplicates can build up.
        list.add(obj)
        MMKVUtil.put(key, Gson().toJson(list))
    }

    inline fun <reified T> update(key: String, obj: T) {
        val string = MMKVUtil.get(key, "")
        val list = mutableListOf<T>()
        try {
            val gson = Gson()
            JsonParser().parse(string).asJsonArray.forEach {
                list.add(gson.fromJson(it, T::class.java))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Matching uses T's equals, and the first match is replaced at the same index. With no
        // match, the list is written back unchanged.
        val indexOf = list.indexOf(obj)
        if (indexOf != -1) {
            list.removeAt(indexOf)
            list.add(indexOf, obj)
        }
        MMKVUtil.put(key, Gson().toJson(list))
    }

    inline fun <reified T> delete(key: String, obj: T) {
        val string = MMKVUtil.get(key, "")
        val list = mutableListOf<T>()
        try {
            val gson = Gson()
            JsonParser().parse(string).asJsonArray.forEach {
                list.add(gson.fromJson(it, T::class.java))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Removes only the first element equal to obj.
        list.remove(obj)
        MMKVUtil.put(key, Gson().toJson(list))
    }
}
