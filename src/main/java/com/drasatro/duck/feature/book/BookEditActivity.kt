/*
 * Edits a single Book passed in through the intent: its name, month start day and cover, plus
 * entry points to categories and tags and a delete action. initView reads the book and builds the
 * image-picker config, loadData fills the views, and initListener wires the cover dialog, name
 * counter, start-day dialog and delete flow, all changing the same book field. A gallery cover
 * comes back through onActivityResult as a path. Closing through finish() copies and compresses
 * that image, checks the name against the user's other books and saves with BookDBHelper2.update.
 * The companion start method sets the extras and the enter animation that finish reverses.
 */
package com.drasatro.duck.feature.book

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.drasatro.duck.R
import com.drasatro.duck.base.BaseActivity2
import com.drasatro.duck.common.Constants
import com.drasatro.duck.common.UserHelper
import com.drasatro.duck.data.enums.DataStatus
import com.drasatro.duck.data.model.Book
import com.drasatro.duck.feature.category.CategoryActivity2
import com.drasatro.duck.feature.dialog.dialogs.AppDialog
import com.drasatro.duck.feature.dialog.dialogs.Book2Dialog
import com.drasatro.duck.feature.dialog.dialogs.Time2Dialog
import com.drasatro.duck.feature.skin.SkinManager
import com.drasatro.duck.feature.tag.TagActivity
import com.drasatro.duck.helper.EnclosureDBHelper
import com.drasatro.duck.helper.db.BookDBHelper2
import com.drasatro.duck.imgsel.ISNav
import com.drasatro.duck.imgsel.config.ISListConfig
import com.drasatro.duck.manager.PermissionManager
import com.drasatro.duck.manager.StaticDataManager
import com.drasatro.duck.util.FileUtils
import com.drasatro.duck.util.UMUtils
import com.drasatro.duck.util.context
import com.drasatro.duck.util.curTime
import com.drasatro.duck.util.gone
import com.drasatro.duck.util.toast
import com.drasatro.duck.util.ext.getRealPath
import com.drasatro.duck.util.ext.setImage
import com.drasatro.duck.util.ext.setOnFastClickListener
import com.drasatro.duck.widget.BookEditHeader

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import top.zibin.luban.Luban

class BookEditActivity : BaseActivity2() {

    /**
     * Assigned in initView and handed to the picker from the cover dialog, so it must be set
     * before that handler runs.
     */
    lateinit var ISConfig: ISListConfig
    var book: Book? = null
    /**
     * Read lazily from the intent on first use; false when the extra is absent, as in start's
     * default. It only toggles the iv_first image.
     */
    val isFirst by lazy {
        intent.getBooleanExtra("is_first", false)
    }
    /**
     * True when the extra is absent, matching start; it only decides whether book_edit_complete is
     * logged in finish.
     */
    val isNew by lazy {
        intent.getBooleanExtra("is_new", true)
    }

    val dataManager = StaticDataManager.getInstance()

    override fun initView() {
        // A book extra is required: the click handlers and finish dereference it with !!.
        book = intent.getParcelableExtra("book")

        val viewMask = findViewById<View>(R.id.view_bg_mask)
        viewMask.gone(!SkinManager.isNightMode())

        // Registers Glide as the picker's image loader; it has to be in place before
        // toListActivity is called from the cover dialog.
        ISNav.getInstance().init { context, url, imageView ->
            Glide.with(context)
                .load(url)
                .into(imageView)
        }
        ISConfig = ISListConfig.Builder()
            // 是否单选
            .multiSelect(false)
            .btnBgColor(Color.parseColor("#FBFFFFFF"))
            .btnTextColor(Color.parseColor("#FB333333"))
            .statusBarColor(Color.parseColor("#FBFFFFFF"))
            // 标题颜色
            .titleColor(Color.parseColor("#FB333333"))
            .title("所有图片")
            .backResId(R.mipmap.ic_back)
            .titleBgColor(Color.WHITE)
            // 设置裁剪大小
            .cropSize(670, 890, 670, 890)
            .needCrop(true)
            .build()
    }

    override fun initData() {

    }

    override fun loadData() {
        val ivFirst = findViewById<ImageView>(R.id.iv_first)
        ivFirst.gone(!isFirst)

        val etName = findViewById<EditText>(R.id.et_name)
        etName.setText(book?.name)

        val tvStartDay = findViewById<TextView>(R.id.tv_start_day)
        tvStartDay.text = "${book?.startDay}日"

        val tvHint = findViewById<TextView>(R.id.tv_hint)
        // The counter shows the name length over 8, so a four-character name gives 4/8; the text
        // watcher keeps it current while typing.
        tvHint.text = "${book?.name?.length}/8"

        loadBookImage()
    }

