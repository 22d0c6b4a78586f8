/*
 * Lets the user edit many bills at once: book, category, account, tags, date and time. The bills
 * can be chosen by bill ids, by categories or by a tag. initData reads the ids and the mode from
 * the intent that start builds. loadData then picks the matching bills from StaticDataManager's
 * cached bills, summarises their current values into the rows, and decides whether the book,
 * category and account rows can be edited. Each click handler stores a choice in a field, sets the
 * matching status and calls reloadUI. Saving checks those statuses and passes everything to
 * BillDBHelper2.batchUpdate in one call.
 */
package com.drasatro.duck.feature.bill.multi

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import com.drasatro.duck.R
import com.drasatro.duck.base.BaseActivity2
import com.drasatro.duck.data.model.Bill
import com.drasatro.duck.data.model.BillTag
import com.drasatro.duck.data.model.Book
import com.drasatro.duck.data.model.CapitalAccount
import com.drasatro.duck.data.model.Category
import com.drasatro.duck.event.Event
import com.drasatro.duck.feature.dialog.dialogs.Book2Dialog
import com.drasatro.duck.feature.dialog.dialogs.CapitalDialog
import com.drasatro.duck.feature.dialog.dialogs.Category2Dialog
import com.drasatro.duck.feature.dialog.dialogs.TagDialog
import com.drasatro.duck.feature.dialog.dialogs.Time2Dialog
import com.drasatro.duck.feature.skin.SkinManager
import com.drasatro.duck.helper.BillDBHelper
import com.drasatro.duck.helper.TagHelper
import com.drasatro.duck.helper.db.BillDBHelper2
import com.drasatro.duck.helper.db.BillTagDBHelper
import com.drasatro.duck.helper.db.CategoryDBHelper2
import com.drasatro.duck.manager.StaticDataManager
import com.drasatro.duck.util.TLog
import com.drasatro.duck.util.TimeUtils
import com.drasatro.duck.util.UMUtils
import com.drasatro.duck.util.color
import com.drasatro.duck.util.gone
import com.drasatro.duck.util.tint
import com.drasatro.duck.util.toast
import com.drasatro.duck.util.ext.MMKVUtil
import com.drasatro.duck.util.ext.addFlags
import com.drasatro.duck.util.ext.filterShow
import com.drasatro.duck.util.ext.isOpenCapital
import com.drasatro.duck.util.ext.post
import com.drasatro.duck.util.ext.setOnFastClickListener
import com.drasatro.duck.util.ext.withDefault
import kotlinx.coroutines.launch

class MultiBillEditActivity : BaseActivity2() {

    /**
     * Raw id text from the intent. In TYPE_BILL mode bills are matched by searching for their
     * localId inside it. In TYPE_CATEGORY mode it is split on commas when saving, and its first 32
     * characters key the preselected category. In TYPE_TAG mode it is used whole as a single tag
     * key.
     */
    var ids: String = ""
    /**
     * One of the companion TYPE_ codes; it decides how loadData picks bills and what the save step
     * deletes before the batch update.
     */
    var idType = TYPE_BILL
    /**
     * 核心是如果关联多个账本，“分类”、“账户”项不支持修改
     */
    var book: Book? = null
    val dataManager = StaticDataManager.getInstance()
    var category: Category? = null
    var capital: CapitalAccount? = null
    /**
     * Replaced wholesale on each tag pick and cleared when the book changes, but batchUpdate gets
     * tagStatus alongside it to decide whether tags are written.
     */
    var tags = mutableListOf<BillTag>()
    /**
     * Holds the first eight characters of the date dialog result; null leaves each bill's date
     * alone, and reloadUI appends six zeros before formatting it.
     */
    var date: String? = null
    /**
     * Holds the time dialog result unchanged; reloadUI places it between the fixed prefix 20000101
     * and a trailing 00 so it can be formatted as a full timestamp.
     */
    var time: String? = null
    /**
     * Assigned inside loadData's first withDefault block; the click handlers read bills[0] and
     * bills.size, so they depend on that load having run.
     */
    lateinit var bills: List<Bill>
    /**
     * Smallest startDay among the linked books, passed to the date dialog. It starts at 31 and
     * only decreases, so books with startDay 10 and 1 give 1.
     */
    var startDay = 31

