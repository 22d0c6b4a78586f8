/*
 * Searches the bills already held in memory by StaticDataManager for a typed keyword, limited to a
 * set of chosen books and an optional date range, and shows the matches with a header that gives
 * the match count and the income and expense totals. A drop-down panel switches between a book-tag
 * picker and a date-range picker. The panel edits draft state (adapterTag.selectList and
 * editDateSpan). Confirming copies the drafts into the committed state (selectList and dateSpan)
 * and calls search(). Every dismissDialog() copies the committed state back into the drafts, so
 * edits that were not confirmed are dropped. dialogStatus records which panel is open, and
 * search() also re-runs when main data is dispatched over the event bus.
 */
package com.drasatro.duck.feature.search

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AnimationUtils
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.app.ActivityCompat
import androidx.core.app.ActivityOptionsCompat
import androidx.core.util.Pair
import androidx.recyclerview.widget.RecyclerView
import com.drasatro.duck.R
import com.drasatro.duck.base.BaseActivity2
import com.drasatro.duck.data.model.Book
import com.drasatro.duck.event.Event
import com.drasatro.duck.feature.adapter.BillRVAdapter
import com.drasatro.duck.feature.skin.SkinManager
import com.drasatro.duck.helper.TagHelper
import com.drasatro.duck.manager.StaticDataManager
import com.drasatro.duck.util.KeyboardUtils
import com.drasatro.duck.util.PCUtils
import com.drasatro.duck.util.TLog
import com.drasatro.duck.util.TimeUtils
import com.drasatro.duck.util.UI
import com.drasatro.duck.util.UMUtils
import com.drasatro.duck.util.add
import com.drasatro.duck.util.bold
import com.drasatro.duck.util.calendar
import com.drasatro.duck.util.color2Hex
import com.drasatro.duck.util.formatTime
import com.drasatro.duck.util.getDp
import com.drasatro.duck.util.gone
import com.drasatro.duck.util.invisible
import com.drasatro.duck.util.lpad
import com.drasatro.duck.util.string
import com.drasatro.duck.util.tint
import com.drasatro.duck.util.toast
import com.drasatro.duck.util.unBold
import com.drasatro.duck.util.utc
import com.drasatro.duck.util.ext.MMKVUtil
import com.drasatro.duck.util.ext.alpha
import com.drasatro.duck.util.ext.appendDateItem
import com.drasatro.duck.util.ext.getAmountOffset
import com.drasatro.duck.util.ext.getPCCategory
import com.drasatro.duck.util.ext.hasFlags
import com.drasatro.duck.util.ext.html
import com.drasatro.duck.util.ext.isOpenSecondary
import com.drasatro.duck.util.ext.isRefundable
import com.drasatro.duck.util.ext.statusBarHeight
import com.drasatro.duck.util.ext.withDefault
import com.drasatro.duck.widget.MaxHeightRecyclerView
import com.drasatro.duck.widget.wheelview.DatePickerView
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.Calendar
import kotlin.math.abs

/**
 * Search screen. Its layout must supply every view id looked up here, because each id is fetched
 * again with findViewById at the point of use and never cached.
 */
class SearchActivity : BaseActivity2() {

    companion object {
        /**
         * Opens the screen with a shared-element transition. The strings "panel", "iv_search" and
         * "tv_search" must equal the transition names set on the matching views in both layouts,
         * or those views will not animate between the screens.
         */
        @JvmStatic
        fun start(context: Activity, panel: View, ivSearch: View, tvSearch: View) {
            val i = Intent(context, SearchActivity::class.java)
            val compat = ActivityOptionsCompat.makeSceneTransitionAnimation(
                context,
                Pair.create(panel, "panel"),
                Pair.create(ivSearch, "iv_search"),
                Pair.create(tvSearch, "tv_search")
            )
            ActivityCompat.startActivity(context, i, compat.toBundle())
        }

        /**
         * Opens the screen with no shared elements, for callers that have no search bar to animate
         * from.
         */
        @JvmStatic
        fun start(context: Activity) {
            context.startActivity(Intent(context, SearchActivity::class.java))
        }

        /**
         * The three values of dialogStatus. Only DISMISS means the panel is closed, and the BOOK
         * and DATE values tell showDialog which half to swap to.
         */
        private const val DIALOG_STATUS_SHOWING_BOOK = 1
        private const val DIALOG_STATUS_SHOWING_DATE = 2
        private const val DIALOG_STATUS_DISMISS = 3
    }

