/*
 * Drives a screen that creates or edits one bill, with expense, income and transfer pages in a
 * pager above a numeric keyboard. initData builds a new bill from intent extras or clones a stored
 * one, and loadData, which reads that bill, chooses the page views for the launch type, pushes
 * amounts into pages and keyboard, resolves the book and refreshes the capital, fee, remark and
 * image-limit areas. The keyboard's interrupt listener copies the current page's category,
 * account, transfer ends and tags into the shared bill, then returns true for a frozen book, an
 * over-count or a failed check; the again and complete listeners call saveBill, which stores
 * images before running the save action. Event bus messages and dialog callbacks change the same
 * bill, book, per-page account ids and childAttr, and redraw through the reload methods.
 */
package com.drasatro.duck.feature.bill.edit

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Typeface
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import com.bumptech.glide.Glide
import com.drasatro.duck.R
import com.drasatro.duck.base.BaseActivity2
import com.drasatro.duck.common.Common
import com.drasatro.duck.common.Constants
import com.drasatro.duck.common.UserHelper
import com.drasatro.duck.data.model.Bill
import com.drasatro.duck.data.model.BillTag
import com.drasatro.duck.data.model.Book
import com.drasatro.duck.data.model.CapitalAccount
import com.drasatro.duck.data.model.Enclosure
import com.drasatro.duck.event.Event
import com.drasatro.duck.feature.bill.BillDetailActivity
import com.drasatro.duck.feature.dialog.dialogs.AmountDialog
import com.drasatro.duck.feature.dialog.dialogs.Bill2Dialog
import com.drasatro.duck.feature.dialog.dialogs.Book2Dialog
import com.drasatro.duck.feature.dialog.dialogs.CapitalDialog
import com.drasatro.duck.feature.dialog.dialogs.Push2Dialog
import com.drasatro.duck.feature.dialog.dialogs.Time2Dialog
import com.drasatro.duck.feature.skin.SkinManager
import com.drasatro.duck.feature.user.vip.VIPIntroSingleActivity
import com.drasatro.duck.helper.BillDBHelper
import com.drasatro.duck.helper.EnclosureDBHelper
import com.drasatro.duck.helper.VIPHelper
import com.drasatro.duck.imgsel.ISNav
import com.drasatro.duck.imgsel.config.ISListConfig
import com.drasatro.duck.manager.StaticDataManager
import com.drasatro.duck.util.Duck2Utils
import com.drasatro.duck.util.DuckCalcHelper
import com.drasatro.duck.util.DuckDateHelper
import com.drasatro.duck.util.FileUtils
import com.drasatro.duck.util.PCUtils
import com.drasatro.duck.util.SoundPoolUtils
import com.drasatro.duck.util.TLog
import com.drasatro.duck.util.TimeUtils
import com.drasatro.duck.util.UMUtils
import com.drasatro.duck.util.color
import com.drasatro.duck.util.curTime
import com.drasatro.duck.util.curUTCTime
import com.drasatro.duck.util.dp
import com.drasatro.duck.util.dpToPx
import com.drasatro.duck.util.ext.MMKVUtil
import com.drasatro.duck.util.ext.checkIn
import com.drasatro.duck.util.ext.getBookList
import com.drasatro.duck.util.ext.getImageList
import com.drasatro.duck.util.ext.getRealPath
import com.drasatro.duck.util.ext.hasFlags
import com.drasatro.duck.util.ext.isDebt
import com.drasatro.duck.util.ext.isOpenCapital
import com.drasatro.duck.util.ext.post
import com.drasatro.duck.util.ext.setCapital
import com.drasatro.duck.util.ext.setOnFastClickListener
import com.drasatro.duck.util.ext.withDefault
import com.drasatro.duck.util.formatTime
import com.drasatro.duck.util.gone
import com.drasatro.duck.util.invisible
import com.drasatro.duck.util.local
import com.drasatro.duck.util.runDelayed
import com.drasatro.duck.util.screenWidth
import com.drasatro.duck.util.string
import com.drasatro.duck.util.tint
import com.drasatro.duck.util.toast
import com.drasatro.duck.util.utc
import com.drasatro.duck.widget.BillKeyBoard
import com.drasatro.duck.widget.LabelCanvasView
import com.drasatro.duck.widget.tablayout.TabLayout
import com.drasatro.duck.widget.viewpager.PagerAdapter
import com.drasatro.duck.widget.viewpager.ViewPager
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import java.io.File
import java.util.Calendar
import java.util.Locale
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import top.zibin.luban.Luban
import kotlin.math.abs

class BillEditActivity3 : BaseActivity2() {
    /**
     * Set in loadData only when a book resolves, and again in changeBook; the capital, book and
     * remark click handlers and the interrupt listener all read it.
     */
    lateinit var book: Book
    /**
     * Empty when the extra is absent; loadData branches on isEmpty/isNotEmpty of this value to
     * decide how the book and page accounts are chosen.
     */
    val capitalId: String by lazy { intent.getStringExtra("capital_id") ?: "" }
    /**
     * The integer given to each page matches the attribute this activity uses for it: 2 for this
     * income page, 1 for the expense page below, as interruptListener's when on bill.attribute
     * shows.
     */
    val iView: BillEditIEView by lazy { BillEditIEView(2, this) }
    val eView: BillEditIEView by lazy { BillEditIEView(1, this) }
    /**
     * The transfer page; it holds fromId, toId, childAttr and childBillAmount, which loadData,
     * reloadChildBill and the fee dialog keep in step with this activity.
     */
    val tView: BillEditTransferView by lazy { BillEditTransferView(this) }
    /**
     * Created in loadData only while isReset is false; reloadCapital and getCurrentAttr read it,
     * so neither may run before the first loadData has built the pager.
     */
    lateinit var adapter: VPAdapter
    /**
     * True for a new bill; initData sets it false when a bill_id extra is present, and resetBill
     * sets it back to true after a save-and-again.
     */
    var isNew = true
    /**
     * Set in initData when a book_id extra arrives; loadData then takes the book from that id, and
     * onEvent clears it while skipping exactly one book dispatch.
     */
    var fromWidget = false
    /**
     * One of the TYPE_ constants from the intent; it decides which pages exist, their titles, the
     * default transfer ends, the fee labels and which groups reloadCapital shows.
     */
    var type = TYPE_NEW_NORMAL
    /**
     * Working bill edited by every listener; for an existing bill it is the result of clone() on
     * the stored one, and resetBill replaces it with a fresh object.
     */
    lateinit var bill: Bill
    var dataManager: StaticDataManager = StaticDataManager.getInstance()
    /**
     * Set by resetBill. While true, loadData keeps the existing pages and adapter, and a final
     * save also posts a finish event for BillDetailActivity.
     */
    var isReset = false
    /**
     * Enclosures of the edited bill; processImages looks up selected entries that are bare file
     * names here to reuse their stored JSON.
     */
    var enclosureList: List<Enclosure>? = null
    lateinit var ISConfig: ISListConfig
    /**
     * Holds two kinds of entries: strings containing "/" are treated as newly picked paths to copy
     * and compress, others as file names of existing enclosures.
     */
    var selectImageList: MutableList<String> = ArrayList()
    /**
     * Number passed to the remark dialogs as the image allowance; computed by reloadImageLimit
     * from this month's bills with images.
     */
    var imageLimit = 0
    /**
     * Pages in pager order; index 0, 1 and 2 checks elsewhere assume eView, iView and tView in
     * that order when all three exist.
     */
    private lateinit var views: Array<View>