    // 状态记录
    var bookChanged = false
    /**
     * STATUS_DEFAULT keeps each bill's own value, STATUS_UNSET means a value must be chosen again
     * before saving, and STATUS_SET means a new value was chosen; capitalStatus and tagStatus use
     * the same scheme.
     */
    var categoryStatus = STATUS_DEFAULT
    var capitalStatus = STATUS_DEFAULT
    var tagStatus = STATUS_DEFAULT

    override fun getLayoutId() = R.layout.activity_multi_bill_edit

    /**
     * A missing ids extra leaves ids empty, and a missing id_type falls back to TYPE_BILL.
     */
    override fun initData() {
        intent.getStringExtra("ids")?.let {
            ids = it
        }
        idType = intent.getIntExtra("id_type", TYPE_BILL)
    }

    override fun loadData() {
        launch {
            // The hint text depends on isOpenCapital; when it is false the capital group is also
            // passed to gone with true.
            findViewById<TextView>(R.id.tv_hint).text = if (isOpenCapital()) {
                "修改账本后，所选账单的分类、账户需要重新设置"
            } else {
                gone(findViewById(R.id.group_capital), true)
                "修改账本后，所选账单的分类需要重新设置"
            }
            // The time group's visibility follows the pc_precise_time setting, which defaults to
            // true.
            gone(findViewById<Group>(R.id.group_time), !MMKVUtil.get("pc_precise_time", true))
            TLog.e("logcat", "ids:$ids")
            // 关联的账单
            var containsReverse = false
            // Each branch filters the cached bills and sets containsReverse when any matched bill
            // has a positive reverseAmount; after the block, that flag disables the book row.
            bills = withDefault {
                if (idType == TYPE_BILL) {
                    dataManager.bills.filter {
                        // Bills are matched by checking whether ids contains the localId text.
                        // containsReverse is set in every mode, so any refunded bill locks the
                        // book.
                        ids.contains(it.localId).apply {
                            if (this && it.reverseAmount > 0) {
                                containsReverse = true
                            }
                        }
                    }
                } else if (idType == TYPE_CATEGORY) {
                    dataManager.bills.filter {
                        (it.categoryId?.isNotEmpty() == true && ids.contains(it.categoryId!!)).apply {
                            if (this && it.reverseAmount > 0) {
                                containsReverse = true
                            }
                        }
                    }
                } else {
                    dataManager.bills.filter {
                        // In tag mode the whole ids string must occur inside the bill's tagIds
                        // text.
                        it.tagIds.contains(ids).apply {
                            if (this && it.reverseAmount > 0) {
                                containsReverse = true
                            }
                        }
                    }
                }
            }
            findViewById<TextView>(R.id.tv_title).text = "已选择${bills.size}笔"
            // The book name is greyed, disabled and has its right-hand drawable tinted grey, and
            // this hint replaces the one set above.
            if (containsReverse) {
                findViewById<TextView>(R.id.tv_book_name).setTextColor(color(R.color.gray_CCCCCC))
                findViewById<TextView>(R.id.tv_book_name).isEnabled = false
                findViewById<TextView>(R.id.tv_book_name).compoundDrawables[2]?.tint(color(R.color.gray_CCCCCC))
                findViewById<TextView>(R.id.tv_hint).text = "所选账单中含已退款账单，不支持修改至其他账本"
            }
            // Sets remove duplicates. The category, account and book sets stop at four entries,
            // which is enough to tell one to three distinct values from more. The tag set is
            // checked only once per bill, so a single bill can push it past four.
            val categories = mutableSetOf<String>()
            val accounts = mutableSetOf<String>()
            val tagNames = mutableSetOf<String>()
            val books = mutableSetOf<Book>()
            withDefault {
                bills.forEach {
                    // Category names are never gathered in TYPE_CATEGORY mode. That set stays
                    // empty, the category row starts as STATUS_UNSET, and a new category must be
                    // chosen before saving.
                    if ((idType == TYPE_BILL || idType == TYPE_TAG) && categories.size < 4) {
                        dataManager.categoryMap[it.categoryId]?.let { cat ->
                            categories.add(cat.name)
                        }
                    }
                    if (accounts.size < 4) {
                        dataManager.capitalMap[it.capitalAccountId]?.let { acc ->
                            accounts.add(acc.name)
                        }
                    }
                    if (tagNames.size < 4) {
                        TagHelper.getTagListByBillTagIds(it.tagIds).forEach { tag ->
                            tagNames.add("#${if (tag.name.length > 5) "${tag.name.substring(0, 5)}…" else tag.name}")
                        }
                    }
                    dataManager.bookMap[it.accountBookId]?.let { b ->
                        if (books.size < 4) {
                            books.add(b)
                        }
                        // startDay is still lowered for every bill's book after the books set has
                        // stopped growing at four.
                        if (b.startDay < startDay) {
                            startDay = b.startDay
                        }
                    }
                }
            }
            // An empty set also sets categoryStatus to STATUS_UNSET, which blocks saving until a
            // category is picked. Four or more names show the first three plus 等, so A, B, C, D
            // reads "A、B、C等".
            findViewById<TextView>(R.id.tv_category).text = when (categories.size) {
                0 -> {
                    categoryStatus = STATUS_UNSET
                    "未设置"
                }
                in 1..3 -> {
                    categories.joinToString("、")
                }
                else -> {
                    "${categories.toList().subList(0, 3).joinToString("、")}等"
                }
            }
            findViewById<TextView>(R.id.tv_account).text = when (accounts.size) {
                // Unlike categories, an empty account set is shown as not counted in any account
                // and leaves capitalStatus at STATUS_DEFAULT.
                0 -> "不计入账户"
                in 1..3 -> {
                    accounts.joinToString("、")
                }
                else -> {
                    "${accounts.toList().subList(0, 3).joinToString("、")}等"
                }
            }
            findViewById<TextView>(R.id.tv_book_name).text = when (books.size) {
                0 -> {
                    "未设置"
                }
                in 1..3 -> {
                    books.joinToString(" / ") { it.name }
                }
                else -> {
                    "${books.toList().subList(0, 3).joinToString(" / ") { it.name }}等"
                }
            }
            findViewById<TextView>(R.id.tv_tag).text = when (tagNames.size) {
                0 -> ""
                in 1..3 -> {
                    // Labels are joined with no separator because each one already starts with #.
                    tagNames.joinToString("")
                }
                else -> {
                    "${tagNames.take(3).joinToString("")}等"
                }
            }
            // With several books, book stays null unless the user picks one, and the category and
            // capital groups are passed to gone. With exactly one book, that book is used to
            // filter categories, tags and accounts.
            if (books.size > 1) {
                // 关联多个账本，分类、账户项不支持修改调整
                gone(findViewById(R.id.group_category), true)
                gone(findViewById(R.id.group_capital), true)
            } else if (books.size == 1) {
                // 关联单个账本，重置新账本与已选账本不一致时，分类、账户项需要重置未设置
                book = books.first()
            }
        }
    }

