/*
 * Prepares a picked local image for use as a skin background and hands it to Qiniu for upload. The
 * source is copied to a uniquely named file in the app image directory, compressed by Luban under
 * that same name, and then uploaded with a listener bound to the calling scope and activity.
 */
package com.drasatro.duck.feature.skin

import android.content.Context
import android.text.TextUtils
import com.drasatro.duck.common.Common
import com.drasatro.duck.common.Constants
import com.drasatro.duck.manager.QiniuManager
import com.drasatro.duck.util.FileUtils
import com.drasatro.duck.util.TLog
import com.drasatro.duck.util.ext.getRealPath
import kotlinx.coroutines.CoroutineScope
import top.zibin.luban.Luban
import java.io.File

suspend fun CoroutineScope.uploadSkinImage(path: String, activity: SkinEditActivity2) {
    TLog.e("logcat", "4")
    // Paths without a slash are skipped, so nothing is copied or uploaded for them.
    if (path.contains("/")) {
        val tempPath = getRealPath(path, activity)
        val file = File(tempPath)
        // File.length() is 0 for a missing or empty file, so such input returns silently.
        if (file.length() > 0) {
            TLog.e("logcat", "5")
            // The extension is kept from the last dot onward, so "a.png" becomes
            // "skin_<uuid>.png". A name with no dot gives -1, falls back to the name length, and
            // gets no extension.
            val newTempPath = Constants.PATH_IMAGE + "skin_" + Common.uuid() + file.name.substring(file.name.lastIndexOf(".").takeIf { it >= 0 } ?: file.name.length)
            val newTempFile = File(newTempPath)
            FileUtils.copyFile(file, newTempFile)
            // The rename listener reuses newTempFile's name in the same directory, so newTempFile
            // points at the compressed result. Luban skips GIFs and files under 10 KB.
            val files = Luban.with(activity).load(newTempFile)
                    .ignoreBy(10)
                    .setTargetDir(Constants.PATH_IMAGE)
                    .filter { path -> !(TextUtils.isEmpty(path) || path.lowercase().endsWith(".gif")) }
                    .setRenameListener { newTempFile.name }
                    .get()
            if (files != null && files.isNotEmpty()) {
                TLog.e("logcat", "6")

                // The upload is keyed by the entity's localId.
                QiniuManager.syncPutFile(activity.entity.localId, newTempFile, SkinEditUploadListener(this@uploadSkinImage, activity))
            } else {
                throw IllegalStateException("图片压缩出错")
            }
        }
    }
}