    /**
     * Invoked by onActivityResult with the picked paths for request code 100; whatever opened the
     * picker sets it.
     */
    var imageSelectListener: ((List<String>) -> Unit)? = null
    /**
     * Invoked when a tag dispatch event arrives so an open tag list can refresh.
     */
    var tagRefreshListener: (() -> Unit)? = null

    /**
     * Attribute of the fee or discount child bill, 1 or 2; the lend types start it at 2, and the
     * fee labels and the lend-type swap in the fee dialog depend on it.
     */
    var childAttr = 1

    /**
     * Handles budget refreshes by reprocessing both category pages, and main-data dispatches by
     * the first flag matched, in the order book, category, capital, tag.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: Event) {
        when (event.type) {
            Event.TYPE_REFRESH_BUDGET -> {
                iView.processRawData()
                eView.processRawData()
            }
            Event.TYPE_DISPATCH_MAIN_DATA -> {
                when {
                    event.flags.hasFlags(Event.FLAG_DISPATCH_BOOK) -> {
                        // With no current book left there is nothing to record into, so the screen
                        // closes.
                        if (dataManager.book == null) {
                            finish()
                            return
                        }
                        // After a widget launch the first book dispatch is ignored and the flag
                        // cleared, so the widget's chosen book is not replaced by the pages
                        // reloading for the current book; later dispatches go through.
                        if (fromWidget) {
                            fromWidget = false
                            return
                        }
                        // Selections are cleared before changing book so no category picked under
                        // the previous book stays selected after processRawData.
                        iView.adapter.selectItem = null
                        eView.adapter.selectItem = null
                        iView.changeBook(dataManager.book!!)
                        eView.changeBook(dataManager.book!!)
                        tView.changeBook(dataManager.book!!)
                        iView.processRawData()
                        eView.processRawData()
                        tView.reloadCapital()
                        reloadCapital()
                    }
                    event.flags.hasFlags(Event.FLAG_DISPATCH_CATEGORY) -> {
                        iView.processRawData()
                        eView.processRawData()
                    }
                    // Debt accounts and non-account payloads are ignored. The index test assumes
                    // page 0 is expense and 1 income, as built in loadData; on page 2 nothing is
                    // assigned.
                    event.flags.hasFlags(Event.FLAG_DISPATCH_CAPITAL) -> {
                        val capital = event.data as? CapitalAccount
                        if (capital == null || capital.isDebt()) return
                        if (findViewById<ViewPager>(R.id.view_pager).currentItem == 0) {
                            eView.capitalId = capital.localId
                            reloadCapital()
                        } else if (findViewById<ViewPager>(R.id.view_pager).currentItem == 1) {
                            iView.capitalId = capital.localId
                            reloadCapital()
                        }
                    }
                    event.flags.hasFlags(Event.FLAG_DISPATCH_TAG) -> {
                        tagRefreshListener?.invoke()
                    }
                }
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_bill_edit3

    override fun isRegisterEventBus(): Boolean = true

    /**
     * Sizes the card from the screen width: for a 1080 px screen at 3x density, 36.dp is 108, so
     * the card is 972 px wide and 972 × 1.75 = 1701 px tall.
     */
    override fun initView() {
        findViewById<CardView>(R.id.card_view).apply {
            val lp = layoutParams as ConstraintLayout.LayoutParams
            lp.width = screenWidth - 36.dp
            lp.height = (lp.width * 1.75f).toInt()
            layoutParams = lp
        }
        findViewById<TextView>(R.id.tv_img_count).run {
            // The image-count badge gets a bordered shape in the current skin's light theme
            // colour.
            background = SkinManager.shape_border_1_base_solid_color(SkinManager.colorThemeLight())
        }
        findViewById<LabelCanvasView>(R.id.label_view).run {
            mLabelTextPaint.textSize = dpToPx(12f).toFloat()
            mRemarkTextPaint.textSize = dpToPx(12f).toFloat()
            mRemarkTextPaint.color = color(R.color.black_666666)
        }
        // A limit of 2 lets all three pages stay attached, so switching pages never rebuilds a
        // page and loses its state.
        findViewById<ViewPager>(R.id.view_pager).offscreenPageLimit = 2
        // The keyboard is tied to the same pager the tabs follow, so both react to the current
        // page.
        findViewById<BillKeyBoard>(R.id.keyboard).bindViewPager(findViewById(R.id.view_pager))
        findViewById<TabLayout>(R.id.tab_layout).setupWithViewPager(findViewById(R.id.view_pager))
        // The image picker draws its thumbnails by loading each path with Glide into the given
        // ImageView.
        ISNav.getInstance().init { context, path, imageView ->
            Glide.with(context)
                .load(path)
                .into(imageView)
        }
        // The picker allows up to three images in multi-select and does not remember earlier
        // choices; the screen keeps its own list in selectImageList.
        val config = ISListConfig.Builder()
            .multiSelect(true)
            .maxNum(3)
            .rememberSelected(false)
            .btnBgColor(color(R.color.white))
            .btnTextColor(SkinManager.colorThemeLight())
            .statusBarColor(SkinManager.white())
            .titleColor(SkinManager.textLevel1())
            .title("所有图片")
            .backResId(R.mipmap.ic_back)
            .titleBgColor(SkinManager.white())
            .build()
        ISConfig = config
    }