    /**
     * A row whose status is STATUS_DEFAULT keeps the summary text from loadData, and the tag row
     * is only redrawn once tagStatus is STATUS_SET.
     */
    fun reloadUI() {
        val placeHolder = SkinManager.textLevel6()
        val themeColor = SkinManager.textLevel1()
        when (categoryStatus) {
            STATUS_UNSET -> {
                findViewById<TextView>(R.id.tv_category).text = "未设置"
                findViewById<TextView>(R.id.tv_category).setTextColor(placeHolder)
            }
            STATUS_SET -> {
                findViewById<TextView>(R.id.tv_category).text = category?.name
                findViewById<TextView>(R.id.tv_category).setTextColor(themeColor)
            }
        }
        when (capitalStatus) {
            STATUS_UNSET -> {
                findViewById<TextView>(R.id.tv_account).text = "未设置"
                findViewById<TextView>(R.id.tv_account).setTextColor(placeHolder)
            }
            STATUS_SET -> {
                // In STATUS_SET a null capital means no account was chosen, shown as not counted
                // in any account.
                findViewById<TextView>(R.id.tv_account).text = if (capital == null) "不计入账户" else capital?.name
                findViewById<TextView>(R.id.tv_account).setTextColor(themeColor)
            }
        }
        when (tagStatus) {
            STATUS_SET -> {
                // Here # is added before truncation, so it counts toward the five characters:
                // "holidays" gives "#holi…". Only the first three tags are shown, with 等 added
                // when there are more.
                findViewById<TextView>(R.id.tv_tag).text = tags.take(3).map { "#${it.name}" }.joinToString("") {
                    if (it.length > 5) "${it.substring(0, 5)}…" else it
                } + if (tags.size > 3) "等" else ""
                findViewById<TextView>(R.id.tv_tag).setTextColor(themeColor)
            }
        }
        // While date or time is null the row shows an empty string.
        findViewById<TextView>(R.id.tv_date).text =
            if (date == null) "" else TimeUtils.format("${date}000000", TimeUtils.getCHYearMonthDayFormat())
        findViewById<TextView>(R.id.tv_time).text =
            if (time == null) "" else TimeUtils.format("20000101${time}00", TimeUtils.getHHmmFormat())
    }