    /**
     * Holds the current book, the book list and the bill list that search() filters entirely in
     * memory.
     */
    val dataManager = StaticDataManager.getInstance()
    /**
     * Changed only by showDialog and by the animation-start callbacks, so it can lag behind the
     * visible panel until an animation has started.
     */
    private var dialogStatus = DIALOG_STATUS_DISMISS
    /**
     * Book picker. Its selectList is the draft selection, and a null entry in it stands for the
     * "all books" item that loadData inserts at position 0.
     */
    val adapterTag = SearchTagRVAdapter()
    /**
     * Result list. It is created lazily so it exists before initView adds the header and footer to
     * it.
     */
    val adapter by lazy { BillRVAdapter(arrayListOf(), BillRVAdapter.ATTACH_HOME, this) }
    lateinit var header: View
    lateinit var tvSum: TextView
    /**
     * Committed book filter used by search(). A null entry means no limit, because search() drops
     * nulls, and an empty id string lets every book through.
     */
    var selectList = mutableListOf<Book?>()
    /**
     * Committed range as [start, end] timestamp strings, each either empty or 14 digits ending in
     * 000000 (start) or 235959 (end), so that a whole day is included.
     */
    var dateSpan = arrayOf("", "")
    /**
     * Draft range edited by the date picker. It is copied into dateSpan only on confirm, and it is
     * restored from dateSpan when the panel closes.
     */
    var editDateSpan = arrayOf("", "")

    override fun getLayoutId() = R.layout.activity_search

    override fun isRegisterEventBus() = true

    /**
     * Re-runs the current search when bills and categories are dispatched, so results follow data
     * changes made elsewhere. Because this runs on the main thread, the search coroutine starts
     * from the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: Event) {
        if (event.type == Event.TYPE_DISPATCH_MAIN_DATA && event.flags.hasFlags(
                Event.FLAG_DISPATCH_BILL,
                Event.FLAG_DISPATCH_CATEGORY
            )
        ) {
            search()
        }
    }

    /**
     * Applies the skin colours, fades in the search field and focuses it, then inflates the result
     * header (which holds tvSum) and a bottom spacer footer.
     */
    override fun initView() {
        tint(findViewById<ImageView>(R.id.iv_search).drawable, alpha(SkinManager.black(), 0.37F))
        tint(findViewById<ImageView>(R.id.iv_clear).drawable, SkinManager.textLevel8())
        invisible(findViewById(R.id.view_top_shadow), SkinManager.isNightMode())
        gone(findViewById<EditText>(R.id.et_search), false)
        findViewById<EditText>(R.id.et_search).startAnimation(
            AnimationUtils.loadAnimation(
                this@SearchActivity,
                R.anim.alpha_enter
            )
        )
        findViewById<EditText>(R.id.et_search).requestFocus()
        findViewById<TextView>(R.id.tv_date_start).setTextColor(SkinManager.color_selector_confirm_yellow_gray2())
        findViewById<TextView>(R.id.tv_date_start).background =
            SkinManager.selector_round_border_gray_yellow()
        findViewById<TextView>(R.id.tv_date_end).setTextColor(SkinManager.color_selector_confirm_yellow_gray2())
        findViewById<TextView>(R.id.tv_date_end).background =
            SkinManager.selector_round_border_gray_yellow()
        tint(findViewById<View>(R.id.panel).background, SkinManager.bgOnBodyBase1())

        // Inflated with no parent because the adapter attaches it as a header. tvSum must be bound
        // here before search() writes to it.
        header = LayoutInflater.from(this).inflate(R.layout.item_search_header, null, false)
        tvSum = header.findViewById(R.id.tv_sum)
        adapter.addHeaderView(header)
        // The recycler view is passed as the parent only so layout params resolve. With false the
        // footer is not attached there, and the adapter owns it.
        val footer = LayoutInflater.from(this)
            .inflate(R.layout.item_footer_space_bottom, findViewById<RecyclerView>(R.id.recycler_view), false)
        adapter.addFooterView(footer)
    }

    /**
     * Binds both adapters, then preselects the current book in the picker and in the committed
     * filter, so the first search is limited to that book.
     */
    override fun loadData() {
        findViewById<MaxHeightRecyclerView>(R.id.rv_tag).adapter = adapterTag
        findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
        dataManager.book?.let {
            findViewById<TextView>(R.id.tv_book_name).text = it.name
            adapterTag.setSelect(it)
            selectList.add(it)
        }
        // Copies the book list and puts null at index 0 as the "all books" entry. For example,
        // books [A, B] become [null, A, B].
        adapterTag.setNewInstance(ArrayList<Book?>(dataManager.books).apply {
            add(0, null)
        })
    }