    /**
     * Reads the launch extras; a bill_id means edit mode, otherwise a new bill is built from the
     * init_ extras.
     */
    override fun initData() {
        val billId = intent.getStringExtra("bill_id")
        type = intent.getIntExtra("type", TYPE_NEW_NORMAL)
        if (billId != null) {
            isNew = false
            // Looks the id up in the in-memory bill list; if no bill matches, bill stays
            // unassigned here.
            val storedBill = dataManager.bills.find { it.localId == billId }
            if (storedBill != null) {
                bill = storedBill.clone()
                // Existing enclosures seed selectImageList with their file names, so they show as
                // selected and processImages can match them back by name.
                enclosureList = bill.getImageList()
                enclosureList?.filterNotNull()?.forEach {
                    selectImageList.add(it.fileName)
                }

                // Tag ids are comma separated; unknown ids and tags whose isDelete is not 0 are
                // dropped. For "a,b,c" with b deleted, the page gets [a, c]. Attribute 1 fills the
                // expense page, 2 the income page; other attributes get no tags.
                when (bill.attribute) {
                    1 -> {
                        eView.tagList = (bill.tagIds?.split(",")?.map { id ->
                            dataManager.tagMap[id]
                        }?.filterNotNull()
                            ?.filter { it.isDelete == 0 }
                            ?.toMutableList() ?: ArrayList())
                    }
                    2 -> {
                        iView.tagList = (bill.tagIds?.split(",")?.map { id ->
                            dataManager.tagMap[id]
                        }?.filterNotNull()
                            ?.filter { it.isDelete == 0 }
                            ?.toMutableList() ?: ArrayList())
                    }
                }
            }
        } else {
            // Amount defaults to 0.0, the date to the current UTC time and the remark to an empty
            // string when the extras are missing.
            val amount = intent.getDoubleExtra("init_amount", 0.0)
            val createTime = intent.getStringExtra("init_create_date") ?: curUTCTime()
            val remark = intent.getStringExtra("init_remark") ?: ""
            val bookId = intent.getStringExtra("book_id") ?: ""
            isNew = true
            bill = Bill().apply {
                localId = Common.uuid()
                createDate = createTime
                remarks = remark
                this.amount = amount
                // A non-empty book_id comes from the widget intents and marks fromWidget; without
                // it the bill joins the current book if one exists, else accountBookId is left as
                // Bill() sets it.
                if (bookId.isEmpty()) {
                    dataManager.book?.let {
                        accountBookId = it.localId
                    }
                } else {
                    fromWidget = true
                    accountBookId = bookId
                }
            }
        }
    }

