/*
 * Lets the user choose a book, an optional date range and an image checkbox, then asks for storage
 * write permission and builds an .xls file path in a folder under the external storage root.
 * loadData fills in the user's email and takes the default book from StaticDataManager; if there
 * is none, send stays disabled until a book is picked in the book dialog. The chosen date range is
 * kept in dateSpan and shown as a slash-formatted range, and the clear icon resets it.
 */
package com.drasatro.duck.feature.data

import android.content.Context
import android.content.Intent
import android.os.Environment
import com.drasatro.duck.R
import com.drasatro.duck.base.BaseActivity2
import com.drasatro.duck.common.UserHelper
import com.drasatro.duck.data.model.Book
import com.drasatro.duck.feature.dialog.dialogs.Book2Dialog
import com.drasatro.duck.feature.dialog.dialogs.Time2Dialog
import com.drasatro.duck.feature.skin.SkinManager
import com.drasatro.duck.manager.StaticDataManager
import com.drasatro.duck.util.TimeUtils
import com.drasatro.duck.util.curTime
import com.drasatro.duck.util.formatTime
import com.drasatro.duck.util.gone
import com.drasatro.duck.util.invisible
import com.drasatro.duck.util.tint
import com.drasatro.duck.util.toast
import com.drasatro.duck.util.ext.setOnFastClickListener
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import java.io.File
import kotlinx.android.synthetic.main.fragment_export.*
import kotlinx.coroutines.launch

class ExportActivity : BaseActivity2() {

    /**
     * Null until loadData or the book dialog sets it; while it is null, send is disabled or shows
     * a toast.
     */
    var book: Book? = null
    /**
     * Start and end strings as returned by Time2Dialog; null means no range was chosen.
     */
    var dateSpan: Array<String>? = null
    val dataManager = StaticDataManager.getInstance()

    companion object {
        @JvmStatic
        fun start(context: Context) {
            val intent = Intent(context, ExportActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_export

    /**
     * Left empty; setup happens in loadData and initListener.
     */
    override fun initView() {
    }

    override fun loadData() {
        val user = UserHelper.getInstance().user
        et_email.setText(user.email)

        book = dataManager.book
        if (book == null) {
            tv_book_name.text = "无账本"
            tv_send.isEnabled = false
        } else {
            // book is non-null in this branch.
            tv_book_name.text = "${book!!.name}账本"
        }
    }

    override fun initListener() {
        view_book.setOnClickListener {
            // Passes the current localId, or null; the callback replaces book and turns send back
            // on, undoing the disable from loadData.
            Book2Dialog.showBookListDialog(
                this@ExportActivity,
                book?.localId
            ) {
                book = it
                tv_book_name.text = "${book!!.name}账本"
                tv_send.isEnabled = true
            }
        }

        view_during.setOnClickListener {
            // Reopens the previous range, or two empty strings on first use; each end is formatted
            // as slash year/month/day.
            Time2Dialog.showCustomDateDialog(this, dateSpan ?: arrayOf("", ""), title = "起止日") { _, span ->
                dateSpan = span
                tv_during.text = "${formatTime(span[0], TimeUtils.getSlashYearMonthDayFormat())}至${formatTime(span[1], TimeUtils.getSlashYearMonthDayFormat())}"
                // Hides the arrow but keeps its space, and shows the clear icon; the clear handler
                // undoes both.
                iv_arrow.invisible(true)
                iv_clear_date_span.gone(false)
            }
        }

        view_img.setOnClickListener {
            // The selected state is the checkbox value: when selected it shows a white check
            // tinted to the skin text color, and when not, resource 0 clears the image.
            iv_img_cb.isSelected = !iv_img_cb.isSelected
            if (iv_img_cb.isSelected) {
                iv_img_cb.setImageResource(R.mipmap.ic_checked_white)
                iv_img_cb.drawable.tint(SkinManager.textOnBg())
            } else
                iv_img_cb.setImageResource(0)
        }

        tv_send.setOnFastClickListener {
            if (book == null) {
                toast { "请选择一个账本" }
                return@setOnFastClickListener
            }

            // Asks for WRITE_EXTERNAL_STORAGE; the work after a grant runs in a coroutine launched
            // from this activity.
            XXPermissions.with(this@ExportActivity)
                .permission(Permission.WRITE_EXTERNAL_STORAGE)
                .request(object: OnPermissionCallback {
                    override fun onGranted(permissions: MutableList<String>, all: Boolean) {

                        this@ExportActivity.launch {
                            // The folder is under the external storage root, and mkdirs runs only
                            // when it is missing, creating any parent folders too.
                            val dir = Environment.getExternalStorageDirectory().absolutePath + "/记账鸭"
                            val dirFile = File(dir)
                            if (!dirFile.exists()) {
                                dirFile.mkdirs()
                            }

                            // The name is made from the book name and curTime(); book!! depends on
                            // the null check at the start of this handler.
                            val file = File(dirFile, "导出-${book!!.name}-${curTime()}.xls")
                        }
                    }

                    override fun onDenied(permissions: MutableList<String>, never: Boolean) {
                        // Any denial, including a permanent one, only shows this toast.
                        toast { "请先授予存储权限" }
                    }
                })
        }

        // Resets the range so the next dialog opens with empty strings, and brings back the arrow
        // in place of the clear icon.
        iv_clear_date_span.setOnClickListener {
            tv_during.text = ""
            dateSpan = null
            iv_clear_date_span.gone(true)
            iv_arrow.invisible(false)
        }
    }
}