    override fun initListener() {
        findViewById<TextView>(R.id.tv_book_name).setOnClickListener {
            // 修改账本
            Book2Dialog.showBookListDialog(this, book?.localId) {
                // Choosing the current book does nothing. Otherwise isOverCount is called with one
                // less than the selected bill count, and a true result abandons the switch.
                if (it != book) {
                    // 先判断是否达到账单数量上限
                    if (BillDBHelper.isOverCount(this, it.localId, bills.size - 1)) return@showBookListDialog
                    // A new book resets the category and account to STATUS_UNSET so they must be
                    // picked again. tagStatus is left as it was, while the tag list itself is
                    // emptied.
                    bookChanged = true
                    // 切换账本时，账户、分类、标签需要重置
                    capitalStatus = STATUS_UNSET
                    categoryStatus = STATUS_UNSET
                    tags.clear()
                    category = null
                    capital = null

                    book = it
                    findViewById<TextView>(R.id.tv_tag).text = ""
                    findViewById<TextView>(R.id.tv_book_name).typeface = Typeface.DEFAULT_BOLD
                    findViewById<TextView>(R.id.tv_book_name).text = it.name
                    // The category group is shown again even if loadData hid it for several books;
                    // the capital group follows isOpenCapital.
                    gone(findViewById(R.id.group_category), false)
                    gone(findViewById(R.id.group_capital), !isOpenCapital())
                    reloadUI()
                }
            }
        }
        // 分类项，根据支出、收入、转账过滤
        findViewById<View>(R.id.view_category).setOnClickListener {
            launch {
                val categories = withDefault {
                    // Categories are filtered by the chosen book, or the first bill's book when
                    // none is chosen, and by the first bill's attribute.
                    filterShow(dataManager.categories, book?.localId ?: bills[0].accountBookId, bills[0].attribute)
                        .toMutableList()
                }
                val selected = if (idType == TYPE_CATEGORY) {
                    dataManager.categoryMap[ids.substring(0, 32)]
                } else
                    null
                Category2Dialog.showCategoryDialog(
                    this@MultiBillEditActivity,
                    categories,
                    selected
                ) {
                    categoryStatus = STATUS_SET
                    category = it
                    reloadUI()
                }
            }
        }
        findViewById<View>(R.id.view_account).setOnClickListener {
            // book!! needs book to be set, either by loadData for a single linked book or by the
            // book dialog.
            CapitalDialog.showCapitalListDialog(this, book!!, true, true) {
                capitalStatus = STATUS_SET
                capital = it
                reloadUI()
            }
        }
        // 日期调整
        findViewById<View>(R.id.view_date).setOnClickListener {
            Time2Dialog.showTimeDialog(
                this,
                showDate = true,
                startDay = startDay,
                title = "选择日期"
            ) {
                TLog.e("logcat", "选择日期：$it")
                // Only the first eight characters of the dialog result are kept.
                date = it.substring(0, 8)
                reloadUI()
            }
        }
        // 时间调整
        findViewById<View>(R.id.view_time).setOnClickListener {
            Time2Dialog.showTimeDialog(this, showTime = true, title = "选择时间") {
                TLog.e("logcat", "选择时间：$it")
                time = it
                reloadUI()
            }
        }
        findViewById<View>(R.id.view_tag).setOnClickListener {
            // Offers tags for the chosen book, or the first bill's book, and the first bill's
            // attribute, with at most five selectable. The dialog gets a copy of tags, so tags
            // only changes in the callback. In tag mode the source tag is passed as hideTag.
            TagDialog.showTagDialog(
                this,
                book?.localId ?: bills[0].accountBookId,
                bills[0].attribute,
                maxSelectedCount = 5,
                selectedList = tags.toMutableList(),
                hideTag = if (idType == TYPE_TAG) ids else null
            ) {
                tags = it.toMutableList()
                tagStatus = STATUS_SET
                reloadUI()
            }
        }
        findViewById<TextView>(R.id.tv_save).setOnFastClickListener {
            // 更改了分类，但未设置分类时，阻止保存
            when {
                categoryStatus == STATUS_UNSET -> {
                    toast("未重新设置账单分类")
                }
                // 更改了关联账户，但未重新设置账户，阻止保存
                capitalStatus == STATUS_UNSET && isOpenCapital() -> {
                    toast("未重新设置账户")
                }
                // 未改变任何信息，按返回处理
                categoryStatus == STATUS_DEFAULT
                        && capitalStatus == STATUS_DEFAULT
                        && tagStatus == STATUS_DEFAULT
                        && date == null && time == null -> {
                    finish()
                }
                // 执行保存
                else -> {
                    // The loading dialog stays up until batchUpdate has returned and the optional
                    // event has been posted.
                    launch {
                        showLoadingDialog("修改中")
                        withDefault {
                            // In category mode, each comma-separated id found in categoryMap is
                            // deleted, with separate UMUtils events for top-level and child
                            // categories, and then a category dispatch flag is sent. In tag mode,
                            // the one tag keyed by ids is deleted and a tag dispatch flag is sent.
                            // Both happen before the bills are updated.
                            if (idType == TYPE_CATEGORY) {
                                ids.split(",").forEach {
                                    dataManager.categoryMap[it]?.let { cat ->
                                        CategoryDBHelper2.delete(cat)
                                        if (cat.localParentId.isNullOrEmpty()) {
                                            UMUtils.onEvent("customize_delete", "移动分类")
                                        } else {
                                            UMUtils.onEvent("customize_child_delete", "移动分类")
                                        }
                                    }
                                }
                                StaticDataManager.getInstance()
                                    .dispatchData(0.addFlags(Event.FLAG_DISPATCH_CATEGORY))
                            } else if (idType == TYPE_TAG) {
                                dataManager.tagMap[ids]?.let {
                                    BillTagDBHelper.delete(it, true)
                                }
                                StaticDataManager.getInstance()
                                    .dispatchData(0.addFlags(Event.FLAG_DISPATCH_TAG))
                            }
                            // One event is logged for each edited field, using the same statuses
                            // and null checks that decide what batchUpdate receives.
                            if (bookChanged && book != null) {
                                UMUtils.onEvent("choice_edit_success", "账本")
                            }
                            if (categoryStatus == STATUS_SET) {
                                UMUtils.onEvent("choice_edit_success", "分类")
                            }
                            if (capitalStatus == STATUS_SET) {
                                UMUtils.onEvent("choice_edit_success", "账户")
                            }
                            if (date != null) {
                                UMUtils.onEvent("choice_edit_success", "日期")
                            }
                            if (time != null) {
                                UMUtils.onEvent("choice_edit_success", "时间")
                            }
                            if (tagStatus == STATUS_SET) {
                                UMUtils.onEvent("choice_edit_success", "标签")
                            }
                            // The chosen values and both statuses go in one call; a null book,
                            // category, capital, date or time is passed through as it is.
                            BillDBHelper2.batchUpdate(bills, book, category, capital, tags, tagStatus, capitalStatus, date, time)
                        }
                        // 账本已修改时发送事件通知
                        if (bookChanged) {
                            // Posted only when the book was changed.
                            post(Event(Event.TYPE_MULTI_SELECT_CANCEL))
                        }
                        dismissLoadingDialog()
                        finish()
                    }
                }
            }
        }
    }

    companion object {
        /**
         * These are plain vals rather than constants; they hold the id_type codes that initData
         * reads.
         */
        val TYPE_BILL = 1
        val TYPE_CATEGORY = 2
        val TYPE_TAG = 3
        // 设置状态：未修改、设置成未设置、设置成已设置
        const val STATUS_DEFAULT = 0
        const val STATUS_UNSET = 1
        const val STATUS_SET = 2

        @JvmStatic
        fun start(context: Context, ids: String, idType: Int) {
            // Writes the ids and id_type extras that initData reads back.
            val intent = Intent(context, MultiBillEditActivity::class.java)
            intent.putExtra("ids", ids)
            intent.putExtra("id_type", idType)
            context.startActivity(intent)
        }
    }

}
