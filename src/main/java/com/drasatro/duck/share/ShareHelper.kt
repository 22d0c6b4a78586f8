/*
 * ShareHelper turns a snapshot of a view, a ready bitmap or a link into a share through the
 * platform share classes, and it also saves snapshots to storage. Each share class is built from a
 * BaseShare.Builder. Image shares put the bitmap on mBuilder after construction and then call
 * shareImage. Link shares set title, content, thumbnail and url with isShareImage(false) and then
 * call share. Every share entry point except the Bitmap overload of shareWeChat then records the
 * share through HymMedalHelper. The two save paths are separate: saveShare writes a file and asks
 * the media scanner to index it, while saveBitmap inserts a row into MediaStore.
 */
package com.drasatro.duck.share

import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.view.View

import com.drasatro.duck.R
import com.drasatro.duck.base.BaseActivity2
import com.drasatro.duck.feature.hym.HymMedalHelper
import com.drasatro.duck.util.BitmapUtil
import com.drasatro.duck.util.IO
import com.drasatro.duck.util.TLog
import com.drasatro.duck.util.ToastUtils

import java.io.File
import java.io.FileOutputStream

object ShareHelper {
    /**
     * 分享到微信
     */
    fun shareWeChat(view: View, activity: Activity) {
        // The view is drawn into a new bitmap, and that bitmap is assigned to mBuilder.bitmap
        // directly instead of through the builder chain.
        val bitmap = BitmapUtil.createFromView(view)
        val share = WeChatShare(
            BaseShare.Builder(activity)
                .itemIcon(R.mipmap.ic_share_wechat)
                .itemTitle("微信")
        )
        share.mBuilder.bitmap = bitmap
        share.shareImage()
        // The recording runs right after shareImage returns. The cast means the caller must pass a
        // BaseActivity2, otherwise a ClassCastException is thrown after the share has already
        // started.
        HymMedalHelper.appendShareCount()
        HymMedalHelper.pushActivityShare(activity as BaseActivity2)
    }

    /**
     * Unlike the View overload, this one records no share count or activity share.
     */
    fun shareWeChat(bitmap: Bitmap, activity: Activity) {
        val share = WeChatShare(
            BaseShare.Builder(activity)
                .itemIcon(R.mipmap.ic_share_wechat)
                .itemTitle("微信")
        )
        share.mBuilder.bitmap = bitmap
        share.shareImage()
    }

    fun shareWeChat(
        title: String,
        message: String,
        imageUrl: String,
        url: String,
        activity: Activity
    ) {
        // isShareImage(false) makes the share use title, content and url, with a thumbnail taken
        // from a local resource.
        WeChatShare(
            BaseShare.Builder(activity)
                .content(message)
                .thumbResId(R.mipmap.ic_active_free_bill)
                .itemIcon(R.mipmap.ic_share_wechat)
                .title(title)
                .url(url)
                .isShareImage(false)
        ).share()
        HymMedalHelper.appendShareCount()
        HymMedalHelper.pushActivityShare(activity as BaseActivity2)
    }


    /**
     * 分享到朋友圈
     */
    fun shareMoment(view: View, activity: Activity) {
        val bitmap = BitmapUtil.createFromView(view)
        val share = MomentsShare(
            BaseShare.Builder(activity)
                .itemIcon(R.mipmap.ic_share_moments)
                .itemTitle("朋友圈")
        )
        share.mBuilder.bitmap = bitmap
        share.shareImage()
        HymMedalHelper.appendShareCount()
        HymMedalHelper.pushActivityShare(activity as BaseActivity2)
    }

    fun shareMoment(
        title: String,
        message: String,
        imageUrl: String,
        url: String,
        activity: Activity
    ) {
        val share = MomentsShare(
            BaseShare.Builder(activity)
                .itemIcon(R.mipmap.ic_share_moments)
                .content(message)
                .thumbResId(R.mipmap.ic_active_free_bill)
                .title(title)
                .isShareImage(false)
        )
        // The url is set on mBuilder after construction, not in the builder chain as in the WeChat
        // link share.
        share.mBuilder.url = url
        share.share()
        HymMedalHelper.appendShareCount()
        HymMedalHelper.pushActivityShare(activity as BaseActivity2)
    }

    /**
     * 分享到新浪微博
     */
    fun shareSina(view: View, activity: Activity) {
        BitmapUtil.createFromView(view)
        HymMedalHelper.appendShareCount()
        HymMedalHelper.pushActivityShare(activity as BaseActivity2)
    }