    /**
     * A new intent for a running screen only changes the date: a non-empty init_create_date
     * replaces the bill's date and label, and every other extra is ignored.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        TLog.e("logcat", "BillEditActivity  onNewIntent:$intent")
        intent?.let {
            val initCreateDate = it.getStringExtra("init_create_date") ?: ""

            TLog.e("logcat", "initCreateDate:$initCreateDate")

            if (initCreateDate.isNotEmpty()) {
                bill.createDate = initCreateDate
                findViewById<TextView>(R.id.tv_date).text =
                    initCreateDate.local().formatTime(TimeUtils.getMonthDayFormat())
            }
        }
    }

    /**
     * Fills the screen from bill and type; resetBill calls it again with isReset true, in which
     * case the page set is kept and only amounts, book, date and the reload areas are refreshed.
     */
    override fun loadData() {
        try {
            launch {
                TLog.e("logcat", "BillEditActivity  loadData")
                // These titles are stored as view tags; VPAdapter.getPageTitle returns them and
                // getCurrentAttr maps them back to attributes 1 and 2, so changing the strings
                // changes which attribute is saved.
                eView.setTag(R.id.tag_bill_edit_title, "支出")
                iView.setTag(R.id.tag_bill_edit_title, "收入")
                // The same amount text goes to every page and the keyboard; the borrow and
                // transfer branch below may overwrite the keyboard and transfer page with an
                // adjusted amount.
                val amountText = bill.amount.string()
                iView.setAmount(amountText)
                eView.setAmount(amountText)
                tView.setAmount(amountText)
                findViewById<BillKeyBoard>(R.id.keyboard).content = amountText
                var childAmount = 0.0
                // Pages and adapter are built once; on a reset they stay as they are and only the
                // rest of this method runs.
                if (!isReset) {
                    views = when (type) {
                        TYPE_NEW_NORMAL, TYPE_NEW_TRANSFER, TYPE_NEW_EXPENSE -> {
                            // Both category pages start with the launch capital id, which may be
                            // empty; the book block below then fills them from the book's defaults
                            // when no capital id came in.
                            iView.capitalId = capitalId
                            eView.capitalId = capitalId
                            // An expense launch stays on page 0. A transfer launch opens page 2
                            // when capital accounts are on; otherwise a stored default_attr of 1
                            // opens the income page.
                            if (type != TYPE_NEW_EXPENSE) {
                                if (type == TYPE_NEW_TRANSFER && isOpenCapital()) {
                                    findViewById<ViewPager>(R.id.view_pager).mCurItem = 2
                                } else if (MMKVUtil.get("default_attr", 0) == 1) {
                                    findViewById<ViewPager>(R.id.view_pager).mCurItem = 1
                                }
                            }
                            // The transfer page exists only with capital accounts turned on, so
                            // without them the pager has two pages and index 2 is never current.
                            if (isOpenCapital()) {
                                tView.toId = capitalId
                                tView.reloadCapital()
                                tView.initByType(type)
                                tView.setTag(R.id.tag_bill_edit_title, "转账")
                                arrayOf(eView, iView, tView)
                            } else {
                                arrayOf(eView, iView)
                            }
                        }
                        // Repay, borrow, lend and transfer-update types show only the transfer
                        // page, whose title and default source or destination depend on the type.
                        TYPE_NEW_REPAY, TYPE_BORROW_IN, TYPE_BORROW_OUT, TYPE_LEND_OUT, TYPE_LEND_IN, TYPE_UPDATE_TRANSFER -> {
                            var title = "转账"
                            tView.fromId = null
                            tView.toId = null
                            // Repay and borrow-out put the launch capital as destination,
                            // borrow-in and lend-in as source, lend-out as destination; both lend
                            // types start childAttr at 2, and transfer-update falls to the
                            // destination default with the title left as transfer.
                            when (type) {
                                TYPE_NEW_REPAY -> {
                                    tView.toId = capitalId
                                    title = "还款"
                                }
                                TYPE_BORROW_IN -> {
                                    tView.fromId = capitalId
                                    title = "借入"
                                }
                                TYPE_BORROW_OUT -> {
                                    tView.toId = capitalId
                                    title = "还款"
                                }
                                TYPE_LEND_OUT -> {
                                    childAttr = 2
                                    tView.toId = capitalId
                                    title = "借出"
                                }
                                TYPE_LEND_IN -> {
                                    childAttr = 2
                                    tView.fromId = capitalId
                                    title = "收款"
                                }
                                else -> {
                                    tView.toId = capitalId
                                }
                            }
                            // When editing, the stored transfer ends replace the defaults picked
                            // from the type.
                            if (!isNew) {
                                tView.fromId = bill.transferFrom
                                tView.toId = bill.transferTo
                            }
                            // The first child bill supplies the fee state. For transfer types 0, 2
                            // or 4 the child amount is added back for display: a bill of 100 with
                            // a child of 5 shows 105; any other transfer type shows 100.
                            var amount = bill.amount
                            if (bill.childList?.isNotEmpty() == true) {
                                childAttr = bill.childList[0].attribute
                                childAmount = bill.childList[0].amount
                                val transferType = DuckCalcHelper.getTransferType(
                                    bill.transferFrom,
                                    bill.transferTo,
                                    childAttr
                                )
                                if (transferType == 0 || transferType == 2 || transferType == 4) {
                                    amount += childAmount
                                }
                                tView.childAttr = childAttr
                            }
                            findViewById<BillKeyBoard>(R.id.keyboard).content = amount.string()
                            tView.setAmount(amount.string())
                            tView.initByType(type)
                            tView.setTag(R.id.tag_bill_edit_title, title)
                            arrayOf(tView)
                        }
                        // Editing an income or expense bill: an income bill opens on page 1. The
                        // bill's own account goes to its page, the other page gets the book's
                        // default account when Duck2Utils returns one, and the stored category is
                        // preselected.
                        TYPE_UPDATE_IE -> {
                            if (bill.attribute == 2) {
                                findViewById<ViewPager>(R.id.view_pager).mCurItem = 1
                            }
                            when (bill.attribute) {
                                1 -> {
                                    eView.capitalId = bill.capitalAccountId
                                    Duck2Utils.getIncomeAccountId(bill.accountBookId)?.let {
                                        iView.capitalId = it
                                    }
                                    eView.reloadSelectedCategory(bill.categoryId)
                                }
                                2 -> {
                                    iView.capitalId = bill.capitalAccountId
                                    Duck2Utils.getExpenseAccountId(bill.accountBookId)?.let {
                                        eView.capitalId = it
                                    }
                                    iView.reloadSelectedCategory(bill.categoryId)
                                }
                            }
                            TLog.e("logcat", "TYPE_UPDATE_IE-categoryId:${bill.categoryId}")
                            // The condition is true for a null or empty child list, so only bills
                            // with children are limited to the expense page.
                            if (bill.childList?.isEmpty() != false) {
                                arrayOf(eView, iView)
                            } else {
                                arrayOf(eView)
                            }
                        }
                        // A refund edit shows only the expense page with the bill's account and
                        // category; reloadCapital still shows the account row for it although only
                        // one page exists.
                        TYPE_UPDATE_REFUND -> {
                            eView.capitalId = bill.capitalAccountId
                            Duck2Utils.getIncomeAccountId(bill.accountBookId)?.let {
                                iView.capitalId = it
                            }
                            eView.reloadSelectedCategory(bill.categoryId)
                            arrayOf(eView)
                        }
                        else -> {
                            arrayOf()
                        }
                    }

                    TLog.e("logcat", "adapter views-size:" + views.size)
                    // The adapter receives the pages in array order, so tab order and index checks
                    // follow the when above.
                    adapter = VPAdapter(*views)
                    findViewById<ViewPager>(R.id.view_pager).adapter = adapter
                }
                // For a new bill the book comes from the widget id, else from the launch capital's
                // book list (the current book if listed, otherwise the first listed), else from
                // the bill's own book id, else the current book.
                val book = if (isNew) {
                    when {
                        fromWidget -> {
                            dataManager.bookMap[bill.accountBookId]
                        }
                        capitalId.isNotEmpty() -> {
                            dataManager.book?.let {
                                val bookList =
                                    dataManager.capitalMap[capitalId]?.getBookList()
                                if (bookList?.contains(it) == true) {
                                    it
                                } else bookList?.get(0)
                            }
                        }
                        else -> {
                            if (bill.accountBookId.orEmpty().isNotEmpty()) {
                                dataManager.bookMap[bill.accountBookId]
                            } else {
                                dataManager.book
                            }
                        }
                    }.apply {
                        // Only when no capital id came in, each category page gets the chosen
                        // book's default expense or income account, overriding the empty ids set
                        // above.
                        if (capitalId.isEmpty() && this != null) {
                            Duck2Utils.getExpenseAccountId(this.localId)?.let {
                                eView.capitalId = it
                            }
                            Duck2Utils.getIncomeAccountId(this.localId)?.let {
                                iView.capitalId = it
                            }
                        }
                    }
                } else {
                    // An edited bill always stays in its stored book here; a null result leaves
                    // book and labels untouched.
                    dataManager.bookMap[bill.accountBookId]
                }

                book?.let {
                    // The book iView had before this load is remembered; if the resolved book
                    // differs, category selections are cleared and both pages reprocess their data
                    // for the new book.
                    val cache = iView.book?.localId
                    this@BillEditActivity3.book = it
                    bill.accountBookId = it.localId
                    findViewById<TextView>(R.id.tv_account_book).text = it.name
                    iView.book = it
                    eView.book = it
                    tView.book = it
                    if (cache != null && cache != it.localId) {
                        iView.adapter.selectItem = null
                        eView.adapter.selectItem = null
                        iView.processRawData()
                        eView.processRawData()
                    }
                }
                // A bill with a reverse amount above zero cannot move to another book: the book
                // label and icon are greyed and the book row is disabled until resetBill
                // re-enables it.
                if (bill.reverseAmount > 0) {
                    findViewById<TextView>(R.id.tv_account_book).setTextColor(SkinManager.textLevel8())
                    findViewById<ImageView>(R.id.iv_account_book).drawable.tint(SkinManager.textLevel8())
                    findViewById<View>(R.id.view_book).isEnabled = false
                }
                findViewById<TextView>(R.id.tv_date).text =
                    bill.createDate.local().formatTime(TimeUtils.getMonthDayFormat())

                // On a reset the type branch is skipped, so childAmount stays 0 and any fee from
                // the previous bill is cleared.
                reloadChildBill(childAmount)
                reloadCapital()
                reloadRemark()
                // Runs last because it suspends; the other reloads have already drawn before the
                // image count is computed.
                reloadImageLimit()
            }
        } catch (e: Exception) {
            TLog.e("logcat", e.stackTraceToString())
        }
    }

