/*
 * Shows a skin's share card and makes sure the skin has a share code before the user shares it or
 * saves it. The skin arrives as a Parcelable extra from start, and initData tints the root
 * background with it. loadData then shows the stored code for a synced skin, or asks HttpSkin for
 * one. Skins with background type 3 first go through processImage, which finds or copies the
 * image, compresses it with Luban and uploads it through QiniuManager; share(File) then rewrites
 * bgValue, saves the skin and requests the code. The share buttons hand skin_share_view to
 * ShareHelper.
 */
package com.drasatro.duck.feature.skin

import android.content.Context
import android.content.Intent
import android.os.Parcelable
import android.text.TextUtils

import com.drasatro.duck.R
import com.drasatro.duck.base.BaseActivity2
import com.drasatro.duck.data.model.SkinBean
import com.drasatro.duck.event.Event
import com.drasatro.duck.helper.db.SkinDBHelper
import com.drasatro.duck.common.Common
import com.drasatro.duck.common.Constants
import com.drasatro.duck.common.UserHelper
import com.drasatro.duck.manager.HttpSkin
import com.drasatro.duck.manager.PermissionManager
import com.drasatro.duck.manager.QiniuManager
import com.drasatro.duck.share.ShareHelper
import com.drasatro.duck.util.FileUtils
import com.drasatro.duck.util.TLog
import com.drasatro.duck.util.UMUtils
import com.drasatro.duck.util.hex2Color
import com.drasatro.duck.util.runDelayed
import com.drasatro.duck.util.tint
import com.drasatro.duck.util.toast
import com.drasatro.duck.util.ext.getRealPath
import com.drasatro.duck.util.ext.post

import java.io.File
import java.io.IOException
import java.util.Locale

import kotlinx.android.synthetic.main.activity_share_skin.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import okhttp3.OkHttpClient
import okhttp3.Request

import top.zibin.luban.Luban

class SkinShareActivity : BaseActivity2() {

    companion object {

        @JvmStatic
        fun start(context: Context, skinBean: SkinBean) {
            val intent = Intent(context, SkinShareActivity::class.java)
            intent.putExtra("entity", skinBean)
            context.startActivity(intent)
        }
    }

