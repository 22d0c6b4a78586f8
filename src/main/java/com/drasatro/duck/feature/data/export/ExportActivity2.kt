/*
 * Lets the user export bookkeeping records as an .xls spreadsheet, either saved on the device or
 * sent to an email address through HttpSync. The click listeners fill shared state: bookList,
 * capitalList and attrList hold positions into the static data lists and attrArr, and dateSpan and
 * iv_img_cb.isSelected hold the date range and image flag. tv_export sends control to
 * exportToLocal or exportToEmail depending on which tab is selected. On Android Q and later the
 * local export writes into the cache folder and then copies the file into the Download collection
 * through MediaStore; below Q it writes to external storage after a storage permission check.
 */
package com.drasatro.duck.feature.data.export

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.text.TextUtils
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.FileProvider
import androidx.transition.TransitionManager
import com.drasatro.duck.R
import com.drasatro.duck.base.BaseActivity2
import com.drasatro.duck.common.UserHelper
import com.drasatro.duck.data.model.Book
import com.drasatro.duck.data.params.ExportExcelParams
import com.drasatro.duck.feature.dialog.dialogs.AppDialog
import com.drasatro.duck.feature.dialog.dialogs.Book2Dialog
import com.drasatro.duck.feature.dialog.dialogs.Time2Dialog
import com.drasatro.duck.feature.skin.SkinManager
import com.drasatro.duck.manager.HttpSync
import com.drasatro.duck.manager.PermissionManager
import com.drasatro.duck.manager.StaticDataManager
import com.drasatro.duck.util.IO
import com.drasatro.duck.util.TimeUtils
import com.drasatro.duck.util.UMUtils
import com.drasatro.duck.util.curTime
import com.drasatro.duck.util.formatTime
import com.drasatro.duck.util.getContext
import com.drasatro.duck.util.gone
import com.drasatro.duck.util.invisible
import com.drasatro.duck.util.tint
import com.drasatro.duck.util.ext.MMKVUtil
import com.drasatro.duck.util.ext.checkEmail
import com.drasatro.duck.util.ext.isOpenCapital
import java.io.File
import java.io.FileInputStream
import kotlinx.android.synthetic.main.fragment_export2.*
import kotlinx.coroutines.launch

class ExportActivity2 : BaseActivity2() {
    /**
     * The single book used by the email export; set from StaticDataManager in loadData and
     * replaced through Book2Dialog while the email tab is active.
     */
    var book: Book? = null
    /**
     * A start/end pair from the date dialog; null means no date filter, and both export paths pass
     * it on as is.
     */
    var dateSpan: Array<String>? = null //日期区间
    /**
     * Selected positions into attrArr; an empty list is shown as 不限 and passed on empty.
     */
    var attrList = mutableListOf<Int>()
    val attrArr =
        arrayOf("收入", "支出", "转账", "退款")
    /**
     * capitalList and bookList hold list positions into dataManager.capitals and
     * dataManager.books, not objects, and are resolved to objects only at export time, so they
     * assume those lists keep the same order in between.
     */
    var capitalList = mutableListOf<Int>()
    var bookList = mutableListOf<Int>()
    val dataManager = StaticDataManager.getInstance()