    /**
     * Three cases. A single page (except a refund edit) or page 2 hides the account row and shows
     * the fee row except for borrow-in and lend-out. With capital accounts off both rows are
     * hidden. Otherwise the account row shows the current category page's account and the fee row
     * is hidden.
     */
    fun reloadCapital() {
        if ((adapter.count == 1 && type != TYPE_UPDATE_REFUND) || findViewById<ViewPager>(R.id.view_pager).currentItem == 2) {
            findViewById<Group>(R.id.group_capital).invisible(true)
            findViewById<Group>(R.id.group_fee).invisible(type == TYPE_BORROW_IN || type == TYPE_LEND_OUT)
        } else if (!isOpenCapital()) {
            findViewById<Group>(R.id.group_fee).invisible(true)
            findViewById<Group>(R.id.group_capital).invisible(true)
        } else {
            findViewById<Group>(R.id.group_capital).invisible(false)
            findViewById<Group>(R.id.group_fee).invisible(true)
            val cId = if (findViewById<ViewPager>(R.id.view_pager).currentItem == 0) {
                eView.capitalId
            } else iView.capitalId
            val capital = dataManager.capitalMap[cId]
            TLog.e("logcat", "reloadCapital==== capitalId:$cId name:${capital?.name}")
            // An empty or unknown account id shows the no-account icon on a white background with
            // the not-counted label.
            if (capital == null) {
                findViewById<ImageView>(R.id.iv_capital_icon).run {
                    setImageResource(R.mipmap.ic_capital_none)
                    background.tint(SkinManager.white())
                }
                findViewById<TextView>(R.id.tv_capital_name).text = "不计入账户"
            } else {
                findViewById<ImageView>(R.id.iv_capital_icon).setCapital(capital)
                findViewById<TextView>(R.id.tv_capital_name).text = capital.name
            }
        }
        // Layout is requested on the icon and both groups after their visibility or image changes
        // so the card redraws them.
        findViewById<ImageView>(R.id.iv_capital_icon).requestLayout()
        findViewById<Group>(R.id.group_fee).requestLayout()
        findViewById<Group>(R.id.group_capital).requestLayout()
    }

    /**
     * Shows the current page's tag names and the remark in the label view; the view is gone when
     * both are empty, and the hint shows only when the label view is not visible.
     */
    fun reloadRemark() {
        val tagLabels = getCurrentTagList().map {
            it.name
        }
        findViewById<LabelCanvasView>(R.id.label_view).resetLabels(
            tagLabels, bill.remarks, ""
        )
        findViewById<LabelCanvasView>(R.id.label_view).gone(tagLabels.isEmpty() && bill.remarks.isNullOrEmpty())
        // Reads the visibility set on the line above, so the two statements must stay in this
        // order.
        findViewById<TextView>(R.id.tv_hint).gone(findViewById<LabelCanvasView>(R.id.label_view).visibility == View.VISIBLE)
        // Transfer-like pages have no tags
        findViewById<TextView>(R.id.tv_hint).text =
            if (findViewById<ViewPager>(R.id.view_pager).currentItem != 2
                && type != TYPE_NEW_TRANSFER && type != TYPE_NEW_REPAY && type != TYPE_BORROW_IN
                && type != TYPE_BORROW_OUT && type != TYPE_LEND_OUT && type != TYPE_LEND_IN
                && type != TYPE_UPDATE_TRANSFER
            ) {
                "添加图文标签备注…"
            } else {
                "添加图文备注…"
            }

        // The count badge appears only for two or more images; with one image the icon alone
        // changes to the image variant.
        findViewById<TextView>(R.id.tv_img_count).invisible(selectImageList.size <= 1)
        if (selectImageList.isEmpty()) {
            findViewById<ImageView>(R.id.iv_remark).run {
                setImageResource(R.mipmap.ic_remark)
                drawable.tint(SkinManager.textLevel4())
            }
        } else {
            findViewById<ImageView>(R.id.iv_remark).run {
                setImageResource(R.mipmap.ic_remark_img)
                drawable.tint(SkinManager.colorThemeLight())
            }
            findViewById<TextView>(R.id.tv_img_count).text = selectImageList.size.toString()
        }
    }

    /**
     * Stores the fee amount on the bill and the transfer page and picks the label: for 0 or less
     * the amount text is empty and a prompt shows. Borrow-out with childAttr 1 shows the interest
     * label, lend-in the discount label, other types the handling-fee label; childAttr 2 gives the
     * opposite.
     */
    fun reloadChildBill(amount: Double = 0.0) {
        bill.childAmount = amount
        this@BillEditActivity3.tView.childBillAmount = amount
        findViewById<TextView>(R.id.tv_fee_amount).text =
            if (amount > 0) amount.string() else ""
        findViewById<TextView>(R.id.tv_fee_anchor).text = when (type) {
            TYPE_BORROW_OUT -> {
                if (amount > 0) if (childAttr == 1) "利息：" else "优惠："
                else "添加利息/优惠"
            }
            TYPE_LEND_IN -> {
                if (amount > 0) if (childAttr == 1) "优惠：" else "利息：" else "添加利息/优惠"
            }
            else -> {
                if (amount > 0) if (childAttr == 1) "手续费：" else "优惠：" else "手续费/优惠"
            }
        }
    }

    /**
     * Counts this month's bills that carry images and sets imageLimit, working inside withDefault.
     */
    suspend fun reloadImageLimit() {
        withDefault {
            val limitTime1 =
                DuckDateHelper.getMonthLimit(curTime(), 1)
            val startDate = limitTime1[0].utc()
            val endDate = limitTime1[1].utc()

            val imageLimitCount = UserHelper.getInstance().getUser().mediaLimitCount

            // Dates are compared as strings, so the bounds from utc() and the stored createDate
            // values must share one sortable format for this filter to select the month.
            val images = dataManager.bills.filter { bill ->
                bill.images.orEmpty()
                    .isNotEmpty() && (bill.createDate >= startDate) && (bill.createDate <= endDate)
            }
            // Example with mediaLimitCount 30: under 10 image bills this month gives 3. From 10 to
            // 29, the limit minus the summed image counts (split("{") pieces less one), floored at
            // 0. At 30 or more, 0. The division truncates, so 31 also gives a threshold of 10.
            imageLimit = if (images.size < imageLimitCount) {
                if (images.size < (imageLimitCount / 3)) {
                    3
                }
                else {
                    (imageLimitCount - images.sumOf { it.images.split("{").size - 1 }).coerceAtLeast(
                        0
                    )
                }
            } else 0

        }
    }