    /**
     * Every other method reads this, so initData must run first; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var entity: SkinBean

    override fun getLayoutId(): Int = R.layout.activity_share_skin

    override fun initData() {
        // The !! throws if the extra is missing, and the cast throws if it is not a SkinBean.
        entity = intent.getParcelableExtra<Parcelable>("entity")!! as SkinBean

        val background = cl_root.background
        val colors = entity.colors
        // colors is a comma-separated list and only its first entry tints; for "#FF8800,#00AAFF"
        // the tint is #FF8800.
        tint(background, hex2Color(colors.split(",")[0]))

        UMUtils.onEvent("skin_share")
    }

    override fun loadData() {
        skin_share_view.loadData(entity)
        launch {
            TLog.e("logcat","entity.isServer()："+with(SkinManager) { entity.isServer() } + "   entity:shareCode:"+entity.shareCode)
            // A skin already on the server has a share code, so nothing is uploaded.
            if (with(SkinManager) { entity.isServer() }) {//已同步
                skin_share_view.loadCode(entity.shareCode)
                dismissLoadingDialog()
            } else {
                showLoadingDialog("生成分享码")

                TLog.e("logcat","1")
                //如果是自带背景上传
                if (entity.bgType == 3) {
                    TLog.e("logcat","2")
                    // bgValue keeps the image path before "#DUCK#"; "bg/a.jpg#DUCK#x" passes
                    // "bg/a.jpg", and a value without the marker passes whole.
                    processImage(entity.bgValue.split("#DUCK#")[0])
                } else {
                    TLog.e("logcat","3")
                    // A null result loads no code, but the dialog is still dismissed.
                    val result = HttpSkin.shareSkinBean(entity)
                    if (result != null) {
                        skin_share_view.loadCode(result.result)
                    }
                    dismissLoadingDialog()
                }
                // Posted on both branches once processImage returns.
                post(Event(Event.TYPE_REFRESH_SKIN_LIST))
            }
        }
    }

    suspend fun processImage(path: String?) {
        path ?: return
        // The file work, compression and the blocking URL check run on Dispatchers.Default, off
        // the main thread.
        withContext(Dispatchers.Default) {
            TLog.e("logcat","4")
            // A path with "/" is read as a local file; otherwise it is a name under the user's
            // image domain.
            if (path.contains("/")){
                val filePathLocal = path.getRealPath(this@SkinShareActivity)

                val isExist = File(filePathLocal)

                // A length of 0 also covers a file that does not exist, and then the dialog is
                // just dismissed.
                if (isExist.length() > 0) {
                    TLog.e("logcat","5")
                    // For a source "photo.png" this yields PATH_IMAGE + "skin_<uuid>.png"; a file
                    // with no extension gets no dot.
                    val uploadPath =
                        Constants.PATH_IMAGE + "skin_" + Common.uuid() + isExist.extension.let {
                            if (it.isEmpty()) "" else ".$it"
                        }

                    val toFile = File(uploadPath)

                    FileUtils.copyFile(isExist, toFile)

                    // ignoreBy(10) leaves files of 10 KB or less uncompressed, and the filter
                    // skips empty paths and GIFs. The target dir and rename listener write the
                    // output to toFile's own path, so the upload sends the compressed file.
                    val result = Luban.with(this@SkinShareActivity)
                        .load(toFile)
                        .ignoreBy(10)
                        .setTargetDir(Constants.PATH_IMAGE)
                        .filter {
                            !(TextUtils.isEmpty(it) || it.lowercase(Locale.ROOT).endsWith(
                                ".gif"
                            ))
                        }
                        .setRenameListener { filePath -> toFile.name }
                        .get()

                    // error throws IllegalStateException inside the coroutine.
                    if (result == null || result.isEmpty()) {
                        error("图片压缩出错")
                    } else {
                        TLog.e("logcat","6")
                        //执行上传操作
                        QiniuManager.syncPutFile(entity.localId,toFile, object : QiniuManager.OnUploadListener {
                            override fun success() {
                                TLog.e("logcat","6.5")
                                share(toFile)
                            }

                            override fun failed() {
                                TLog.e("logcat","8")
                                dismiss()
                            }

                        })
                    }
                } else {
                    dismissLoadingDialog()
                }
            }else {
                // The remote copy is addressed as imageDomain + "/" + path.
                val url = UserHelper.getInstance().user.imageDomain + "/" + path
                TLog.e("logcat","如果图片加载不出来，需要重新上传:"+url)
                val toFile = File(Constants.PATH_IMAGE + path)
                // The image is re-uploaded from the local copy under PATH_IMAGE only when the
                // remote URL does not answer 200.
                if (!isUrlEnable(url)){
                    TLog.e("logcat","如果图片加载不出来，需要重新上传1111")
                    val result = Luban.with(this@SkinShareActivity)
                        .load(toFile)
                        .ignoreBy(10)
                        .setTargetDir(Constants.PATH_IMAGE)
                        .filter {
                            !(TextUtils.isEmpty(it) || it.lowercase(Locale.ROOT).endsWith(
                                ".gif"
                            ))
                        }
                        .setRenameListener { filePath -> toFile.name }
                        .get()

                    if (result == null || result.isEmpty()) {
                        error("图片压缩出错")
                    } else {
                        TLog.e("logcat","6")
                        //执行上传操作
                        QiniuManager.syncPutFile(entity.localId,toFile, object : QiniuManager.OnUploadListener {
                            override fun success() {
                                TLog.e("logcat","如果图片加载不出来，需要重新上传333333")
                                TLog.e("logcat","6.5")
                                share(toFile)
                            }

                            override fun failed() {
                                TLog.e("logcat","8")
                                // Does the same work as dismiss, on the activity's scope.
                                this@SkinShareActivity.launch {
                                    toast {
                                        "上传图片失败，请检查网络"
                                    }
                                    dismissDialogStatus(2,"上传失败")
                                }
                            }

                        })
                    }
                }else{
                    // The remote image is reachable, so the code is requested without an upload.
                    share(toFile)
                    dismissLoadingDialog()
                }
            }
        }
    }


    fun dismiss(){
        launch{
            toast {
                "上传图片失败，请检查网络"
            }
            dismissDialogStatus(2,"上传失败")
        }
    }
    /**
     * This is a blocking network call, so it must not run on the main thread. Any status other
     * than 200, or an IOException, gives false, and each call builds a new OkHttpClient.
     */
    fun isUrlEnable(url: String): Boolean {
        val request = Request.Builder().url(url).build()
        try {
            val response = OkHttpClient().newCall(request).execute()
            if (response.code() == 200) {
                response.close()
                return true
            }
            response.close()
        } catch (exception: IOException) {
            exception.printStackTrace()
        }
        return false
    }