    fun loadBookImage() {
        // The header shows a template cover only when formworkId is a key in tBookMap, with the
        // URL built as iconDomain, a slash, then imgUrl. The custom image view is always set from
        // book.image, which holds a picker path before saving and a bare file name after.
        val templateBook = dataManager.tBookMap[book?.formworkId]
        if (templateBook != null) {
            val header = findViewById<BookEditHeader>(R.id.header)
            header.setUrl("${UserHelper.getInstance().user.iconDomain}/${templateBook.imgUrl}")
        }

        val ivCustom = findViewById<ImageView>(R.id.iv_custom_book_image)
        ivCustom.setImage(book?.image)
    }

    override fun initListener() {
        val header = findViewById<BookEditHeader>(R.id.header)
        header.setOnClickListener {
            UMUtils.onEvent("book_cover", UMUtils.getIsVIPValue())
            Book2Dialog.showBookImageDialog(this, book!!) { tBook->
                val id = tBook.id
                // 负数 id 表示自定义封面，从相册选择
                if(id < 0){
                    PermissionManager.checkImagePermission(this) {
                        // Request code 100 is matched in onActivityResult to receive the picked
                        // path.
                        ISNav.getInstance().toListActivity(this, ISConfig, 100)
                    }
                }else {
                    UMUtils.onEvent("book_cover_success", tBook.name)
                    // Choosing a template clears the custom image, so processImage has nothing to
                    // copy on close.
                    book?.image = ""
                    book?.formworkId = tBook.id
                    loadBookImage()
                }
            }
        }

        val etName = findViewById<EditText>(R.id.et_name)
        etName.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                if (s != null) {
                    val txt = s.toString()
                    val tvHint = findViewById<TextView>(R.id.tv_hint)
                    tvHint.text = "${txt.length}/8"
                }
            }
        })

        val viewCategory = findViewById<View>(R.id.view_start_day)
        viewCategory.setOnFastClickListener {
            Time2Dialog.showSelectMonthDayDialog(
                this,
                book?.startDay.toString(),
                "月起始日"
            ) {
                UMUtils.onEvent("book_month", it.toString())
                // Only the in-memory book changes here; the start day reaches the database when
                // finish saves.
                book?.startDay = it
                val tvStartDay = findViewById<TextView>(R.id.tv_start_day)
                tvStartDay.text = "${book?.startDay}日"
            }
        }

        val viewSecond = findViewById<View>(R.id.view_category)
        viewSecond.setOnFastClickListener {
            CategoryActivity2.start(this, book!!, 1)
        }

        val viewTag = findViewById<View>(R.id.view_tag)
        viewTag.setOnFastClickListener {
            UMUtils.onEvent("book_tag", UMUtils.getIsVIPValue())
            UMUtils.onEvent("tag_source", "账本管理页")
            TagActivity.start(this, book!!)
        }

        val tvDelete = findViewById<TextView>(R.id.tv_delete)
        tvDelete.setOnFastClickListener {
            val books = dataManager.books
            // Counts the cached list in StaticDataManager, not a fresh query; with one book left,
            // deletion is refused.
            if (books.size <= 1) {
                toast { "请至少保留一个账本" }
                return@setOnFastClickListener
            }
            val titleRed = "确认删除<font color=\"#FF4F4F\">${book?.name}账本<font/>吗？"

            AppDialog.showMessageDialog(
                this,
                Gravity.BOTTOM,
                "删除账本",
                titleRed,
                "删除"
            ) {
                UMUtils.onEvent("book_delete", UMUtils.getIsVIPValue())
                // Logs the count left after deletion, so three books log 2.
                UMUtils.onEvent("book_count", "${books.size - 1}")
                // A soft delete: the flag is set and the row updated, not removed.
                book?.isDelete = 1
                BookDBHelper2.update(book!!)
                super@BookEditActivity.finish()
                overridePendingTransition(R.anim.anim_stay_static, R.anim.bill_detail_out)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK && data != null) {
            if (requestCode == 100) {
                // Stores the picker's path under result; because it contains a slash, processImage
                // copies it on close.
                val images = data.getStringExtra("result")
                book?.image = images
                UMUtils.onEvent("book_cover_success", "自定义")
                loadBookImage()
            }
        }
    }

    suspend fun processImage(path: String?) {
        if (path == null) return
        withContext(Dispatchers.Default) {
            // Only values containing a slash are treated as picker paths. After processing,
            // book.image holds a bare file name, so a second finish, for example after a
            // duplicate-name toast, does not copy the image again. An empty image from a template
            // choice is skipped the same way.
            if (path.contains("/")) {
                val filePath = path.getRealPath(this@BookEditActivity)
                val file = File(filePath)
                // File.length() is 0 for a missing or empty file, which leaves book.image
                // unchanged.
                if (file.length() > 0) {
                    // The new name is "book_", then curTime(), then the first six chars of the
                    // user guid, then the source extension, if any. substring throws if the guid
                    // is shorter than 6.
                    val pathIcon = Constants.PATH_IMAGE + "book_" + curTime() + UserHelper.getInstance().user.guid.substring(
                        0,
                        6
                    ) + file.name.substring(file.name.lastIndexOf(".").takeIf { it >= 0 } ?: file.name.length)
                    // For a source named photo.jpg, lastIndexOf gives 5 and the suffix is .jpg.
                    // For photo it gives -1, takeIf yields null, and substring at the name's
                    // length gives an empty suffix.
                    val newFile = File(pathIcon)
                    FileUtils.copyFile(file, newFile)

                    // Luban's get() compresses synchronously, which is why this runs on the
                    // Default dispatcher. Files under the ignoreBy size and paths that fail the
                    // filter (empty or .gif) are not compressed. The rename listener keeps the
                    // copy's name, so the output in PATH_IMAGE has the same name as newFile.
                    val objects = Luban.with(context).load(newFile)
                        .ignoreBy(10)
                        .setTargetDir(Constants.PATH_IMAGE)
                        .filter { !(TextUtils.isEmpty(it) || it.lowercase().endsWith(".gif")) }
                        .setRenameListener {
                            newFile.name
                        }
                        .get()

                    // The exception is caught in finish(), which keeps the screen open.
                    if (objects.isNullOrEmpty()) {
                        throw IllegalStateException("图片压缩出错")
                    }
                    // Only the file name is stored, both in the enclosure record keyed by localId
                    // and in book.image.
                    EnclosureDBHelper.insertBook(book?.localId, objects[0].name)
                    book?.image = objects[0].name
                }
            }
        }
    }

    /**
     * Closing is deferred to a coroutine: super.finish() runs only once the name is non-empty and
     * unique, so a back press or an empty name keeps the screen open. The delete action closes
     * through super.finish() directly and skips the name check.
     */
    override fun finish() {
        launch {
            val etName = findViewById<EditText>(R.id.et_name)
            val name = etName.text.toString().trim()
            // Duplicate candidates are the user's books from the database minus those with
            // DataStatus.DELETE; this query runs before the image work.
            val books = BookDBHelper2.queryBooksByUser().filter {
                it.dataStatus != DataStatus.DELETE
            }
            try {
                withContext(Dispatchers.Default) {
                    // The image is processed before the name is checked. A compression failure
                    // keeps the screen open even with a valid name, and a rejected name still
                    // leaves the image already copied.
                    processImage(book?.image)
                }
            } catch (e: IllegalStateException) {
                toast { e.message.orEmpty() }
                return@launch
            }
            if (name.isNotEmpty()) {
                // The book's own localId is excluded, so keeping the current name passes. Editing
                // book 1 and typing the name of book 2 matches book 2, shows the hint, and keeps
                // the screen open.
                val first = books.firstOrNull { it.name == name && it.localId != book?.localId }
                if (first != null) {
                    toast(R.string.hint_input_other_book_name)
                    return@launch
                }
                if (!isNew) {
                    UMUtils.onEvent("book_edit_complete")
                }
                book?.name = name
                UMUtils.onEvent("book_name", book?.name?.length.toString())
                // Name, start day, cover template and image all reach the database in this one
                // update.
                BookDBHelper2.update(book!!)
                super.finish()
                overridePendingTransition(R.anim.anim_stay_static, R.anim.bill_detail_out)
            } else {
                toast(R.string.hint_input_book_name)
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_book_edit
    }

    companion object {
        @JvmStatic
        fun start(context: Activity, book: Book, isFirst: Boolean = false, isNew: Boolean = true) {
            val intent = Intent(context, BookEditActivity::class.java)
            // These keys must match the ones read in initView and by the lazy properties.
            intent.putExtra("book", book)
            intent.putExtra("is_first", isFirst)
            intent.putExtra("is_new", isNew)
            context.startActivity(intent)
            // Enter animation; finish and the delete path play bill_detail_out to reverse it.
            context.overridePendingTransition(R.anim.bill_detail_in, R.anim.anim_stay_static)
        }
    }
}