    /**
     * Wires the outside tap, the keyboard callbacks, the account, book, date, remark and fee rows,
     * and the page-change listener.
     */
    override fun initListener() {
        // A tap on the root outside the card closes the screen without saving.
        findViewById<ConstraintLayout>(R.id.root).setOnClickListener {
            finish()
        }
        findViewById<BillKeyBoard>(R.id.keyboard).apply {
            // Every keyboard edit is pushed to all three pages so switching pages keeps the typed
            // amount.
            contentListener = {
                TLog.e("logcat", "amount:$it")
                iView.setAmount(it)
                eView.setAmount(it)
                tView.setAmount(it)
            }
            // Before each save the bill's category, account and transfer ends are cleared and
            // refilled from the current page only, so values from other pages never leak in. The
            // amount is the absolute keyboard value: "-12.5" saves 12.5. On the transfer page the
            // tag list is empty, so tagIds becomes "".
            interruptListener = {
                bill.transferFrom = ""
                bill.transferTo = ""
                bill.categoryId = ""
                bill.capitalAccountId = ""
                bill.amount =
                    abs(findViewById<BillKeyBoard>(R.id.keyboard).content.toDouble())
                bill.attribute = getCurrentAttr()
                bill.tagIds = getCurrentTagList().joinToString(",") { it.localId!! }
                when (bill.attribute) {
                    1 -> {
                        bill.categoryId = eView.getSelectedCategoryId()
                        bill.capitalAccountId = eView.capitalId
                    }
                    2 -> {
                        bill.categoryId = iView.getSelectedCategoryId()
                        bill.capitalAccountId = iView.capitalId
                    }
                    3 -> {
                        bill.transferFrom = tView.fromId
                        bill.transferTo = tView.toId
                    }
                }
                book.let {
                    // Returns true for a frozen book (after opening the VIP intro with 3) and for
                    // an over-count; otherwise runs checkIn with childAttr, toasts its message
                    // when the first value is false, and returns true unless that value is exactly
                    // true.
                    when {
                        it.isFreeze -> {
                            VIPIntroSingleActivity.start(this@BillEditActivity3, 3)
                            true
                        }
                        BillDBHelper.isOverCount(this@BillEditActivity3, book.localId) -> {
                            true
                        }
                        else -> {
                            val checkIn = bill.checkIn(childAttr)
                            if (checkIn.first == false) {
                                toast {
                                    checkIn.second.toString()
                                }
                            }
                            checkIn.first != true
                        }
                    }
                }
            }
            // Plays sound type 4 and saves, then resets the form for another entry.
            againListener = {
                SoundPoolUtils.getInstance(this@BillEditActivity3)
                    .playVideoByType(4)
                saveBill(true)
            }
            // Plays sound type 5 and saves, then closes the screen.
            completeListener = {
                SoundPoolUtils.getInstance(this@BillEditActivity3)
                    .playVideoByType(5)
                saveBill(false)
            }
        }

        findViewById<View>(R.id.view_capital_account).setOnClickListener {
            // A null choice gives an empty id, which reloadCapital shows as not counted; page 0
            // updates the expense account and any other page the income account.
            CapitalDialog.showCapitalListDialog(this@BillEditActivity3, book, true, true) { capital ->
                val id = capital?.localId.orEmpty()
                if (findViewById<ViewPager>(R.id.view_pager).currentItem == 0) {
                    eView.capitalId = id
                } else {
                    iView.capitalId = id
                }
                reloadCapital()
            }
        }

        findViewById<View>(R.id.view_book).setOnClickListener {
            // For borrow and lend types the dialog receives the linked account (source for the in
            // types, destination for the out types) and the linked-book title.
            val selectCapital = if (type == TYPE_BORROW_IN || type == TYPE_LEND_IN) {
                dataManager.capitalMap[tView.fromId]
            } else if (type == TYPE_BORROW_OUT || type == TYPE_LEND_OUT) {
                dataManager.capitalMap[tView.toId]
            } else null
            Book2Dialog.showBookListDialog(
                this@BillEditActivity3,
                book.localId,
                selectCapital,
                if (type == TYPE_BORROW_IN || type == TYPE_BORROW_OUT || type == TYPE_LEND_IN || type == TYPE_LEND_OUT) "选择关联账本" else "选择账本"
            ) {
                // The picked book replaces the current one through changeBook, which also clears
                // tags and resets the page accounts.
                changeBook(it)
            }
        }

        findViewById<View>(R.id.view_time).setOnClickListener {
            UMUtils.onEvent("create_date")
            // The dialog starts from the bill's date and gets the start day and precise time; the
            // chosen date is written to the bill and shown as month and day.
            Time2Dialog.showDateTimeDialog(
                this@BillEditActivity3,
                bill.createDate,
                dataManager.startDay,
                PCUtils.getPreciseTime()
            ) { date ->
                bill.createDate = date
                findViewById<TextView>(R.id.tv_date).text =
                    date.local().formatTime(TimeUtils.getMonthDayFormat())
            }
        }

        // Clicks within 800 ms of the last are ignored, so the remark dialog cannot open twice.
        findViewById<View>(R.id.view_remark).setOnFastClickListener(800L) {
            TLog.e("logcat", "--> " + getCurrentTagList().joinToString { it.name })

            val currentAttr = getCurrentAttr()
            // The transfer page uses the dialog without tags; the category pages also pass the
            // book, attribute, a new list with the current tags and the selected category id, or
            // "" when none.
            if (currentAttr == 3) {
                Bill2Dialog.showRemarkDialog(
                    this@BillEditActivity3,
                    bill.remarks,
                    selectImageList,
                    true,
                    ISConfig,
                    imageLimit,
                    {
                        reloadRemark()
                    },
                    RemarkAndImagesListener2(this@BillEditActivity3)
                )
            } else {
                Bill2Dialog.showRemarkDialog2(
                    this@BillEditActivity3,
                    bill.remarks,
                    selectImageList,
                    true,
                    ISConfig,
                    imageLimit,
                    book,
                    currentAttr,
                    getCurrentTagList().toMutableList(),
                    (if (currentAttr == 1) eView else iView).getSelectedCategoryId()
                        .orEmpty(),
                    TagRefreshListenerSetter2(this@BillEditActivity3),
                    {
                        reloadRemark()
                    },
                    RemarkImagesTagsListener(this@BillEditActivity3)
                )
            }
        }
        findViewById<ViewPager>(R.id.view_pager)
            .addOnPageChangeListener(object : androidx.viewpager.widget.ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {

                }

                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int,
                ) {

                }

                // Both the account row and the remark hint depend on the current page, so each
                // page change reloads them.
                override fun onPageSelected(position: Int) {
                    reloadCapital()
                    reloadRemark()
                }

            })

        findViewById<View>(R.id.view_fee).setOnClickListener {
            // Types 3 through 6 are the four borrow/lend types, so the constants must stay
            // contiguous. For lend types the dialog receives childAttr swapped (1↔2), and its
            // answer is swapped back.
            if (type in TYPE_BORROW_IN..TYPE_LEND_IN) {
                // The hint and title name interest and discount for the borrow pair and interest
                // and discount for the lend pair.
                val (hint, title) = when (type) {
                    TYPE_BORROW_IN, TYPE_BORROW_OUT -> "利息支出" to "还款优惠"
                    TYPE_LEND_OUT, TYPE_LEND_IN -> "利息收入" to "收款优惠"
                    else -> "手续费" to "优惠"
                }
                // Example for lend-in with childAttr 2: the dialog receives 1; if it returns 1,
                // childAttr becomes 2 again and the labels keep their meaning.
                val lendAmountType =
                    if (type == TYPE_LEND_IN || type == TYPE_LEND_OUT) {
                        if (childAttr == 1) 2 else 1
                    } else childAttr
                AmountDialog.showFeeAmountEditDialog(
                    this@BillEditActivity3,
                    lendAmountType,
                    hint,
                    title
                ) { attr, amount ->
                    childAttr = if (type == TYPE_LEND_IN || type == TYPE_LEND_OUT) (if (attr == 1) 2 else 1) else attr
                    tView.childAttr = childAttr
                    reloadChildBill(amount)
                }
            } else {
                // Other types pass childAttr unchanged and store the returned attribute and amount
                // as they are.
                AmountDialog.showFeeAmountEditDialog(this@BillEditActivity3, childAttr) { attr, amount ->
                    childAttr = attr
                    tView.childAttr = attr
                    reloadChildBill(amount)
                }
            }
        }
    }

    /**
     * Returns the live tag list of the current category page, so changes made to it reach that
     * page; the transfer page gets a new empty list each call.
     */
    fun getCurrentTagList(): List<BillTag> {
        return when (getCurrentAttr()) {
            1 -> {
                eView.tagList
            }
            2 -> {
                iView.tagList
            }
            else -> ArrayList()
        }
    }

    /**
     * Maps the current page's title tag to an attribute: the expense title gives 1, the income
     * title 2, and any other title, including repay or borrow titles, gives 3.
     */
    fun getCurrentAttr(): Int {
        return when (adapter.getPageTitle(findViewById<ViewPager>(R.id.view_pager).currentItem)) {
            "支出" -> 1
            "收入" -> 2
            else -> 3
        }
    }

    /**
     * Switches the screen to another book: page accounts move to that book's defaults when they
     * exist, tags and tagIds are cleared, and the shared data manager switches after a 210 ms
     * delay.
     */
    fun changeBook(it: Book) {
        book = it
        Duck2Utils.getExpenseAccountId(book.localId)?.let {
            eView.capitalId = it
        }
        Duck2Utils.getIncomeAccountId(book.localId)?.let {
            iView.capitalId = it
        }
        findViewById<TextView>(R.id.tv_account_book).text = it.name
        bill.accountBookId = it.localId
        bill.tagIds = ""
        eView.tagList.clear()
        iView.tagList.clear()
        reloadRemark()
        runDelayed(210) {
            dataManager.changeBook(it)
        }
    }


    /**
     * Images are processed first so bill.images is set before SaveBillAction2 runs in the
     * background. An IllegalStateException's message is shown as a toast, such as the compression
     * error from processImages; other exceptions are only logged.
     */
    fun saveBill(isAgain: Boolean) {
        launch {
            try {
                processImages()
                withDefault {
                    SaveBillAction2(this@BillEditActivity3)()
                    TLog.e("logcat", "save-bill:${bill}")
                }
                TLog.e("logcat", "save-bill:${bill}")
                // A save-and-again clears the form for the next bill; a final save closes the
                // screen, first asking BillDetailActivity to finish if this screen had been reset
                // before.
                if (isAgain) {
                    toast {
                        ""
                    }
                    resetBill()
                } else {
                    if (isReset) {
                        Event(Event.TYPE_FINISH_ACTIVITY, data = BillDetailActivity::class.java).post()
                    }
                    finish()
                }
            } catch (e: IllegalStateException) {
                e.message?.let {
                    toast {
                        it
                    }
                }
            } catch (e: Exception) {
                TLog.e("logcat", e.stackTraceToString())
            }
        }
    }

    /**
     * Starts a fresh bill after a save-and-again, keeping only the account, date and book of the
     * last one; it gets a new id, the image list is replaced, and the book row is enabled again.
     */
    fun resetBill() {
        findViewById<TextView>(R.id.tv_account_book).setTextColor(SkinManager.textLevel4())
        findViewById<ImageView>(R.id.iv_account_book).drawable.tint(SkinManager.textLevel4())
        findViewById<View>(R.id.view_book).isEnabled = true
        isReset = true
        isNew = true
        iView.reset()
        eView.reset()
        selectImageList = ArrayList()
        val capitalAccountId = bill.capitalAccountId
        val createDate = bill.createDate
        val accountBookId = bill.accountBookId
        bill = Bill().apply {
            localId = Common.uuid()
            this.createDate = createDate
            this.capitalAccountId = capitalAccountId
            this.accountBookId = accountBookId
        }
        // isReset is already true here, so loadData keeps the pages and adapter and only refreshes
        // values.
        loadData()
    }

    /**
     * Turns selectImageList into the bill's image JSON. New paths are copied into the image folder
     * as img_ plus a uuid plus the original extension, so "IMG_1.jpg" becomes img_<uuid>.jpg and a
     * name without a dot gets no extension; empty files are skipped.
     */
    suspend fun processImages() {
        if (VIPHelper.isVIP()) {
            UMUtils.onEvent("create_bill_picture", selectImageList.size.toString())
        }
        if (selectImageList.isNotEmpty()) {
            withDefault {
                val images = JsonArray()
                selectImageList.forEach {
                    if (it.contains("/")) {
                        val file = File(it.getRealPath(this@BillEditActivity3))
                        if (file.length() > 0) {
                            val dest =
                                Constants.PATH_IMAGE + "img_${Common.uuid()}${file.name.substring(file.name.lastIndexOf(".").takeIf { it >= 0 } ?: file.name.length)}"
                            val dstFile = File(dest)
                            FileUtils.copyFile(file, dstFile)
                            // Luban skips compressing files of 10 KB or less and GIFs, writes into
                            // the same folder and keeps the copied file's name; an empty result
                            // throws, which saveBill shows as a toast.
                            val list = Luban.with(this@BillEditActivity3).load(dstFile).ignoreBy(10)
                                .setTargetDir(Constants.PATH_IMAGE)
                                .filter { path1 ->
                                    !TextUtils.isEmpty(path1) && !(path1.lowercase(Locale.ROOT)
                                        .endsWith(".gif"))
                                }
                                .setRenameListener {
                                    dstFile.name
                                }.get()
                            if (list.isNullOrEmpty()) {
                                throw IllegalStateException("图片压缩出错")
                            }
                            // Each compressed image is inserted as an enclosure for this bill's
                            // id, read back by that id, and added as JSON.
                            images.add(EnclosureDBHelper.getJsonObject(EnclosureDBHelper.queryById(
                                EnclosureDBHelper.insert(bill.localId, list[0].name)
                            )))

                        }
                    } else {
                        // A bare file name reuses the matching stored enclosure; a name with no
                        // match adds nothing.
                        enclosureList?.filterNotNull()
                            ?.filter { enclosure -> enclosure.fileName == it }?.forEach {
                                images.add(EnclosureDBHelper.getJsonObject(it))
                            }
                    }
                }


                // The JSON replaces bill.images only when every selected entry produced one: with
                // three selected and one empty file skipped, 2 ≠ 3 and the previous value stays.
                if (images.size() == selectImageList.size) {
                    bill.images = Gson().toJson(images as JsonElement?)
                }
            }
        } else {
            // With nothing selected the bill's images are cleared to an empty string.
            bill.images = ""
        }
    }

    override fun onBack() {
        UMUtils.onEvent("create_return")
    }

    /**
     * Only an OK result for request code 100 with data is handled; the "result" list of paths goes
     * to imageSelectListener when both exist.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK && requestCode == 100 && data != null) {
            val images = data.getStringArrayListExtra("result")
            TLog.e("logcat", "path:${images?.joinToString()}")
            images?.let {
                imageSelectListener?.invoke(it)
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // The keyboard text is stored under "amount" before the base class saves its state.
        outState.putString("amount", findViewById<BillKeyBoard>(R.id.keyboard).content)
        TLog.e("logcat", "onSaveInstanceState---amount:${findViewById<BillKeyBoard>(R.id.keyboard).content}")
        super.onSaveInstanceState(outState)
    }

    override fun onDestroy() {
        super.onDestroy()
        // One second after the screen is destroyed, decides whether to show the rating prompt and
        // updates the stored counters.
        runDelayed(1000) {
            try {
                // 初始化首次安装评价条件
                val lastUpdateTime = packageManager.getPackageInfo("com.drasatro.duck", 1).lastUpdateTime
                val updateTime = MMKVUtil.get("last_update_time", lastUpdateTime)
                var installEventCount = MMKVUtil.get("first_install_event_insert_count", 0)
                val lastGoodAppraiseTime =
                    MMKVUtil.get("last_good_appraise_time", "")
                // A stored good-rating time less than 15 days old stops everything here, including
                // the counter update; times are compared as strings in the storage format.
                if (!TextUtils.isEmpty(lastGoodAppraiseTime)) {
                    val calendar = TimeUtils.getCalendar(lastGoodAppraiseTime)
                    calendar.add(Calendar.DAY_OF_MONTH, 15)
                    val date = TimeUtils.date2String(
                        calendar.time,
                        TimeUtils.getStorageFormat()
                    )
                    val currentTime: String = TimeUtils.getCurrentTime()
                    if (currentTime < date) {
                        return@runDelayed
                    }
                }
                // The stored update time defaults to the current one, so on the first run they
                // match. While they match, the prompt shows on the 1st and 8th counted event;
                // after the app updates it shows on the next event with false.
                ++installEventCount
                if (lastUpdateTime == updateTime) {
                    if (installEventCount == 1 || installEventCount == 8) {
                        Push2Dialog.showGoodAppraiseDialog(installEventCount == 1)
                    }
                } else {
                    Push2Dialog.showGoodAppraiseDialog(false)
                }
                MMKVUtil.put("last_update_time", lastUpdateTime)
                MMKVUtil.put("first_install_event_insert_count", installEventCount)
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Gives every tab the skin's level-1 text colour in bold at 16sp; the tab text view is looked
     * up by the platform text1 id.
     */
    override fun onLoadSkin() {
        findViewById<TabLayout>(R.id.tab_layout).setTabTextColors(SkinManager.textLevel1(), SkinManager.textLevel1())
        for (i in 0 until findViewById<TabLayout>(R.id.tab_layout).tabCount) {
            findViewById<TabLayout>(R.id.tab_layout).getTabAt(i)?.let {
                val view = it.tabView.findViewById<TextView>(android.R.id.text1)
                view.setTextColor(SkinManager.textLevel1())
                view.typeface = Typeface.DEFAULT_BOLD
                view.textSize = 16f
                view.invalidate()
            }
        }
    }

    /**
     * Pager adapter over a fixed set of views created elsewhere; each view is added to the
     * container as is, so a view cannot sit in two containers at once.
     */
    class VPAdapter(vararg val views: View) : PagerAdapter() {
        override fun getCount() = views.size

        override fun isViewFromObject(view: View, any: Any) = view == any

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            container.addView(views[position])
            return views[position]
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            container.removeView(obj as View)
        }

        /**
         * Each view must have its title tag set as a String before titles are requested; loadData
         * sets it before creating the adapter.
         */
        override fun getPageTitle(position: Int): CharSequence {
            return views[position].getTag(R.id.tag_bill_edit_title) as String
        }
    }

    companion object {
        /**
         * Launch types; the fee dialog relies on 3 through 6 being the borrow and lend group.
         */
        const val TYPE_NEW_NORMAL = 1
        const val TYPE_NEW_REPAY = 2
        const val TYPE_BORROW_IN = 3
        const val TYPE_BORROW_OUT = 4
        const val TYPE_LEND_OUT = 5
        const val TYPE_LEND_IN = 6
        const val TYPE_UPDATE_IE = 7
        const val TYPE_UPDATE_TRANSFER = 8
        const val TYPE_UPDATE_REFUND = 9
        const val TYPE_NEW_TRANSFER = 10
        const val TYPE_NEW_EXPENSE = 11

        @JvmStatic
        fun start(
            context: Context,
            billId: String? = null,
            capitalId: String? = null,
            fromTotal: Boolean  = false,
            type: Int = TYPE_NEW_NORMAL,
            initAmount: Double = 0.0,
            initCreateDate: String? = null,
            initRemark: String? = null,
        ) {
            val intent = Intent(context, BillEditActivity3::class.java)
            intent.putExtra("bill_id", billId)
            intent.putExtra("from_total", fromTotal)
            intent.putExtra("capital_id", capitalId)
            intent.putExtra("type", type)
            intent.putExtra("init_amount", initAmount)
            intent.putExtra("init_create_date", initCreateDate)
            intent.putExtra("init_remark", initRemark)
            context.startActivity(intent)
        }

        /**
         * No extras, so initData builds a new normal bill in the current book.
         */
        fun getWidgetIntent(context: Context): Intent {
            return Intent(context, BillEditActivity3::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
        }

        /**
         * The book_id extra marks the widget path in initData; MULTIPLE_TASK with NEW_TASK lets
         * the screen start from a non-activity context in its own task.
         */
        fun getClickPendingIntent(context: Context, bookId: String): Intent {
            val intent = Intent(context, BillEditActivity3::class.java)
            intent.putExtra("book_id", bookId)
            intent.flags = Intent.FLAG_ACTIVITY_MULTIPLE_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            return intent
        }


        /**
         * Same as the overload above, and the date becomes the new bill's creation date in
         * initData.
         */
        fun getClickPendingIntent(context: Context, bookId: String, date: String): Intent {
            val intent = Intent(context, BillEditActivity3::class.java)
            intent.putExtra("book_id", bookId)
            intent.putExtra("init_create_date", date)
            intent.flags = Intent.FLAG_ACTIVITY_MULTIPLE_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            return intent
        }
    }

}