    fun share(file: File) {
        launch {
            TLog.e("logcat","7")
            loading("生成", {
                // Needs at least one "#DUCK#" in bgValue, or index 1 is out of bounds. It keeps
                // the part after the first marker: file "skin_1.jpg" with "old.jpg#DUCK#x" gives
                // "skin_1.jpg#DUCK#x".
                entity.bgValue = file.name + "#DUCK#" + (entity.bgValue.split("#DUCK#"))[1]
                // The skin is saved locally before the request, so the new image name persists
                // even if the request fails.
                SkinDBHelper.save(entity)
                val response = HttpSkin.shareSkinBean(entity)

                response?.let {
                    TLog.e("logcat","9:"+it.result)
                        // The code and the refresh event are set only when a response arrives.
                        launch {
                            skin_share_view.loadCode(it.result)
                            post(Event(Event.TYPE_REFRESH_SKIN_LIST))
                        }
                }

                // The block returns the response as loading's result, and the second lambda does
                // nothing.
                response
            },{
            })
        }
    }

    override fun initListener() {
        iv_wechat.setOnClickListener { share(it.id) }
        iv_qq.setOnClickListener { share(it.id) }
        iv_moments.setOnClickListener { share(it.id) }
        iv_qzone.setOnClickListener { share(it.id) }
        iv_weibo.setOnClickListener { share(it.id) }
        iv_save.setOnClickListener { share(it.id) }
        tv_cancel.setOnClickListener { finish() }
    }

    /**
     * This overload takes a view id; share(File) takes the uploaded image.
     */
    fun share(viewId: Int) {
        PermissionManager.checkImagePermission(this) {
            val view = skin_share_view

            // The card's background is turned off for the share and turned back on after
            // ShareHelper returns.
            view.setViewBgGone(false)

            val event = when (viewId) {
                R.id.iv_wechat -> "微信"
                R.id.iv_qq -> "QQ"
                R.id.iv_moments -> "朋友圈"
                R.id.iv_qzone -> "QQ空间"
                R.id.iv_weibo -> "微博"
                R.id.iv_save -> "保存相册"
                else -> ""
            }
            // An id outside the six buttons logs an empty label.
            UMUtils.onEvent("skin_share_success", event)

            // The share call runs 10 ms after the background change, not in the same step.
            runDelayed(10) {
                when (viewId) {
                    R.id.iv_wechat -> ShareHelper.shareWeChat(view, this@SkinShareActivity)
                    R.id.iv_qq -> ShareHelper.shareQQ(view, this@SkinShareActivity)
                    R.id.iv_moments -> ShareHelper.shareMoment(view, this@SkinShareActivity)
                    R.id.iv_qzone -> ShareHelper.shareQZone(view, this@SkinShareActivity)
                    R.id.iv_weibo -> ShareHelper.shareSina(view, this@SkinShareActivity)
                    R.id.iv_save -> ShareHelper.saveLocal(view,this@SkinShareActivity)
                }
                view.setViewBgGone(true)
            }
        }
    }

    /**
     * All three skinning hooks return false, so this screen keeps its own tint.
     */
    override fun isStatusBarSkinable(): Boolean = false

    override fun isToolbarSkinable(): Boolean = false

    override fun isSkinable(): Boolean = false
}