    /**
     * 分享到 QQ好友
     */
    fun shareQQ(view: View, activity: Activity) {
        val bitmap = BitmapUtil.createFromView(view)
        val share = TencentQQShare(
            BaseShare.Builder(activity)
                .itemIcon(R.mipmap.ic_share_qq)
                .itemTitle("QQ")
        )
        share.mBuilder.bitmap = bitmap
        share.shareImage()
        HymMedalHelper.appendShareCount()
        HymMedalHelper.pushActivityShare(activity as BaseActivity2)
    }

    /**
     * 分享到 QQ空间
     */
    fun shareQZone(view: View, activity: Activity) {
        val bitmap = BitmapUtil.createFromView(view)
        val share = QZoneShare(
            BaseShare.Builder(activity)
                .itemIcon(R.mipmap.ic_share_qqzone)
                .itemTitle("QQ空间")
        )
        share.mBuilder.bitmap = bitmap
        share.shareImage()
        HymMedalHelper.appendShareCount()
        HymMedalHelper.pushActivityShare(activity as BaseActivity2)
    }

    /**
     * 将视图截图保存到本地，并通知系统相册更新，详情请看saveShare
     */
    fun saveLocal(view: View, context: Context) {
        val bitmap = BitmapUtil.createFromView(view)
        // saveShare recycles the bitmap on success and on failure, so the snapshot cannot be
        // reused after this call.
        if (saveShare(bitmap, context)) {
            ToastUtils.showToast(context, "保存成功")
        } else {
            ToastUtils.showToast(context, "保存失败")
        }

    }

    /**
     * This is a lambda property, so callers invoke it like a function. It returns true only when
     * compression, close and the scanner broadcast all finish without an exception. A null bitmap
     * fails at the !! and the caught exception yields false.
     */
    val saveShare: (Bitmap?, Context) -> Boolean = { bitmap, context ->
        var fileOutputStream: FileOutputStream? = null
        try {
            val file = Environment.getExternalStorageDirectory()
            val strDir = file.path + "/Documents/记账鸭/save/" //设置默认保存图片的目录
            val appDir = File(strDir)
            if (!appDir.exists()) {  //系统生成默认目录
                appDir.mkdirs()
            }
            // The name is the current time in milliseconds plus ".jpg". Two calls in the same
            // millisecond get the same path, and FileOutputStream truncates the earlier file.
            val fileName = strDir + System.currentTimeMillis() + ".jpg"
            fileOutputStream = FileOutputStream(fileName)
            bitmap!!.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream)
            fileOutputStream.flush()
            // The stream is closed before the broadcast so that the scanner reads a complete file.
            // IO.close in finally runs again, which covers the paths where an exception skipped
            // this line.
            fileOutputStream.close()
            //通知系统相册刷新
            context.sendBroadcast(
                Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    Uri.fromFile(File(fileName))))
            true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        } finally {
            if (bitmap != null && !bitmap.isRecycled) {
                bitmap.recycle()
            }
            IO.close(fileOutputStream)
        }

    }

    /**
     * 保存图片
     */
    fun saveBitmap(
        context: Context,
        bitmap: Bitmap?,
        saveFileName: String?,
        saveDirName: String
    ): String? {
        // This returns the MediaStore content Uri as a string, or null if the insert, the stream
        // or the compression fails.
        TLog.e("saveBitmap", "saveFileName:$saveFileName\tsaveDirName$saveDirName\tbitmap:$bitmap");
        var url: String? = null
        var fos: FileOutputStream? = null
        try {
            val values = ContentValues()
            values.put(MediaStore.Images.ImageColumns.DESCRIPTION, "This is an image")
            values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, saveFileName) //设置保存的文件名
            // RELATIVE_PATH places the image under the shared Pictures folder; for example,
            // saveDirName "duck" gives Pictures/duck.
            values.put(MediaStore.Images.Media.RELATIVE_PATH, "Pictures/$saveDirName");

            /** 生成一个新的图片地址 */
            val uri = context.contentResolver
                .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
            // insert can return null, which leaves fos null and url null. If the returned stream
            // is not a FileOutputStream, the cast throws, the catch logs it, and url stays null.
            fos = uri?.let { uri1 ->
                context.contentResolver.openOutputStream(uri1) as FileOutputStream?
            }
            fos?.let {
                bitmap!!.compress(Bitmap.CompressFormat.JPEG, 100, it)
                it.flush()
                it.close()
                // url is set only after the write and close have succeeded.
                url = uri.toString()
            }

        } catch (e: Exception) {
            TLog.e("saveBitmap", "e:" + e.message);
            e.printStackTrace()
        } finally {
            // The bitmap is recycled on every path, so the caller hands over ownership of it.
            if (null != bitmap && !bitmap.isRecycled) {
                bitmap.recycle()
            }
            IO.close(fos)
        }
        TLog.e("saveBitmap", "url${url}")
        return url
    }

}
