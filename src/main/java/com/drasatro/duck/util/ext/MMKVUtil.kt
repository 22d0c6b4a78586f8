/*
 * Stores simple preference values in the MMKV instance with ID "duck", after moving any data out
 * of the SharedPreferences file of the same name. put and get each open that instance in
 * multi-process mode and pick the typed accessor from the value's runtime type.
 */
package com.drasatro.duck.util.ext

import android.content.Context
import com.drasatro.duck.App
import com.tencent.mmkv.MMKV

/**
 * MMKV 封装
 *
 */
object MMKVUtil {

  /**
   * 将 SharedPreferences 中的数据迁移到 MMKV
   */
  fun migrate() {
    val sp = App.getApp().getSharedPreferences("duck", Context.MODE_PRIVATE)
    val map = sp.all // 获取所有存储的键值对

    // Once the old file has been cleared it is empty, so later calls skip the import.
    if (map.isNotEmpty()) { // 如果存储空间不为空，进行数据迁移
      val mmkv = MMKV.mmkvWithID("duck")
      mmkv?.importFromSharedPreferences(sp)
      // 清除原存储空间的数据
      sp.edit().clear().apply()
    }
  }

  fun <T> put(key: String, value: T) {
    val mmkv = MMKV.mmkvWithID("duck", MMKV.MULTI_PROCESS_MODE)
    mmkv?.edit()?.apply {
      // Values of any other type are not written, and no error is raised.
      when (value) {
        is String -> putString(key, value)
        is Int -> putInt(key, value)
        is Boolean -> putBoolean(key, value)
        is Float -> putFloat(key, value)
        is Long -> putLong(key, value)
      }
    }
  }

  fun <T> get(key: String, default: T): T {
    var value = default
    // If no instance is returned, the default comes back unchanged.
    MMKV.mmkvWithID("duck", MMKV.MULTI_PROCESS_MODE)?.apply {
      // The type comes from default, so a null default or an unlisted type returns default as is;
      // the unchecked casts hold only while default's runtime type matches T.
      value = when (default) {
        is String -> getString(key, default) as T
        is Int -> getInt(key, default) as T
        is Boolean -> getBoolean(key, default) as T
        is Float -> getFloat(key, default) as T
        is Long -> getLong(key, default) as T
        else -> value
      }
    }
    return value
  }
}