    /**
     * Wires every control. The order of the calls does not matter, since each listener only reads
     * state when it fires.
     */
    override fun initListener() {
        adapter.longClickListener = {
            if (it) {
                UMUtils.onEvent("choice_visit", "搜索结果")
            }
        }
        // Hides the keyboard and the field before finishAfterTransition, so the shared-element
        // return animation plays without the field drawn over it.
        findViewById<TextView>(R.id.tv_close).setOnClickListener {
            KeyboardUtils.hideSoftInput(findViewById<EditText>(R.id.et_search))
            gone(findViewById<EditText>(R.id.et_search), true)
            finishAfterTransition()
        }
        // Only the IME search action starts a search. Returning false for other actions lets the
        // field handle them as usual.
        findViewById<EditText>(R.id.et_search).setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                KeyboardUtils.hideSoftInput(findViewById<EditText>(R.id.et_search))
                findViewById<EditText>(R.id.et_search).clearFocus()
                search()
                true
            } else {
                false
            }
        }
        // Clicking the label of the panel already open closes it. Otherwise the shadow and
        // background are made visible first, because the show animation only moves and fades them.
        findViewById<TextView>(R.id.tv_book_name).setOnClickListener {
            KeyboardUtils.hideSoftInput(findViewById<EditText>(R.id.et_search))
            // When the date panel is open, showDialog(true) reaches its SHOWING_DATE branch and
            // swaps to books, so the caller's status check is what makes this a toggle.
            if (dialogStatus == DIALOG_STATUS_SHOWING_BOOK) {
                dismissDialog()
            } else {
                gone(findViewById<View>(R.id.view_dialog_shadow), false)
                gone(findViewById<View>(R.id.view_dialog_bg), false)
                showDialog(true)
            }
        }
        // Mirror of the book label. When the book panel is open, showDialog(false) reaches its
        // SHOWING_BOOK branch and swaps to dates.
        findViewById<TextView>(R.id.tv_date_span).setOnClickListener {
            UMUtils.onEvent("search_time")
            KeyboardUtils.hideSoftInput(findViewById<EditText>(R.id.et_search))
            if (dialogStatus == DIALOG_STATUS_SHOWING_DATE) {
                dismissDialog()
            } else {
                gone(findViewById<View>(R.id.view_dialog_shadow), false)
                gone(findViewById<View>(R.id.view_dialog_bg), false)
                showDialog(false)
            }
        }
        // Keeps "all books" and specific books from being selected together in the draft. What
        // setSelect then does to the list is decided by the adapter.
        adapterTag.setOnItemClickListener { _, _, position ->
            val book = adapterTag.getItem(position)
            // Choosing "all books" clears any specific books first, but only when "all" is not
            // already selected. For example, [A, B] becomes empty before setSelect(null).
            if (book == null) {
                if (!adapterTag.selectList.contains(null)) {
                    adapterTag.selectList.clear()
                }
                adapterTag.setSelect(null)
            } else {
                // Choosing a specific book removes "all books" first. For example, [null] becomes
                // empty before setSelect(A).
                adapterTag.selectList.remove(null)
                adapterTag.setSelect(book)
            }
        }
        // Only afterTextChanged does any work. The other two callbacks are empty because the
        // TextWatcher interface requires them.
        findViewById<EditText>(R.id.et_search).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Shows the clear icon only when there is text, and shows placeholder text in
                // tv_search only while the field is empty.
                gone(findViewById<ImageView>(R.id.iv_clear), s == null || s.isEmpty())
                findViewById<TextView>(R.id.tv_search).text =
                    if ((s == null || s.isEmpty())) {
                        "输入分类/备注/金额关键词试试~"
                    } else {
                        ""
                    }
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
        // Writes the picked day to whichever of start or end is selected. When neither is
        // selected, as after resetDateDialog, the pick goes to the end field. For example, month 3
        // and day 7 give "/03/07" for display and "0307235959" at the tail of the end draft.
        findViewById<DatePickerView>(R.id.date_picker_view).selectedListener = { view, Year, month, day, dateFormat ->
            val str = "$Year/${month.lpad()}/${day.lpad()}"
            if (findViewById<TextView>(R.id.tv_date_start).isSelected) {
                findViewById<TextView>(R.id.tv_date_start).text = str
                editDateSpan[0] = "$Year${month.lpad()}${day.lpad()}000000"
            } else {
                findViewById<TextView>(R.id.tv_date_end).text = str
                editDateSpan[1] = "$Year${month.lpad()}${day.lpad()}235959"
            }
        }
        // Restores the defaults (only the current book and no date range) and searches again at
        // once. The tag drafts are rebuilt from selectList when the dismiss animation ends.
        findViewById<TextView>(R.id.tv_reset).setOnClickListener {
            selectList.clear()
            selectList.add(dataManager.book)
            dateSpan[0] = ""
            dateSpan[1] = ""
            resetDateDialog()
            search()
            adapterTag.notifyDataSetChanged()
            dismissDialog()
        }
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
            // The checks run in order: at least one book, then both ends of the range or neither,
            // then start not after end. Because the drafts have a fixed 14-digit form, comparing
            // them as strings orders them the same way as the timestamps. For example, a start of
            // …0307000000 is greater than an end of …0306235959 from the same year, so that range
            // is rejected.
            if (adapterTag.selectList.size <= 0) {
                toast { "请至少选择1个账本" }
            } else if (editDateSpan[0].isEmpty() && editDateSpan[1].isNotEmpty()) {
                toast { "请选择开始时间" }
            } else if (editDateSpan[1].isEmpty() && editDateSpan[0].isNotEmpty()) {
                toast { "请选择结束时间" }
            } else if (editDateSpan[0].isNotEmpty() && editDateSpan[1].isNotEmpty() && editDateSpan[0] > editDateSpan[1]) {//结束时间比开始时间早会提示
                toast { "结束日期需要大于等于起始日期" }
            } else {
                // Commits the drafts. The list is copied so that later taps in the picker do not
                // change the filter until the next confirm.
                selectList = adapterTag.selectList.toMutableList()
                // Records book-search analytics unless the selection is exactly the current book
                // alone.
                if (!(selectList.size == 1 && selectList[0] != null &&
                            selectList[0] == dataManager.book)
                ) {
                    UMUtils.onEvent("search_book", UMUtils.getIsVIPValue())
                }
                if (!TextUtils.isEmpty(editDateSpan[0])) {
                    UMUtils.onEvent("search_time_success")
                }
                // Cloned so that dateSpan and editDateSpan never share one array. The picker
                // listeners write into editDateSpan.
                dateSpan = editDateSpan.clone()
                search()
                dismissDialog()
            }
        }
        // tv_book_name is disabled while any panel animation runs, so taps on the shadow are
        // ignored until the animation ends.
        findViewById<View>(R.id.view_dialog_shadow).setOnClickListener {
            if (findViewById<TextView>(R.id.tv_book_name).isEnabled) dismissDialog()
        }
        findViewById<ImageView>(R.id.iv_clear).setOnClickListener {
            findViewById<EditText>(R.id.et_search).setText("")
            KeyboardUtils.showSoftInput(findViewById(R.id.et_search))
        }
        // Selects the start field, seeds the picker with the existing start draft or with the
        // picker's current date, and writes that date back at once. Opening the field then fills
        // it even if the user does not scroll.
        findViewById<TextView>(R.id.tv_date_start).setOnClickListener {
            it.isSelected = true
            findViewById<TextView>(R.id.tv_date_end).isSelected = false
            val c = if (editDateSpan[0].isEmpty()) {
                findViewById<DatePickerView>(R.id.date_picker_view).calendar
            } else {
                editDateSpan[0].calendar()
            }
            findViewById<DatePickerView>(R.id.date_picker_view).resetDate(c)
            val year = c.get(Calendar.YEAR)
            val month = c.get(Calendar.MONTH) + 1
            val day = c.get(Calendar.DAY_OF_MONTH)
            findViewById<TextView>(R.id.tv_date_start).text =
                "$year/${month.lpad()}/${day.lpad()}"
            // The start draft is pinned to 000000 so the range includes the whole first day.
            editDateSpan[0] = "${year}${month.lpad()}${day.lpad()}000000"
        }
        // Mirror of the start handler. The end draft is pinned to 235959 so the whole last day is
        // included.
        findViewById<TextView>(R.id.tv_date_end).setOnClickListener {
            it.isSelected = true
            findViewById<TextView>(R.id.tv_date_start).isSelected = false
            val c = if (editDateSpan[1].isEmpty()) {
                findViewById<DatePickerView>(R.id.date_picker_view).calendar
            } else {
                editDateSpan[1].calendar()
            }
            findViewById<DatePickerView>(R.id.date_picker_view).resetDate(c)
            val year = c.get(Calendar.YEAR)
            val month = c.get(Calendar.MONTH) + 1
            val day = c.get(Calendar.DAY_OF_MONTH)
            findViewById<TextView>(R.id.tv_date_end).text =
                "$year/${month.lpad()}/${day.lpad()}"
            editDateSpan[1] = "${year}${month.lpad()}${day.lpad()}235959"
        }
    }

    /**
     * Updates the header labels from the committed state, then filters dataManager.bills and fills
     * the list and the summary. The match count and the totals are gathered as side effects of the
     * filter.
     */
    fun search() {
        launch {
            UMUtils.onEvent("search_count", UMUtils.getIsVIPValue())
            // Book names are joined with " / ". When selectList holds only nulls, the fallback
            // label is shown instead.
            findViewById<TextView>(R.id.tv_book_name).text = withDefault {
                selectList.filterNotNull()
                    .joinToString(" / ") { it.name }.ifEmpty { "不限账本" }
            }
            findViewById<TextView>(R.id.tv_keyword).text =
                "“" + findViewById<EditText>(R.id.et_search).text.toString() + "”"
            gone(findViewById<TextView>(R.id.tv_book_name), false)
            gone(findViewById<ImageView>(R.id.iv_arrow), false)
            findViewById<TextView>(R.id.tv_date_span).text = if (TextUtils.isEmpty(dateSpan[0])) {
                "不限时间"
            } else {
                "${formatTime(dateSpan[0], TimeUtils.getSlashYearMonthDayFormat())}-" +
                        formatTime(dateSpan[1], TimeUtils.getSlashYearMonthDayFormat())
            }
            gone(findViewById<TextView>(R.id.tv_date_span), false)
            gone(findViewById<ImageView>(R.id.iv_arrow2), false)
            // An empty keyword stops here after the labels are refreshed, leaving the previous
            // results and searchWord as they were.
            val keyword = findViewById<EditText>(R.id.et_search).text.toString()
            if (keyword.isEmpty()) {
                return@launch
            }
            adapter.searchWord = keyword

            val books = withDefault {
                selectList.filterNotNull().joinToString { it.localId }
            }
            // A date filter applies only when both ends are set. Either end that is empty leaves
            // all dates in.
            val start = if (dateSpan[0].isEmpty()) "" else dateSpan[0].utc()
            val end = if (dateSpan[1].isEmpty()) "" else dateSpan[1].utc()
            TLog.e("logcat", "search-p1:$keyword")
            TLog.e("logcat", "search-p2:$books")
            TLog.e("logcat", "search-p3:$start-$end")
            // Read here, outside the filter, so that each bill is tested against the same
            // settings.
            val simpleCategory =
                MMKVUtil.get("pc_simple_category", false)
            val openSecondary = isOpenSecondary()
            var incomeTotal = 0.0
            var expenseTotal = 0.0
            var pageNum = 0
            // The sequence is lazy, so the side effects in the filter (pageNum and the totals) run
            // exactly once, when toMutableList pulls it.
            val list = withDefault {
                dataManager.bills.asSequence().filter {
                    // Order of tests: books, dates, remarks, amount, amounts of the first child,
                    // category names or the fixed label, tags. Each later test runs only while
                    // should is still false.
                    var should = books.isEmpty() || books.contains(it.accountBookId)
                    // createDate is compared as a string with the converted bounds, so it must use
                    // the same format as utc() returns.
                    if (should && start.isNotEmpty() && end.isNotEmpty()) {
                        should = it.createDate in start..end
                    }
                    if (should) {
                        // A null remark is treated as empty, so that bill can still match on
                        // amount or tags.
                        should = (it.remarks ?: "").contains(keyword)
                        if (!should) {
                            should = string(it.amount).contains(keyword)
                        }
                        if (!should) {
                            // Bills whose attribute is not 1, 2 or 4 match on the amount of their
                            // first child, or on that amount plus the bill's own amount. They
                            // never match on category names.
                            if (it.attribute != 1 && it.attribute != 2 && it.attribute != 4) {
                                if (!it.childList.isNullOrEmpty()) {
                                    val childAmount = it.childList[0].amount
                                    val amount = it.amount
                                    should =
                                        string(childAmount).contains(keyword) || string(
                                            add(
                                                childAmount,
                                                amount
                                            )
                                        ).contains(keyword)
                                }
                            } else {
                                // For attributes 1, 2 and 4 the parent category name is tried
                                // first, then the child category name.
                                val (p, c) = it.getPCCategory()
                                should = p?.name?.contains(keyword) ?: false
                                // Reduces to openSecondary || simpleCategory. For example, with
                                // simpleCategory true the child name is checked even when
                                // openSecondary is false.
                                if (!should && (openSecondary && !simpleCategory || simpleCategory)) {
                                    should = c?.name?.contains(keyword) ?: false
                                }
                                // Attribute 4 matches when the keyword is a substring of the fixed
                                // label. For example, a one-character keyword taken from that
                                // label matches.
                                if (!should && it.attribute == 4) {
                                    should = "退款".contains(keyword)
                                } else if (!should && (it.attribute == 1 || it.attribute == 2)) {
                                    // For attributes 1 and 2 with children, matches reverseAmount
                                    // or reverseAmount minus amount. For example, an amount of 30
                                    // and a reverseAmount of 10 give "10" or "-20".
                                    if (!it.childList.isNullOrEmpty()) {
                                        val reverseAmount = it.reverseAmount
                                        val negatedAmount = 0 - it.amount
                                        should =
                                            string(reverseAmount).contains(keyword) || string(
                                                add(
                                                    negatedAmount,
                                                    reverseAmount
                                                )
                                            ).contains(keyword)
                                    }
                                }
                            }
                        }
                        // Tags are the last resort. Once one tag matches, the forEach keeps
                        // running but no longer changes should.
                        if (!should) {
                            TagHelper.getTagListByBillTagIds(it.tagIds).forEach { tag ->
                                if (!should) {
                                    should = tag.name.contains(keyword)
                                }
                            }
                        }
                    }
                    // pageNum counts matched bills, not pages. Refundable matches are counted but
                    // left out of both totals.
                    if (should) {
                        ++pageNum
                        if (!it.isRefundable()) {
                            // A positive offset adds to income, and zero or negative adds its
                            // absolute value to expense. For example, -12.5 adds 12.5 to
                            // expenseTotal.
                            val offset = it.getAmountOffset()
                            when {
                                offset > 0 -> {
                                    incomeTotal = add(offset, incomeTotal)
                                }
                                else -> {
                                    expenseTotal = add(expenseTotal, abs(offset))
                                }
                            }
                        }
                    }
                    should
                }.toMutableList()
            }
            // The matches pass through appendDateItem before being handed to the adapter. The
            // empty check below reads adapter.data, so it sees the list after that step.
            val data = withDefault {
                list.appendDateItem()
            }
            adapter.setNewInstance(data.toMutableList())
            // An empty result hides the list and the header and shows the empty views. invisible
            // keeps their space in the layout.
            val isGone = adapter.data.size == 0
            invisible(findViewById<RecyclerView>(R.id.recycler_view), isGone)
            invisible(header, isGone)
            invisible(findViewById<LinearLayout>(R.id.ll_empty), !isGone)
            invisible(findViewById<ImageView>(R.id.iv_empty), !isGone)
            val builder = StringBuilder()
            // Drops the first two characters of the hex string so the rest can follow "#" in the
            // font tags of the summary.
            val excHtmlColor = color2Hex(SkinManager.textSolidLevel4()).substring(2)
            builder.append("<font color=\"#$excHtmlColor\">共 <font/>")
            builder.append("<font color=\"#6186FF\">${pageNum}<font/>")
            builder.append(" <font color=\"#$excHtmlColor\">笔<font/>")
            // The income and expense parts are added only when their total is above zero, so a
            // search with no income shows no income segment.
            if (incomeTotal > 0) {
                builder.append("<font color=\"#${excHtmlColor}\"> / <font/><font color=\"")
                builder.append(
                    PCUtils.getIStrColor()
                )
                builder.append("\">总收入<font/> ")
                builder.append("<font color=\"#$excHtmlColor\">")
                builder.append(string(incomeTotal))
                builder.append("<font/>")
            }
            if (expenseTotal > 0) {
                builder.append("<font color=\"#${excHtmlColor}\"> / <font/><font color=\"")
                builder.append(
                    PCUtils.getEStrColor()
                )
                builder.append("\">总支出<font/> ")
                builder.append("<font color=\"#$excHtmlColor\">")
                builder.append(string(expenseTotal))
                builder.append("<font/>")
            }
            tvSum.text = html(builder.toString())
        }
    }

    /**
     * When the panel is closed, animates it open on the half chosen by isClickBook. When it is
     * already open, swaps halves at once without animating. isClickBook is read only in the closed
     * case.
     */
    fun showDialog(isClickBook: Boolean) {
        val status = dialogStatus
        when (status) {
            // The swap goes to the half opposite the current one. The arrows flip and the bold
            // style moves so the open half stays highlighted.
            DIALOG_STATUS_SHOWING_BOOK -> {
                dialogStatus = DIALOG_STATUS_SHOWING_DATE
                gone(findViewById<Group>(R.id.group_date_span), false)
                gone(findViewById<MaxHeightRecyclerView>(R.id.rv_tag), true)
                findViewById<ImageView>(R.id.iv_arrow).rotation = 0F
                findViewById<ImageView>(R.id.iv_arrow2).rotation = 180F
                bold(findViewById<TextView>(R.id.tv_date_span))
                unBold(findViewById<TextView>(R.id.tv_book_name))
            }
            DIALOG_STATUS_SHOWING_DATE -> {
                dialogStatus = DIALOG_STATUS_SHOWING_BOOK
                gone(findViewById<Group>(R.id.group_date_span), true)
                gone(findViewById<MaxHeightRecyclerView>(R.id.rv_tag), false)
                findViewById<ImageView>(R.id.iv_arrow).rotation = 180F
                findViewById<ImageView>(R.id.iv_arrow2).rotation = 0F
                bold(findViewById<TextView>(R.id.tv_book_name))
                unBold(findViewById<TextView>(R.id.tv_date_span))
            }
            // Slides the panel down over 300 ms. Both offsets are negative pixel values relative
            // to the resting position.
            DIALOG_STATUS_DISMISS -> {
                // The panel itself only appears once the slide passes this point. For example, a
                // background of 900 px with a first part of 300 px gives -600.
                val topOff =
                    (findViewById<View>(R.id.view_dialog_bg).measuredHeight - findViewById<View>(R.id.view_dialog_part_1).measuredHeight) * -1
                // Start of the slide and the distance used for the shadow fade. For example, 900
                // px - 120 px (41 dp) + 60 px (status bar) gives -840.
                val alphaOff =
                    (findViewById<View>(R.id.view_dialog_bg).measuredHeight - getDp(41) + statusBarHeight(
                        this
                    )) * -1
                // Runs from alphaOff up to 0. With the numbers above the shadow alpha is 0 at -840
                // and 0.5 at -420, and the panel shows from -600.
                val va = ValueAnimator.ofInt(alphaOff, 0)
                va.duration = 300L
                va.addUpdateListener {
                    // Cancels once the panel can no longer be found, so no frames touch missing
                    // views.
                    if (findViewById<ConstraintLayout>(R.id.cl_dialog) == null) {
                        it.cancel()
                        return@addUpdateListener
                    }
                    val offset = it.animatedValue as Int
                    // Before this point the panel stays hidden and only the background and shadow
                    // move, so the panel seems to slide out from under the header.
                    if (offset >= topOff) {
                        findViewById<ConstraintLayout>(R.id.cl_dialog).visibility =
                            View.VISIBLE
                        findViewById<View>(R.id.view_dialog_part_1).visibility =
                            View.VISIBLE
                        findViewById<ConstraintLayout>(R.id.cl_dialog).translationY =
                            offset.toFloat()
                    }
                    // Fraction of the distance still left to cover. Subtracting it from 1 makes
                    // the shadow go from clear to fully opaque.
                    val realAlpha = abs(offset) * 1F / abs(alphaOff)
                    findViewById<View>(R.id.view_dialog_shadow).alpha = 1 - realAlpha
                    findViewById<View>(R.id.view_dialog_bg).translationY =
                        offset.toFloat()
                }
                // Both header labels are disabled for the whole animation, so another click cannot
                // start a second animation over this one.
                va.addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        findViewById<TextView>(R.id.tv_book_name).isEnabled = true
                        findViewById<TextView>(R.id.tv_date_span).isEnabled = true
                    }

                    // dialogStatus is set here, at the start of the animation, and the chosen half
                    // is shown while the other is hidden, so the content is right before the panel
                    // appears.
                    override fun onAnimationStart(animation: Animator) {
                        findViewById<TextView>(R.id.tv_book_name).isEnabled = false
                        findViewById<TextView>(R.id.tv_date_span).isEnabled = false
                        if (isClickBook) {
                            bold(findViewById<TextView>(R.id.tv_book_name))
                            dialogStatus = DIALOG_STATUS_SHOWING_BOOK
                            gone(findViewById<MaxHeightRecyclerView>(R.id.rv_tag), false)
                            gone(findViewById<Group>(R.id.group_date_span), true)
                            findViewById<ImageView>(R.id.iv_arrow).startAnimation(
                                AnimationUtils.loadAnimation(
                                    this@SearchActivity,
                                    R.anim.rotate_exit
                                )
                            )
                            findViewById<ImageView>(R.id.iv_arrow).rotation = 180F
                        } else {
                            bold(findViewById<TextView>(R.id.tv_date_span))
                            dialogStatus = DIALOG_STATUS_SHOWING_DATE
                            gone(findViewById<MaxHeightRecyclerView>(R.id.rv_tag), true)
                            gone(findViewById<Group>(R.id.group_date_span), false)
                            findViewById<ImageView>(R.id.iv_arrow2).startAnimation(
                                AnimationUtils.loadAnimation(
                                    this@SearchActivity,
                                    R.anim.rotate_exit
                                )
                            )
                            findViewById<ImageView>(R.id.iv_arrow2).rotation = 180F
                        }
                    }
                })
                va.start()
            }
        }
    }

    /**
     * Slides the panel and the shadow out over 300 ms. When it ends, it restores the draft book
     * and date state from the committed state, discarding unconfirmed edits.
     */
    fun dismissDialog() {
        val topOff =
            (findViewById<View>(R.id.view_dialog_bg).measuredHeight - findViewById<View>(R.id.view_dialog_part_1).measuredHeight) * -1
        // Distance to the end of the slide. For example, 900 px - (120 px + 60 px) gives -720.
        val alphaOff =
            (findViewById<View>(R.id.view_dialog_bg).measuredHeight - (UI.dipToPx(
                this@SearchActivity,
                41F
            ) + UI.getStatusHeight(
                this@SearchActivity
            ))) * -1
        // Runs from 0 down to alphaOff, the reverse of the show animation.
        val va = ValueAnimator.ofInt(0, alphaOff)
        va.duration = 300L
        va.addUpdateListener {
            if (findViewById<ConstraintLayout>(R.id.cl_dialog) == null) {
                it.cancel()
                return@addUpdateListener
            }
            val offset = it.animatedValue as Int
            // Past topOff the panel is hidden rather than moved further, while the background
            // keeps sliding.
            if (offset >= topOff) {
                findViewById<ConstraintLayout>(R.id.cl_dialog).translationY =
                    offset.toFloat()
            } else {
                findViewById<ConstraintLayout>(R.id.cl_dialog).visibility = View.INVISIBLE
                findViewById<View>(R.id.view_dialog_part_1).visibility =
                    View.INVISIBLE
            }
            val realAlpha = abs(offset) * 1F / abs(alphaOff)
            findViewById<View>(R.id.view_dialog_shadow).alpha = 1 - realAlpha
            findViewById<View>(R.id.view_dialog_bg).translationY =
                offset.toFloat()
            // Reached on the last frame, when offset equals alphaOff. Then the shadow and
            // background are hidden so they no longer catch taps.
            if (realAlpha == 1F) {
                findViewById<View>(R.id.view_dialog_shadow).visibility = View.INVISIBLE
                findViewById<View>(R.id.view_dialog_bg).visibility = View.INVISIBLE
            }
        }
        va.addListener(object : AnimatorListenerAdapter() {
            // Each label is checked for null before use, since this can fire after the views are
            // gone.
            override fun onAnimationEnd(animation: Animator) {
                if (findViewById<TextView>(R.id.tv_book_name) != null) {
                    findViewById<TextView>(R.id.tv_book_name).isEnabled = true
                    adapterTag.selectList = selectList.toMutableList()
                    // The book label stays bold unless the filter is exactly the current book
                    // alone, so a filter that differs from the default stays marked.
                    if (!(selectList.size == 1 && dataManager.book == selectList[0])) {
                        bold(findViewById<TextView>(R.id.tv_book_name))
                    } else {
                        unBold(findViewById<TextView>(R.id.tv_book_name))
                    }
                }
                if (findViewById<TextView>(R.id.tv_date_span) != null) {
                    findViewById<TextView>(R.id.tv_date_span).isEnabled = true
                    // Cloned so that picker edits cannot reach dateSpan. With no committed start
                    // the picker fields also go back to their placeholders.
                    editDateSpan = dateSpan.clone()
                    if (editDateSpan[0].isEmpty()) {
                        resetDateDialog()
                    }
                    if (dateSpan[0].isNotEmpty()) {
                        bold(findViewById<TextView>(R.id.tv_date_span))
                    } else {
                        unBold(findViewById<TextView>(R.id.tv_date_span))
                    }
                }
            }

            // The arrow of the open half rotates back. dialogStatus becomes DISMISS here, when the
            // animation starts, not when it ends.
            override fun onAnimationStart(animation: Animator) {
                findViewById<TextView>(R.id.tv_book_name).isEnabled = false
                findViewById<TextView>(R.id.tv_date_span).isEnabled = false
                if (dialogStatus == DIALOG_STATUS_SHOWING_BOOK) {
                    findViewById<ImageView>(R.id.iv_arrow).startAnimation(
                        AnimationUtils.loadAnimation(
                            this@SearchActivity,
                            R.anim.rotate_exit
                        )
                    )
                    findViewById<ImageView>(R.id.iv_arrow).rotation = 0F
                } else if (dialogStatus == DIALOG_STATUS_SHOWING_DATE) {
                    findViewById<ImageView>(R.id.iv_arrow2).startAnimation(
                        AnimationUtils.loadAnimation(
                            this@SearchActivity,
                            R.anim.rotate_exit
                        )
                    )
                    findViewById<ImageView>(R.id.iv_arrow2).rotation = 0F
                }
                dialogStatus = DIALOG_STATUS_DISMISS
            }
        })
        va.start()
    }

    /**
     * Sets both fields back to their placeholder text, deselects them, and moves the picker to
     * now. The drafts are left for callers to clear.
     */
    fun resetDateDialog() {
        findViewById<TextView>(R.id.tv_date_start).text = "开始时间"
        findViewById<TextView>(R.id.tv_date_end).text = "结束时间"
        findViewById<TextView>(R.id.tv_date_start).isSelected = false
        findViewById<TextView>(R.id.tv_date_end).isSelected = false
        findViewById<DatePickerView>(R.id.date_picker_view).resetDate(Calendar.getInstance())
    }
}