    companion object {
        /**
         * @param context 上下文对象
         */
        @JvmStatic
        fun start(context: Context) {
            context.startActivity(Intent(context, ExportActivity2::class.java))
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_export2
    }

    override fun initData() {

    }

    override fun loadData() {
        // The local tab starts selected, so tv_export calls exportToLocal until
        // clickTabLocal(false) switches tabs.
        tv_tab_local.isSelected = true
        //当前用户信息
        val curUser = UserHelper.getInstance().user
        et_email.setText(curUser.email)
        book = dataManager.book
        //如果没有账本，不让导出
        if (book == null) {
            tv_export.isEnabled = false
        }
    }

    override fun initListener() {
        //更多筛选项显示与隐藏
        ll_more.setOnClickListener {
            // Toggles the expanded state; the type row shows only when expanded, and the account
            // row only when expanded and isOpenCapital() is true. clickTabLocal reads
            // ll_more.isSelected to apply the same rules when tabs change.
            it.isSelected = !it.isSelected
            gone(ll_attr, !it.isSelected)
            gone(ll_capital, !it.isSelected || !isOpenCapital())
            iv_more_arrow.rotation = if (it.isSelected) 180F else 0F
            TransitionManager.beginDelayedTransition(cl_root)
        }
        tv_tab_local.setOnClickListener { clickTabLocal(true) }
        tv_tab_email.setOnClickListener { clickTabLocal(false) }
        ll_book.setOnClickListener {
            // On the local tab the book field is a multi-select over all books; on the email tab
            // control falls through to the single-book dialog below.
            if (tv_tab_local.isSelected) {
                val books = dataManager.books.map { it.name }.toTypedArray()
                AppDialog.showListMultiSelectedDialog(
                    this,
                    "筛选账本(多选)",
                    bookList,
                    books
                ) { list ->
                    bookList = list
                    // For example, picking positions [0, 2] from books named A, B, C shows A、C; an
                    // empty pick shows 不限.
                    tv_book_name.text =
                        if (list.isEmpty()) "不限" else list.joinToString("、") { books[it] }
                }
                // The early return keeps the single-book dialog for the email tab only.
                return@setOnClickListener
            }
            Book2Dialog.showBookListDialog(
                this@ExportActivity2,
                book?.localId
            ) {
                // Only book changes here and bookList is kept, so switching back to the local tab
                // rebuilds its label from bookList.
                book = it
                tv_book_name.text = "${it.name}账本"
            }
        }
        ll_span.setOnClickListener {
            // Opens on the current span, or two empty strings when none is set; the callback's
            // first argument is ignored.
            Time2Dialog.showCustomDateDialog(
                this@ExportActivity2,
                dateSpan ?: arrayOf("", ""),
                "起止日"
            ) { _: Int, span: Array<String> ->
                dateSpan = span
                // The label joins both dates in slash year-month-day format with 至, then the arrow
                // is swapped for the clear icon.
                tv_during.text =
                    "${span[0].formatTime(TimeUtils.getSlashYearMonthDayFormat())}至" +
                            span[1].formatTime(TimeUtils.getSlashYearMonthDayFormat())
                gone(iv_arrow, true)
                gone(iv_clear_date_span, false)
            }
        }
        iv_clear_date_span.setOnClickListener {
            tv_during.text = ""
            // Resetting dateSpan to null makes both exports send no date range.
            dateSpan = null
            gone(iv_clear_date_span, true)
            gone(iv_arrow, false)
        }
        ll_img.setOnClickListener {
            // The checkbox state lives only in iv_img_cb.isSelected, which both exports read as
            // the include-images flag; the checked icon is tinted with the skin's
            // text-on-background colour, and unchecking clears the image.
            iv_img_cb.isSelected = !iv_img_cb.isSelected
            if (iv_img_cb.isSelected) {
                iv_img_cb.setImageResource(R.mipmap.ic_checked_white)
                val drawable = iv_img_cb.drawable
                tint(drawable, SkinManager.textOnBg())
            } else {
                iv_img_cb.setImageResource(0)
            }
        }
        ll_attr.setOnClickListener {
            AppDialog.showListMultiSelectedDialog(
                this,
                "筛选类型(多选)",
                attrList,
                attrArr
            ) { list ->
                attrList = list
                tv_attr.text = if (list.isEmpty()) "不限" else list.joinToString("、") { attrArr[it] }
            }
        }
        ll_capital.setOnClickListener {
            // Names are rebuilt on each click, so the label indices match the current capitals
            // list.
            val capitals = dataManager.capitals.map { it.name }.toTypedArray()
            AppDialog.showListMultiSelectedDialog(
                this,
                "筛选账户(多选)",
                capitalList,
                capitals
            ) { list ->
                capitalList = list
                tv_capital.text =
                    if (list.isEmpty()) "不限" else list.joinToString("、") { capitals[it] }
            }
        }
        tv_export.setOnClickListener {
            if (tv_tab_local.isSelected) {
                exportToLocal()
            } else {
                exportToEmail()
            }
        }
    }

    /**
     * 将文件复制到 Download/[saveDirName] 目录下
     * @return 新文件的 uri，失败时为空字符串
     */
    fun copyToDownloadAndroidQ(
        context: Context,
        sourcePath: String?,
        fileName: String?,
        saveDirName: String,
        mimeType: String?
    ): String {
        val values = ContentValues()
        values.put(MediaStore.Downloads.DISPLAY_NAME, fileName)
        values.put(MediaStore.Downloads.MIME_TYPE, mimeType)
        // Slashes are stripped from saveDirName so it is a single folder level under Download; for
        // example a/b becomes Download/ab/.
        values.put(
            MediaStore.Downloads.RELATIVE_PATH,
            "${Environment.DIRECTORY_DOWNLOADS}/" + saveDirName.replace(Regex("/"), "") + "/"
        )

        val uri: Uri?
        uri = context.contentResolver
            .insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values)

        // A null insert result skips the copy and reaches the empty-string failure return.
        if (uri != null) {
            var fos: java.io.OutputStream? = null
            var fis: FileInputStream? = null
            try {
                fos = context.contentResolver.openOutputStream(uri)
                if (fos == null) {
                    return ""
                }

                val image = File(sourcePath)
                if (!image.exists()) {
                    return uri.toString()
                }

                fis = FileInputStream(image)
                // Copies in fixed-size chunks, writing only the byteCount bytes actually read,
                // until read returns -1 at end of stream.
                val buffer = ByteArray(1444)
                var byteCount = fis.read(buffer)
                while (byteCount != -1) {
                    fos.write(buffer, 0, byteCount)
                    byteCount = fis.read(buffer)
                }
                fis.close()
                fos.close()
                return uri.toString()
            } catch (e: Exception) {
                // Any exception while opening or copying yields an empty string, which
                // exportToLocal treats as failure.
                e.printStackTrace()
                return ""
            } finally {
                // IO.close runs for both streams on every exit, including the early returns above.
                IO.close(fis, fos)
            }
        }
        return ""
    }

