package com.drasatro.duck.util.ext

import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.provider.MediaStore

/**
 * 获取文件的真实路径
 *
 */
fun String.getRealPath(context: Context): String? {
  val uri = this
  var path: String? = uri
  // Below API 33 the input is returned unchanged.
  if (Build.VERSION.SDK_INT < 33) {
    return path
  }
  // Only strings containing "content" are resolved through the ContentResolver.
  if (uri.contains("content")) {
    var cursor: Cursor? = null
    try {
      val proj = arrayOf(MediaStore.Images.Media.DATA)
      cursor = context.contentResolver.query(Uri.parse(uri), proj, null, null, null)
      // A null cursor falls back to index 0, and path then becomes null.
      val columnIndex: Int = cursor?.getColumnIndexOrThrow(MediaStore.Images.Media.DATA) ?: 0
      // A cursor with no row leaves the input as it is; its File has length 0, which callers skip.
      if (cursor?.moveToFirst() != false) path = cursor?.getString(columnIndex)
    } finally {
      cursor?.close()
    }
  }
  return path
}

// The same helpers called with the receiver as the first argument. Their JVM names differ from the
// extensions' so both can live in this file.

@JvmName("getRealPathOf")
fun getRealPath(path: String, context: Context): String? = path.getRealPath(context)
