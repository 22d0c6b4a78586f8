/*
 * Binds the wish edit dialog: it fills the fields from an existing wish or creates a new one, and
 * it wires every button to a handler. Image selection, deletion, the plan button and the OK button
 * all share one bean, finalWishBean, so a picture chosen in the dialog ends up in the wish that
 * gets saved. The companion's save runs in the activity's coroutine scope. It validates the input,
 * copies and compresses a newly chosen picture off the main thread, writes the wish to the
 * database and then dismisses the dialog.
 */
package com.drasatro.duck.feature.dialog.dialogs

import android.text.TextUtils
import android.widget.EditText
import android.widget.ImageView
import androidx.core.widget.addTextChangedListener
import androidx.fragment.app.FragmentActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestOptions
import com.drasatro.duck.R
import com.drasatro.duck.base.BaseActivity2
import com.drasatro.duck.common.Common
import com.drasatro.duck.common.Constants
import com.drasatro.duck.data.model.WishBean
import com.drasatro.duck.dialog.TDialog
import com.drasatro.duck.dialog.TDialogViewHolder
import com.drasatro.duck.feature.wish.WishBoxChoiceActivity
import com.drasatro.duck.feature.wish.WishDataManager
import com.drasatro.duck.helper.EnclosureDBHelper
import com.drasatro.duck.helper.db.WishDBHelper
import com.drasatro.duck.imgsel.config.ISListConfig
import com.drasatro.duck.util.FileUtils
import com.drasatro.duck.util.RegexUtils
import com.drasatro.duck.util.UMUtils
import com.drasatro.duck.util.ext.getRealPath
import com.drasatro.duck.util.getDp
import com.drasatro.duck.util.gone
import com.drasatro.duck.util.string
import com.drasatro.duck.util.toast
import jp.wasabeef.glide.transformations.RoundedCornersTransformation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import top.zibin.luban.Luban
import java.io.File
import java.util.Locale

/**
 * 绑定心愿编辑弹窗的视图与点击事件
 **/