    /**
     * 将文件夹下所有文件删除，文件里的文件夹递归删除
     * @param  sPath path
     * @return 是否删除成功
     */
    private fun deleteDirectory(sPath: String): Boolean {
        // An empty path, a missing path or a path that is not a directory all return false.
        if (TextUtils.isEmpty(sPath)) {
            return false
        }
        // Ensures a trailing separator before building the File.
        val dirPath = if (sPath.endsWith(File.separator)) {
            sPath
        } else sPath + File.separator
        val fileDirectory = File(dirPath)
        var flag = true
        if (fileDirectory.exists() && fileDirectory.isDirectory) {
            val files = fileDirectory.listFiles() //获得所有文件
            // Files go through deleteFile and subfolders recurse; the loop stops at the first
            // failure, and the folder itself is deleted only when every child succeeded.
            for (file in files) {
                flag = if (file.isFile) {
                    deleteFile(file.absolutePath)
                } else {
                    deleteDirectory(file.absolutePath)
                }
                if (!flag) {
                    break
                }
            }
            return flag && fileDirectory.delete()
        }
        return false
    }

    /**
     * 删除单个文件
     *
     * @param path path
     * @return 是否删除成功
     */
    override fun deleteFile(path: String): Boolean {
        // Overrides Context.deleteFile, so inside this activity the name refers to this path-based
        // version; folders and missing paths return false.
        val file = File(path)
        if (file.isFile && file.exists()) {
            file.delete()
            return true
        }
        return false
    }

    fun exportToLocal() {
        // Q and later take the MediaStore copy path, which needs no storage permission check here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            //先导出到缓存目录，再复制到 Download 目录
            launch {
                val file = getContext().cacheDir
                val path = file.absolutePath + "/duck_export/"
                // Clears the previous export folder in the cache first, so only the newest file
                // stays there; the false result when it does not exist yet is ignored.
                deleteDirectory(path)
                val fileFolder = File(path)
                if (!fileFolder.exists()) {
                    fileFolder.mkdirs()
                }
                // The name is 导出- followed by curTime() and .xls, and is also the display name
                // used for the Download entry.
                val fileName = "导出-" + curTime() + ".xls"
                val fileF = File(fileFolder.absolutePath + "/" + fileName)
                // Selections are copied into locals and positions resolved to objects before
                // ExportHelper runs, so later UI changes don't alter this export.
                val books = bookList.map { dataManager.books[it] }
                val dateSpan = dateSpan
                val isExportImg = iv_img_cb.isSelected
                val attrList = attrList
                val capitals = capitalList.map { dataManager.capitals[it] }
                // The callback copies the cache file into Download through copyToDownloadAndroidQ,
                // then shows either a failure toast or a dialog whose ok action opens the returned
                // uri.
                val call = {
                    UMUtils.onEvent("export_success", if (iv_img_cb.isSelected) "勾选图片" else "无图片")
                    val mDir = copyToDownloadAndroidQ(
                        getContext(),
                        fileF.absolutePath,
                        fileName,
                        "记账鸭",
                        "application/vnd.ms-excel"
                    )
                    if (mDir.isEmpty()) {
                        Toast.makeText(this@ExportActivity2, "导出失败", Toast.LENGTH_SHORT).show()
                    } else AppDialog.showMessageDialog(
                        this@ExportActivity2,
                        _title = "导出成功",
                        _message = "成功导出至：Download/记账鸭/$fileName",
                        _ok = "分享文件",
                        _no = "关闭",
                        listener = {
                            try {
                                // Uses the content uri string from copyToDownloadAndroidQ with
                                // read permission granted; a failure to start a viewer is only
                                // logged.
                                val intent = Intent(Intent.ACTION_VIEW)
                                val uri = Uri.parse(mDir)
                                val type = "application/vnd.ms-excel"
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                                intent.setDataAndType(uri, type)
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                startActivity(intent)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    )
                }
                // Receives the same filters as the pre-Q exportXLS call, plus the callback above.
                ExportHelper.exportXLSAndroidQ(
                    fileF,
                    books,
                    dateSpan,
                    isExportImg,
                    attrList,
                    capitals,
                    call
                )
            }
        } else {
            //检测读写权限
            PermissionManager.checkStoragePermission(this,
                object : PermissionManager.OnCheckPermissionListener {
                    // Runs only after storage permission is granted; writes directly into
                    // Documents under external storage, creating the folder if needed.
                    override fun onGranted() {
                        launch {
                            val file =
                                File(Environment.getExternalStorageDirectory().absolutePath + "/Documents/记账鸭")
                            if (!file.exists()) {
                                file.mkdirs()
                            }
                            // The name follows the same 导出-<curTime()>.xls pattern as the Q path.
                            val fileF = File(file, "导出-" + curTime() + ".xls")
                            val books = bookList.map { dataManager.books[it] }
                            val dateSpan = dateSpan
                            val isExportImg = iv_img_cb.isSelected
                            val attrList = attrList
                            val capitals = capitalList.map { dataManager.capitals[it] }
                            // Same snapshot and callback pattern as the Q path, but the ok action
                            // shares the file through ACTION_SEND with a FileProvider uri under
                            // the com.drasatro.duck.provider authority, shown in a chooser.
                            val call = {
                                UMUtils.onEvent(
                                    "export_success",
                                    if (iv_img_cb.isSelected) "勾选图片" else "无图片"
                                )
                                AppDialog.showMessageDialog(
                                    this@ExportActivity2,
                                    _title = "导出成功",
                                    _message = "成功导出至：${fileF.absolutePath}",
                                    _ok = "分享文件",
                                    _no = "关闭",
                                    listener = {
                                        val uri = FileProvider.getUriForFile(
                                            this@ExportActivity2,
                                            "com.drasatro.duck.provider",
                                            fileF
                                        )
                                        val intent = Intent()
                                        intent.action = Intent.ACTION_SEND
                                        intent.putExtra(Intent.EXTRA_STREAM, uri)
                                        intent.putExtra(Intent.EXTRA_SUBJECT, fileF.name)
                                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                        intent.type = "application/vnd.ms-excel"
                                        startActivity(Intent.createChooser(intent, null))
                                    })
                            }
                            // Writes fileF directly at its final location, so no copy step
                            // follows.
                            ExportHelper.exportXLS(
                                fileF,
                                books,
                                dateSpan,
                                isExportImg,
                                attrList,
                                capitals,
                                call
                            )
                        }
                    }
                })
        }
    }

    /**
     * Sends only the single book, date span and image flag; bookList, attrList and capitalList are
     * not used by this path.
     */
    fun exportToEmail() {
        val toAddress = et_email.text.toString()
        // An address that fails checkEmail does nothing.
        if (checkEmail(toAddress)) {
            launch {
                // The first lambda builds and sends the request; the second reports the
                // export_success event and finishes the activity.
                loading(
                    "导出",
                    {
                        val params = ExportExcelParams()
                        // Relies on tv_export having been disabled in loadData when no book
                        // exists.
                        params.setAccountBookId(book!!.localId)
                        params.setEmail(toAddress)
                        // With no date span both dates are sent as null.
                        params.setStartDate(dateSpan?.get(0))
                        params.setEndDate(dateSpan?.get(1))
                        // The precise-time flag comes from the MMKV key pc_precise_time,
                        // defaulting to true, and is sent as 1 or 0.
                        params.setIsPreciseTime(if (MMKVUtil.get("pc_precise_time", true)) 1 else 0)
                        params.setIsExportImage(
                            if (iv_img_cb.isSelected) 1 else 0
                        )
                        HttpSync.exportToExcel(params)
                    }) {
                    UMUtils.onEvent("export_success", if (iv_img_cb.isSelected) "勾选图片" else "无图片")
                    finish()
                }
            }
        }
    }

    fun clickTabLocal(local: Boolean) {
        val tv: TextView
        if (local) {
            // Each tab restores its own book label: the local tab from bookList, the email tab
            // from the single book.
            tv_book_name.text =
                if (bookList.isEmpty()) "不限" else bookList.joinToString("、") {
                    dataManager.books[it].name
                }
            tv_tab_email.isSelected = false
            tv = tv_tab_local
        } else {
            tv_book_name.text = "${book?.name}账本"
            tv_tab_local.isSelected = false
            tv = tv_tab_email
        }
        tv.isSelected = true
        // Moves the indicator under the chosen tab by constraining both its sides to that tab's
        // id; the layoutParams are reassigned so the change is applied.
        view_indicator.layoutParams = (view_indicator.layoutParams as ConstraintLayout.LayoutParams)
            .apply {
                leftToLeft = tv.id
                rightToRight = tv.id
            }
        // The filter rows are hidden on the email tab; on the local tab they follow the same
        // expanded and isOpenCapital() rules as ll_more's listener.
        gone(ll_more, !local)
        gone(ll_attr, !local || !ll_more.isSelected)
        gone(ll_capital, !local || !ll_more.isSelected || !isOpenCapital())
        // The email fields use invisible rather than gone, so they keep their space in the layout.
        invisible(tv_title_email, local)
        invisible(et_email, local)
        invisible(iv_question, local)
        invisible(tv_hint, local)
        TransitionManager.beginDelayedTransition(cl_root)
    }


}