class WishEditDialogBinder(
        private val wishBean: WishBean?,
        private val context: BaseActivity2,
        private val imgSelectListener: ((it: (String) -> Unit) -> Unit),
        private val isConfig: ISListConfig
): (TDialogViewHolder, TDialog) -> Unit {

    override fun invoke(holder: TDialogViewHolder, tDialog: TDialog) {
        val etName = holder.getView<EditText>(R.id.etName)
        val etAmount = holder.getView<EditText>(R.id.etAmount)
        val imageView = holder.getView<ImageView>(R.id.ivImage)
        val deleteImg = holder.getView<ImageView>(R.id.iv_delete_img)
        // The name field is the view the dialog raises the keyboard for.
        holder.showKeyboardView = etName

        val instance = WishDataManager.getInstance()
        // A prefilled name leaves the cursor at the end; later edits keep the user's cursor.

        if (wishBean != null) {
            // Only an existing wish gets the edit title and shows tvSave and the delete line.
            holder.setText(R.id.tv_title, "修改心愿")
            holder.setVisible(R.id.tvSave, true)
            holder.setVisible(R.id.view_delete_line, true)
            etName.setText(wishBean.name)
            etName.setSelection(etName.text.length)
            etAmount.setText(wishBean.amount.string())
            if (!wishBean.fileName.isNullOrEmpty()) {
                // The preview comes from WishDataManager's cached wishBitmap map, keyed by
                // localId, center-cropped with 4dp rounded corners. It is loaded only when the
                // wish already has a stored file name.
                Glide.with((context as FragmentActivity?)!!)
                        .load(instance.wishBitmap[wishBean.localId])
                        .apply(RequestOptions().transform(MultiTransformation(CenterCrop(), RoundedCornersTransformation(4.getDp(), 0))))
                        .into(imageView)
                deleteImg.gone(false)
            }
        }
        // A new wish gets a fresh localId here, so the image callback and attachment records key
        // on the same id before the wish is first saved.
        val finalWishBean: WishBean = wishBean ?: WishBean().apply { localId = Common.uuid() }
        // The selection callback is built around finalWishBean and this dialog's image views, so a
        // picked path is applied to this wish.
        imgSelectListener(imageSelectedHandler(finalWishBean, context, imageView, deleteImg))

        //删除照片
        holder.setOnClickListener(R.id.iv_delete_img, deleteImageHandler(finalWishBean, deleteImg, imageView))
        //取消
        holder.setOnClickListener(R.id.tvCancel, closeHandler(tDialog))
        //删除
        holder.setOnClickListener(R.id.tvSave, saveHandler(wishBean, tDialog))
        //选择照片
        holder.setOnClickListener(R.id.ivImage, pickImageHandler(context, isConfig))
        //添加到存钱计划
        holder.setOnClickListener(R.id.tv_add_plan, addPlanHandler(finalWishBean, instance, context, etName, etAmount, tDialog))
        //完成
        holder.setOnClickListener(R.id.tvOk, okHandler(context, etName, etAmount, finalWishBean, tDialog))
    }

    companion object {

        /**
         * A null name returns at once. A name without "/" is taken as an already stored image name
         * and left alone. Only a path is copied, compressed and recorded.
         */
        private suspend fun processImage(activity: BaseActivity2, bean: WishBean, filename: String?) {
            filename ?: return // 校验非空
            withContext(Dispatchers.Default) {
                if (filename.contains("/")) { //有更改图片,需要进行图片处理
                    val absolutePath = getRealPath(filename, activity)
                    val file = File(absolutePath)
                    // A zero-length file is skipped, which leaves bean.fileName holding the raw
                    // path.
                    if (file.length() > 0) {
                        // The copy keeps the source extension from the last dot. For example,
                        // "photo.v2.png" becomes "wish_<uuid>.png" under PATH_IMAGE.
                        val fileName = Constants.PATH_IMAGE + "wish_" + Common.uuid() + (if (file.name.contains(".")) file.name.substring(file.name.lastIndexOf(".")) else "")
                        val fullPhotoFile = File(fileName)
                        //拷贝到IMG,副本
                        FileUtils.copyFile(file, fullPhotoFile)
                        // Luban skips files under 10 and writes into the same image directory,
                        // reusing the copy's name. GIFs and empty paths are excluded by the
                        // filter.
                        @Suppress("BlockingMethodInNonBlockingContext")
                        var compressList = Luban.with(activity)
                                .load(fullPhotoFile)
                                .ignoreBy(10)
                                .setTargetDir(Constants.PATH_IMAGE)
                                .filter { path: String -> !(TextUtils.isEmpty(path) || path.toLowerCase(Locale.ROOT).endsWith(".gif")) }
                                .setRenameListener { fullPhotoFile.name }
                                .get()
                        // The first compressed result is both recorded as an attachment of this
                        // localId and stored as the wish's file name. An empty result throws, so
                        // save never reaches the database write.
                        if (compressList != null && compressList.isNotEmpty()) {
                            EnclosureDBHelper.insertWish(bean.localId, compressList[0].name)// 图片存储到附件
                            bean.fileName = compressList[0].name // 图片名称存到心愿
                        } else {
                            throw IllegalStateException("图片压缩出错")
                        }
                    }
                }
            }
        }

        @Suppress("BlockingMethodInNonBlockingContext")
        internal fun save(activity: BaseActivity2,
                          etName: EditText,
                          etAmount: EditText,
                          bean: WishBean,
                          dialog: TDialog,
                          isClickOk: Boolean) {
            activity.launch {
                val name = etName.text?.toString()
                if (name.isNullOrEmpty()) {
                    toast { "请输入心愿名称" }
                    return@launch
                }
                val amt = etAmount.text.toString()
                var amount = 0.0
                // Empty or non-numeric input keeps the amount at 0.0. "999999999" is accepted, but
                // "1000000000" is rejected with a toast and nothing is saved.
                if (amt.isNotEmpty() && RegexUtils.isNumber(amt)) {
                    if (amt.toDouble() > 999999999.0
                    ) {
                        toast { "金额不能超过999999999" }
                        return@launch
                    }
                    amount = amt.toDouble()
                }
                // The image is processed before name and amount are assigned. A failure here
                // leaves the bean unsaved and the dialog open.
                processImage(activity, bean, bean.fileName)
                bean.amount = amount
                bean.name = name

                //保存心愿
                WishDBHelper.save(bean)

                // When isClickOk is true, the amount range is logged as an analytics event.
                // Otherwise the saved wish is passed on to WishBoxChoiceActivity.
                if (isClickOk) {
                    UMUtils.onEvent("wish_add_amount", UMUtils.getWishAmountSpan(amount))
                } else {
                    WishBoxChoiceActivity.start(activity, bean)
                }
                // The dialog is dismissed only after a successful save.
                dialog.dismiss()
            }
        }
    }

}
