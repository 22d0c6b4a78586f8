/*
 * Runs the screen that creates or edits a single bill, with expense, income and transfer pages in
 * a pager and one shared number keyboard. initData fills the working `bill` either as a clone of a
 * stored bill or as a new bill built from intent extras. loadData then runs in a coroutine: it
 * picks which pages exist from `type`, sets accounts and book, and refreshes the account, fee,
 * remark and image-limit rows. Before validation, the keyboard listeners copy the current page's
 * category, account or transfer ends into `bill`. saveBill then stores the images and runs
 * SaveBillAction off the main thread. EventBus events for book, category, capital and tag changes
 * keep the pages in step, and the current page is identified by its title tag.
 */
package com.drasatro.duck.feature.bill.edit

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.graphics.Typeface
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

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
import com.drasatro.duck.helper.TagHelper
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
import com.drasatro.duck.util.dpToPx
import com.drasatro.duck.util.formatTime
import com.drasatro.duck.util.gone
import com.drasatro.duck.util.invisible
import com.drasatro.duck.util.local
import com.drasatro.duck.util.runDelayed
import com.drasatro.duck.util.string
import com.drasatro.duck.util.tint
import com.drasatro.duck.util.toast
import com.drasatro.duck.util.utc
import com.drasatro.duck.util.ext.checkIn
import com.drasatro.duck.util.ext.getBookList
import com.drasatro.duck.util.ext.getImageList
import com.drasatro.duck.util.ext.getRealPath
import com.drasatro.duck.util.ext.hasFlags
import com.drasatro.duck.util.ext.isDebt
import com.drasatro.duck.util.ext.isOpenCapital
import com.drasatro.duck.util.ext.MMKVUtil
import com.drasatro.duck.util.ext.post
import com.drasatro.duck.util.ext.setCapital
import com.drasatro.duck.util.ext.setOnFastClickListener
import com.drasatro.duck.util.ext.withDefault
import com.drasatro.duck.widget.viewpager.PagerAdapter
import com.drasatro.duck.widget.viewpager.ViewPager
import com.google.gson.Gson
import com.google.gson.JsonArray

import java.io.File
import java.util.Calendar

import kotlin.math.abs

import kotlinx.android.synthetic.main.activity_bill_edit.*
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import top.zibin.luban.Luban

/**
 * Shared state for the pages: `bill` is the object every listener writes into, and `book` is the
 * book it is filed under. eView, iView and tView read and write account ids on this activity.
 */
class BillEditActivity2 :
    BaseActivity2() {

    /**
     * An absent extra becomes an empty string, so later checks test isEmpty rather than null.
     */
    val capitalId by lazy {
        intent.getStringExtra("capital_id") ?: ""
    }//账户ID

    /**
     * Both can stay unset in some paths, so code that may run early checks
     * this::book.isInitialized before using book.
     */
    lateinit var book: Book
    lateinit var bill: Bill

    /**
     * iView is built with 2 and eView with 1. These are the numbers that bill.attribute uses for
     * income and expense in the keyboard check and in initData.
     */
    val iView by lazy { BillEditIEView(2, this) }
    val eView by lazy { BillEditIEView(1, this) }
    val tView by lazy { BillEditTransferView(this) }


    /**
     * Assigned only in loadData when isReset is false; resetBill keeps the existing adapter.
     */
    lateinit var adapter: VPAdapter
    /**
     * One of the TYPE_* constants. It decides which pages loadData builds and which fee and hint
     * labels are shown.
     */
    var type = TYPE_NEW_NORMAL

    /**
     * False only when an existing bill id was passed in. resetBill sets it back to true for the
     * next entry.
     */
    var isNew = true
    /**
     * Guards saveBill against a second tap while a save coroutine is running.
     */
    var isSaving = false
    /**
     * Set by resetBill. loadData then skips rebuilding the pager, and a later plain save also
     * closes BillDetailActivity.
     */
    var isReset = false
    /**
     * Set when the launch intent carries a book_id. The first book-dispatch event is then ignored
     * and the flag is cleared.
     */
    var fromWidget = false
    var fromCalendar = false
    var dataManager: StaticDataManager = StaticDataManager.getInstance()
    /**
     * Holds two kinds of entries. New picks are paths containing "/", and already stored images
     * are bare file names; processImages tells them apart by that character.
     */
    var selectImageList = mutableListOf<String>()
    var enclosureList: List<Enclosure>? = null
    /**
     * Worked out by reloadImageLimit and passed to the remark dialogs as the number of images that
     * may still be added.
     */
    var imageLimit = 0
    /**
     * Attribute of the fee or discount child bill. 1 is the default, and for lend types the fee
     * dialog shows it inverted.
     */
    var childAttr = 1
    lateinit var ISConfig: ISListConfig
    private lateinit var views: Array<View>

    /**
     * 图片选择回调
     */
    var imageSelectListener: ((path: List<String>) -> Unit)? = null

    /**
     * 标签刷新成功后的回调
     */
    var tagRefreshListener :(()->Unit)? = null

    /**
     * The layout that supplies the synthetic views used throughout, such as view_pager, keyboard
     * and label_view.
     */
    override fun getLayoutId() = R.layout.activity_bill_edit

    /**
     * Returning true is what delivers onEvent below.
     */
    override fun isRegisterEventBus() = true

    companion object {
        const val TYPE_NEW_NORMAL = 1

        /**
         * 还款
         */
        const val TYPE_NEW_REPAY = 2
        /**
         * TYPE_BORROW_IN to TYPE_LEND_IN must stay the contiguous values 3..6, because the fee
         * click handler tests `type in TYPE_BORROW_IN..TYPE_LEND_IN`.
         */
        const val TYPE_BORROW_IN = 3
        const val TYPE_BORROW_OUT = 4
        const val TYPE_LEND_OUT = 5
        const val TYPE_LEND_IN = 6

        /**
         * Values 7 to 9 are for editing existing bills and come with a bill_id. Values 10 and 11
         * open a new bill on a preset page.
         */
        const val TYPE_UPDATE_IE = 7
        const val TYPE_UPDATE_TRANSFER = 8
        const val TYPE_UPDATE_REFUND = 9
        const val TYPE_NEW_TRANSFER = 10
        const val TYPE_NEW_EXPENSE = 11

        /**
         * @param context
         * @param billId 需要编辑账单id
         * @param capitalId 账户ID
         * @param fromTotal
         * @param type
         */
        @JvmStatic
        fun start(
            context: Context, billId: String? = null, capitalId: String? = null, fromTotal: Boolean = false,
            type: Int = TYPE_NEW_NORMAL, initAmount: Double = 0.00, initCreateDate: String? = null,
            initRemark: String? = null
        ) {
            // A null billId makes initData build a new bill from the init_* extras. A non-null one
            // loads that stored bill.
            val intent = Intent(context, BillEditActivity2::class.java)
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
         * Only book_id is passed. Because it is non-empty, initData sets fromWidget and files the
         * new bill under this book.
         */
        fun getWidgetIntent(context: Context, bookId: String): Intent {
            val intent = Intent(context, BillEditActivity2::class.java)
            intent.putExtra("book_id", bookId)
            // NEW_TASK is needed when the caller is not an activity. MULTIPLE_TASK is combined
            // with it as shown.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_MULTIPLE_TASK
            return intent
        }

        fun getClickPendingIntent(context: Context, bookId: String): Intent {
            val intent = Intent(context, BillEditActivity2::class.java)
            intent.putExtra("book_id", bookId)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_MULTIPLE_TASK
            return intent
        }

        /**
         * widgetId is only read and logged in onNewIntent; nothing else in this class uses it.
         */
        fun getClickPendingIntent(
            context: Context,
            bookId: String,
            widgetId: Int
        ): Intent {
            val intent = Intent(context, BillEditActivity2::class.java)
            intent.putExtra("book_id", bookId)
            intent.putExtra("widgetId", widgetId)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_MULTIPLE_TASK
            return intent
        }

        /**
         * The date goes into init_create_date. initData uses it as the new bill's createDate and
         * sets fromCalendar; onNewIntent applies it to the current bill.
         */
        fun getClickPendingIntent(
            context: Context,
            bookId: String,
            date: String
        ): Intent {
            val intent = Intent(context, BillEditActivity2::class.java)
            intent.putExtra("book_id", bookId)
            intent.putExtra("init_create_date", date)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_MULTIPLE_TASK
            return intent
        }
    }

    /**
     * Delivered on the main thread because every branch touches views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: Event) {
        // `when` takes only the first flag branch that matches. An event that carries both the
        // book flag and the category flag runs only the book branch, which also reprocesses
        // categories.
        when (event.type) {
            Event.TYPE_DISPATCH_MAIN_DATA -> {
                when {
                    event.flags.hasFlags(Event.FLAG_DISPATCH_BOOK) -> {
                        // With no current book left the screen cannot file a bill, so it closes.
                        if (dataManager.book == null) {
                            finish()
                            return
                        }
                        // A widget launch already chose its book in initData, so the first book
                        // dispatch after it is skipped. Later dispatches apply normally.
                        if (fromWidget){
                            fromWidget = false
                            return
                        }
                        // Category selections from the old book are cleared before the pages
                        // reload for the new one.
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
                    event.flags.hasFlags(Event.FLAG_DISPATCH_CAPITAL) -> {
                        val account = event.data as? CapitalAccount
                        //债务账户不切换
                        if (account != null && !account.isDebt()) {
                            when (view_pager.currentItem) {
                                0 -> {
                                    eView.capitalId = account.localId
                                    reloadCapital()
                                }
                                1 -> {
                                    iView.capitalId = account.localId
                                    reloadCapital()
                                }
                            }
                        }
                    }
                    event.flags.hasFlags(Event.FLAG_DISPATCH_TAG) -> {
                        tagRefreshListener?.invoke()
                    }
                }

            }

            // A budget refresh only reprocesses the category pages; transfer and account rows stay
            // as they are.
            Event.TYPE_REFRESH_BUDGET -> {
                iView.processRawData()
                eView.processRawData()
            }
        }
    }

    override fun initView() {
        tv_img_count.background =
            SkinManager.shape_border_1_base_solid_color(SkinManager.colorThemeLight())
        label_view.mLabelTextPaint.textSize = dpToPx(12f).toFloat()
        label_view.mRemarkTextPaint.textSize = dpToPx(12f).toFloat()
        label_view.mRemarkTextPaint.color = color(R.color.black_666666)

        // A limit of 2 keeps all three pages (expense, income, transfer) attached, so their state
        // survives page swipes.
        view_pager.offscreenPageLimit = 2
        keyboard.bindViewPager(view_pager)
        tab_layout.setupWithViewPager(view_pager)

        // The image picker loads its thumbnails through Glide.
        ISNav.getInstance().init { context, path, imageView ->
            Glide.with(context).load(path).into(imageView)
        }
        // The picker allows up to 3 images per pick and does not keep earlier selections between
        // openings.
        ISConfig = ISListConfig.Builder()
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
    }

    /**
     * Reads intent extras and sets up bill and book before loadData runs. The other init_* values
     * are read only for a new bill.
     */
    override fun initData() {
        val id = intent.getStringExtra("bill_id")
        //从日历跳转时才会有
        val initCreateDate: String?
        //记一笔金额
        val initAmount: Double
        val initRemark: String?
        val accountBookId: String?
        type = intent.getIntExtra("type", TYPE_NEW_NORMAL)
        // Editing path: the bill, its images and its tags all come from the cached
        // dataManager.bills list.
        if (id != null) {
            isNew = false

            val storedBill = dataManager.bills.find {
                id == it.localId
            }
            if (storedBill != null) {
                // The working copy is a clone, so the screen edits it and not the list entry.
                bill = storedBill.clone()
                enclosureList = bill.getImageList()
                enclosureList?.filterNotNull()?.forEach {
                    // Stored images are kept as their file names. processImages later matches
                    // these names against enclosureList.
                    selectImageList.add(it.fileName)
                }
                // Tags go to the page matching the bill's attribute: 1 goes to the expense view, 2
                // to the income view.
                when (bill.attribute) {
                    1 -> {
                        eView.tagList = TagHelper.getTagListByBillTagIds(bill.tagIds).toMutableList()
                    }
                    2 -> {
                        iView.tagList = TagHelper.getTagListByBillTagIds(bill.tagIds).toMutableList()
                    }
                }
            }
        } else {
            initAmount = intent.getDoubleExtra("init_amount", 0.00)
            initCreateDate = intent.getStringExtra("init_create_date")
            // A date from the calendar wins; otherwise the new bill is stamped with the current
            // UTC time.
            val createDate = if (initCreateDate != null) {
                fromCalendar = true
                initCreateDate
            } else {
                curUTCTime()
            }
            initRemark = intent.getStringExtra("init_remark") ?: ""
            accountBookId = intent.getStringExtra("book_id") ?: ""
            isNew = true
            bill = Bill()
            bill.localId = Common.uuid()
            bill.createDate = createDate
            bill.remarks = initRemark
            bill.amount = initAmount
            // An empty book_id means a normal launch that uses the current book. A non-empty one
            // comes from a widget intent.
            if (accountBookId.isEmpty()) {
                dataManager.book?.let {
                    bill.accountBookId = it.localId
                }
            } else {
                fromWidget = true
                bill.accountBookId = accountBookId
            }
        }
        // The book is chosen in this order: the bill's own book, then the current book, then any
        // book in the map. If bookMap is empty and no current book exists, book stays unset.
        if (!this::book.isInitialized) {
            val billBook = dataManager.bookMap[bill.accountBookId]
            val book = billBook ?: dataManager.book ?: dataManager.bookMap.values.firstOrNull()
            book?.let {
                this.book = it
                bill.accountBookId = it.localId
                tv_account_book.text = this.book.name
            }
        }
    }

    /**
     * Handles a widget or calendar intent that arrives while this screen is already open.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        TLog.e("logcat", "BillEditActivity  onNewIntent:$intent")
        intent ?: return
        val accountBookId = intent.getStringExtra("book_id")
        val widgetId = intent.getIntExtra("widgetId", 0)
        TLog.e("logcat", "记账鸭点击的widgetId:$widgetId")
        if (accountBookId.isNullOrEmpty().not()) {
            dataManager.bookMap[accountBookId]?.let { book ->
                if (this::book.isInitialized) {
                    // changeBook runs only for a different book. It clears tags and resets
                    // accounts, so it is skipped when the same book comes in again.
                    if (book != this.book) {
                        changeBook(book)
                    }
                } else {
                    this.book = book
                    tv_account_book.text = this.book.name
                }
            }
        }
        val initCreateDate = intent.getStringExtra("init_create_date") ?: ""
        TLog.e("logcat", "initCreateDate:$initCreateDate")
        // An empty or missing date leaves bill.createDate unchanged.
        if (initCreateDate.isNotEmpty()) {
            bill.createDate = initCreateDate
            tv_date.text = initCreateDate.local().formatTime(TimeUtils.getMonthDayFormat())
        }

    }

    /**
     * Runs once after initData, and again from resetBill with isReset set. It builds the pager
     * pages, picks the book, and refreshes every row.
     */
    override fun loadData() {
        try {
            launch {
                TLog.e("logcat", "BillEditActivity  loadData")
                eView.setTag(R.id.tag_bill_edit_title, "支出")
                iView.setTag(R.id.tag_bill_edit_title, "收入")
                // The same starting amount is pushed into all three pages and the keyboard.
                // Transfer types replace it below with a total that includes the child fee.
                val amount = bill.amount.string()
                iView.setAmount(amount)
                eView.setAmount(amount)
                tView.setAmount(amount)
                keyboard.content = amount
                var childAmount = 0.00
                // After a reset the pager and adapter are kept as they are; only book, date and
                // rows are refreshed.
                if (!isReset) {
                    views = when (type) {
                        TYPE_NEW_NORMAL, TYPE_NEW_TRANSFER, TYPE_NEW_EXPENSE -> {
                            iView.capitalId = capitalId
                            eView.capitalId = capitalId
                            // Choosing the start page: a new transfer opens page 2 when accounts
                            // are enabled. Otherwise a stored default_attr of 1 opens the income
                            // page, and TYPE_NEW_EXPENSE always stays on page 0.
                            if (type != TYPE_NEW_EXPENSE) {
                                if (type == TYPE_NEW_TRANSFER && isOpenCapital()) {
                                    view_pager.mCurItem = 2
                                } else {
                                    val defaultAttr: Int = MMKVUtil.get("default_attr", 0)
                                    if (defaultAttr == 1) {
                                        view_pager.mCurItem = 1
                                    }
                                }
                            }
                            //需要判断是否开启账户，从而决定是否需要转账功能,如果未开启只需要支出和收入即可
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
                        // Editing an income or expense bill. The page of the bill's attribute gets
                        // the bill's account, and the other page gets the book's default account
                        // for its side.
                        TYPE_UPDATE_IE -> {
                            if (bill.attribute == 2) {
                                view_pager.mCurItem = 1
                            }
                            when (bill.attribute) {
                                1 -> {
                                    eView.capitalId = bill.getCapitalAccountId()
                                    Duck2Utils.getIncomeAccountId(bill.accountBookId)
                                        ?.let {
                                            iView.capitalId = it
                                        }
                                    eView.reloadSelectedCategory(bill.categoryId)
                                }
                                2 -> {
                                    iView.capitalId = bill.getCapitalAccountId()
                                    Duck2Utils.getExpenseAccountId(bill.accountBookId)
                                        ?.let {
                                            eView.capitalId = it
                                        }
                                    iView.reloadSelectedCategory(bill.categoryId)
                                }
                            }
                            TLog.e("logcat","TYPE_UPDATE_IE-categoryId:${bill.categoryId}")
                            // A bill with child bills shows only the expense page.
                            if (bill.childList.isNullOrEmpty()) {
                                arrayOf(eView, iView)
                            } else {
                                arrayOf(eView)
                            }
                        }
                        // Repay, borrow, lend and transfer edits show only the transfer page. The
                        // title and which end is preset to capitalId depend on the type.
                        TYPE_NEW_REPAY, TYPE_BORROW_IN, TYPE_BORROW_OUT, TYPE_LEND_OUT, TYPE_LEND_IN,
                        TYPE_UPDATE_TRANSFER -> {
                            var title = "转账"
                            tView.fromId = null
                            tView.toId = null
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
                                    // For lend types childAttr starts at 2, so reloadChildBill
                                    // shows the labels for that case.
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
                            // For an existing transfer, the stored ends replace the presets chosen
                            // above.
                            if (isNew.not()) {
                                tView.fromId = bill.transferFrom
                                tView.toId = bill.transferTo
                            }
                            // For transfer types 0, 2 and 4, the child amount is added back into
                            // the shown total. Example: amount 100, child amount 5, transfer type
                            // 2 makes the keyboard show 105. Other types show 100.
                            var totalAmount = bill.amount
                            if (bill.childList.isNullOrEmpty().not()) {
                                childAttr = bill.childList[0].attribute
                                childAmount = bill.childList[0].amount
                                val iTransferType =
                                    DuckCalcHelper.getTransferType(bill.transferFrom, bill.transferTo, childAttr)
                                if (iTransferType == 0 || iTransferType == 2 || iTransferType == 4) {
                                    totalAmount += childAmount
                                }
                                tView.childAttr = childAttr
                            }
                            keyboard.content = totalAmount.string()
                            tView.setAmount(totalAmount.string())
                            tView.initByType(type)
                            tView.setTag(R.id.tag_bill_edit_title, title)
                            arrayOf(tView)
                        }
                        TYPE_UPDATE_REFUND -> {
                            eView.capitalId = bill.capitalAccountId
                            Duck2Utils.getIncomeAccountId(bill.accountBookId)
                                ?.let {
                                    iView.capitalId = it
                                }
                            eView.reloadSelectedCategory(bill.categoryId)
                            arrayOf(eView)
                        }
                        else -> {
                            // An unknown type gives no pages.
                            arrayOf()
                        }
                    }
                    TLog.e("logcat", "adapter views-size:${views.size}")
                    adapter = VPAdapter(*views)
                    view_pager.adapter = adapter
                }

                // A new bill picks its book in this order: the widget's book first; then, when a
                // capital account was given, the current book if that account lists it, else the
                // account's first book; then the bill's book or the current book. An edited bill
                // keeps its own book.
                val chosenBook: Book? = if (isNew) {
                    val selected: Book? = if (fromWidget) {
                        dataManager.bookMap[bill.accountBookId]
                    } else {
                        if (capitalId.isNotEmpty()) {
                            dataManager.book?.let { book2 ->
                                dataManager.capitalMap[capitalId]?.let {
                                    val list = it.getBookList()
                                    if (list.contains(book2)) {
                                        book2
                                    } else {
                                        list[0]
                                    }
                                }
                            }
                        } else {
                            if (bill.accountBookId.isNullOrEmpty()) {
                                dataManager.book
                            } else {
                                dataManager.bookMap[bill.accountBookId]
                            }
                        }
                    }
                    // Only when no account was passed in do the pages take the chosen book's
                    // default expense and income accounts.
                    if (capitalId.isEmpty()) {
                        //不优先使用默认账户，优先使用账本默认账户
                        selected?.let { book2 ->
                            Duck2Utils.getExpenseAccountId(book2.localId)?.let { eId ->
                                eView.capitalId = eId
                            }
                            Duck2Utils.getIncomeAccountId(book2.localId)?.let { iId ->
                                iView.capitalId = iId
                            }
                        }
                    }
                    selected
                } else {
                    dataManager.bookMap[bill.accountBookId]
                }

                chosenBook?.let { newBook ->
                    val oId = iView.book?.localId
                    book = newBook
                    bill.accountBookId = book.localId
                    tv_account_book.text = newBook.name
                    iView.book = newBook
                    eView.book = newBook
                    tView.book = newBook
                    if (oId != null && oId != newBook.localId) {
                        iView.adapter.selectItem = null
                        eView.adapter.selectItem = null
                        iView.processRawData()
                        eView.processRawData()
                    }
                }
                // A bill with a positive reverseAmount cannot change book, so the book row is
                // greyed and disabled.
                if (bill.reverseAmount > 0) {
                    tv_account_book.setTextColor(SkinManager.textLevel8())
                    iv_account_book.drawable.tint(SkinManager.textLevel8())
                    view_book.isEnabled = false
                }
                val date = bill.createDate.local()
                tv_date.text = date.formatTime(TimeUtils.getMonthDayFormat())

                // childAmount is non-zero only when the transfer branch above read an existing
                // child bill.
                reloadChildBill(childAmount)
                reloadCapital()
                reloadRemark()
                reloadImageLimit()
            }
        } catch (e: Exception) {
            TLog.e("logcat", e.stackTraceToString())
        }
    }

    /**
     * Shows either the account row or the fee row, based on the page count, current page and type.
     */
    fun reloadCapital() {
        // `&&` binds tighter than `||`: the first branch runs for any single-page layout except
        // refund, or whenever the transfer page is showing. In that branch the fee row is hidden
        // only for borrow-in and lend-out.
        if (adapter.count == 1 && type != TYPE_UPDATE_REFUND || (view_pager.currentItem == 2)) {
            group_capital.invisible(true)
            group_fee.invisible(type == TYPE_BORROW_IN || type == TYPE_LEND_OUT)
        } else if (!isOpenCapital()) {
            group_fee.invisible(true)
            group_capital.invisible(true)
        } else {
            group_capital.invisible(false)
            group_fee.invisible(true)
            // Page 0 reads the expense view's account; any other page reads the income view's
            // account.
            val id: String? = if (view_pager.currentItem == 0) {
                eView.capitalId
            } else {
                iView.capitalId
            }
            val account = dataManager.capitalMap[id]
            TLog.e("logcat", "reloadCapital==== capitalId:${id} name:${account?.name}")
            // An id that is unknown or empty shows the "not counted in any account" icon and
            // label.
            if (account == null) {
                iv_capital_icon.setImageResource(R.mipmap.ic_capital_none)
                iv_capital_icon.background.tint(SkinManager.white())
                tv_capital_name.text = "不计入账户"
            } else {
                iv_capital_icon.setCapital(account)
                tv_capital_name.text = account.name
            }
        }
        iv_capital_icon.requestLayout()
        group_fee.requestLayout()
        group_capital.requestLayout()
    }

    /**
     * Rebuilds the remark row from the current page's tags, the remark text and the image count.
     */
    fun reloadRemark() {
        val labelList = getCurrentTagList().map {
            it.name
        }
        label_view.resetLabels(labelList, bill.remarks, "")
        // The label view is hidden only when there are no tags and no remark; the hint then takes
        // its place.
        label_view.gone(labelList.isEmpty() && bill.remarks.isNullOrEmpty())
        tv_hint.gone(label_view.visibility == View.VISIBLE)
        // On the transfer page and for transfer-like types the hint omits tags, since
        // getCurrentTagList gives no tags there.
        tv_hint.text = if (view_pager.currentItem == 2 || type == TYPE_NEW_TRANSFER || type == TYPE_NEW_REPAY || type == TYPE_BORROW_IN
            || type == TYPE_BORROW_OUT || type == TYPE_LEND_OUT || type == TYPE_LEND_IN || type == TYPE_UPDATE_TRANSFER
        ) "添加图文备注…" else "添加图文标签备注…"
        // The count badge appears only for two or more images. One image shows only the picture
        // icon.
        tv_img_count.invisible(selectImageList.size <= 1)
        if (selectImageList.size == 0) {
            iv_remark.setImageResource(R.mipmap.ic_remark)
            iv_remark.drawable.tint(SkinManager.textLevel4())
        } else {
            iv_remark.setImageResource(R.mipmap.ic_remark_img)
            iv_remark.drawable.tint(SkinManager.colorThemeLight())
            tv_img_count.text = selectImageList.size.toString()
        }

    }

    /**
     * Stores the fee or discount amount on both bill and tView, then sets the fee text and its
     * label.
     */
    fun reloadChildBill(childAmount: Double = 0.00) {
        bill.childAmount = childAmount
        tView.childBillAmount = childAmount
        tv_fee_amount.text = if (childAmount > 0) {
            childAmount.string()
        } else {
            ""
        }
        // The label depends on type and childAttr. For TYPE_BORROW_OUT, childAttr 1 gives the
        // interest label and other values the discount label. TYPE_LEND_IN is the reverse, and
        // every other type uses 1 for the handling-fee label. A zero amount shows the add prompt.
        tv_fee_anchor.text = when (type) {
            TYPE_BORROW_OUT -> if (childAmount > 0) {
                if (childAttr != 1) "优惠：" else "利息："
            } else "添加利息/优惠"
            TYPE_LEND_IN -> if (childAmount > 0) {
                if (childAttr == 1) "优惠：" else "利息："
            } else "添加利息/优惠"
            else -> {
                if (childAmount > 0) {
                    if (childAttr == 1) {
                        "手续费："
                    } else {
                        "优惠："
                    }
                } else {
                    "手续费/优惠"
                }
            }
        }
    }

    /**
     * Sets how many images the remark dialog may still add this month. At or above the limit of
     * image bills it is 0. Below a third of the limit (integer division) it is 3. Otherwise it is
     * the limit minus the summed image counts (split pieces less one). Example: limit 30 with 9
     * image bills gives 3. With 12 bills whose images total 25, it gives 5.
     */
    suspend fun reloadImageLimit() {
        // Runs on the default dispatcher because it scans every cached bill.
        withDefault {
            // The current month's bounds are turned into UTC strings. Bills are then filtered by
            // comparing their createDate strings with these bounds.
            val date = DuckDateHelper.getMonthLimit(curTime(), 1)
            val startDate = date[0].utc()
            val endDate = date[1].utc()
            val limit = UserHelper.getInstance().getUser().mediaLimitCount
            //本月带图片的账单
            val json = dataManager.bills.filter {
                val images = it.images
                images.isNullOrEmpty().not() && it.createDate >= startDate && it.createDate <= endDate
            }
            imageLimit = if (json.size >= limit) {
                0
            } else if (json.size < (limit / 3)) {
                3
            } else {
                var count = 0
                // Each bill's image count is taken as the number of '{' characters in its images
                // string, which is the split size minus one.
                json.map { it.images.split("{").size - 1 }.forEach {
                    count += it
                }
                (limit - count).coerceAtLeast(0)
            }
        }
    }

    /**
     * Wires keyboard, account, book, date, remark, page and fee controls. Each control writes into
     * bill or a page view, then refreshes the affected row.
     */
    override fun initListener() {
        //键盘监听
        keyboard.contentListener = {
            TLog.e("logcat", "amount:$it")
            iView.setAmount(it)
            eView.setAmount(it)
            tView.setAmount(it)
        }

        //键盘确认前的校验[true-中断]
        keyboard.interruptListener = setInterruptListener@{
            // Every routing field is cleared first, so values left from another page cannot leak
            // into the saved bill. Only the fields of the current attribute are set again below.
            bill.transferFrom = ""
            bill.transferTo = ""
            bill.categoryId = ""
            bill.capitalAccountId = ""
            // The saved amount is always positive whatever the keyboard holds; for example "-12.5"
            // becomes 12.5.
            bill.amount = abs(keyboard.content.toDouble())
            bill.attribute = getCurrentAttr()
            // Tags without a localId are stored by their ramTagId instead.
            bill.tagIds = getCurrentTagList().joinToString(",") {
                if (it.localId.isBlank()) {
                    it.ramTagId
                } else {
                    it.localId
                }
            }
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
            // Saving is blocked by default. It goes ahead only when book is set, not frozen, not
            // over the bill count, and checkIn accepts the bill. A frozen book opens the VIP
            // screen instead.
            var interrupt = true
            if (this::book.isInitialized) {
                if (book.isFreeze) {
                    VIPIntroSingleActivity.start(this, 3)
                } else if (!BillDBHelper.isOverCount(this, book.localId)) {
                    // checkIn returns whether the bill may be saved, and a message that is shown
                    // when it may not.
                    val pair = checkIn(bill, childAttr)
                    val canInput = pair.first
                    if (!canInput) {
                        toast { pair.second }
                    }
                    interrupt = !canInput
                }
            }
            return@setInterruptListener interrupt
        }
        //键盘里面再记一笔按钮监听
        keyboard.againListener = {
            SoundPoolUtils.getInstance(this).playVideoByType(4)
            saveBill(true)
        }
        //键盘里面完成按钮监听
        keyboard.completeListener = {
            SoundPoolUtils.getInstance(this).playVideoByType(5)
            saveBill(false)
        }
        // The chosen account goes to the view of the current page. A null choice stores an empty
        // id, which reloadCapital shows as not counted.
        view_capital_account.setOnClickListener {
            CapitalDialog.showCapitalListDialog(
                this,
                book,
                true,
                true
            ) { account ->
                val id = account?.localId ?: ""
                if (view_pager.currentItem == 0) {
                    eView.capitalId = id
                } else {
                    iView.capitalId = id
                }
                reloadCapital()
            }
        }
        // For borrow and lend types the dialog receives the related capital account, taken from
        // tView's from or to end, and a different title.
        view_book.setOnClickListener {
            val capitalAccount = when (type) {
                TYPE_BORROW_IN, TYPE_LEND_IN -> dataManager.capitalMap[tView.fromId]
                TYPE_BORROW_OUT, TYPE_LEND_OUT -> dataManager.capitalMap[tView.toId]
                else -> null
            }
            val title = if (type == TYPE_BORROW_IN || type == TYPE_BORROW_OUT
                || type == TYPE_LEND_OUT || type == TYPE_LEND_IN
            ) "选择关联账本" else "选择账本"
            Book2Dialog.showBookListDialog(
                this,
                book.localId,
                capitalAccount,
                title
            ) { selectedBook ->
                changeBook(selectedBook)
            }
        }
        // The picked date is stored on bill straight away and shown in month-day form.
        view_time.setOnClickListener {
            UMUtils.onEvent("create_date")
            val date = bill.createDate
            Time2Dialog.showDateTimeDialog(
                this,
                date,
                dataManager.startDay,
                PCUtils.getPreciseTime()
            ) { selectedDate ->
                bill.createDate = selectedDate
                tv_date.text = selectedDate.local().formatTime(TimeUtils.getMonthDayFormat())
            }
        }
        // A fast-click guard of 800 ms keeps the remark dialog from opening twice.
        view_remark.setOnFastClickListener(800L) {
            TLog.e("logcat", "--> " + getCurrentTagList().joinToString { "${it.name}," })
            val currentAttr = getCurrentAttr()
            // On transfer-like pages the dialog has no tags or category. It calls
            // RemarkAndImagesListener to return remark and images.
            if (currentAttr == 3) {
                Bill2Dialog.showRemarkDialog(
                    this,
                    bill.remarks,
                    selectImageList,
                    true,
                    ISConfig,
                    imageLimit,
                    {
                        reloadRemark()
                    },
                    RemarkAndImagesListener(this)
                )
            } else {
                // On income and expense pages the dialog also edits tags. It receives the book,
                // attribute and selected category, and returns remark, images and tags as a
                // triple.
                Bill2Dialog.showRemarkDialog2(
                    this,
                    bill.remarks,
                    selectImageList,
                    true,
                    ISConfig,
                    imageLimit,
                    book,
                    currentAttr,
                    getCurrentTagList().toMutableList(),
                    if (currentAttr == 1) eView.getSelectedCategoryId()
                        ?: "" else iView.getSelectedCategoryId() ?: "",
                    TagRefreshListenerSetter(this),
                    {
                        reloadRemark()
                    },
                    { remark ->
                        bill.remarks = remark.first
                        selectImageList = remark.second.toMutableList()
                        // Returned tags go back to the page that opened the dialog, decided by the
                        // attribute read when it opened.
                        if (currentAttr == 1) {
                            eView.tagList = remark.third.toMutableList()
                        } else {
                            iView.tagList = remark.third.toMutableList()
                        }
                        reloadRemark()
                    }
                )
            }
        }
        view_pager.addOnPageChangeListener(object : androidx.viewpager.widget.ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            // The account row and the hint text depend on the current page, so both refresh on
            // each page change.
            override fun onPageSelected(position: Int) {
                reloadCapital()
                reloadRemark()
            }
        })
        view_fee.setOnClickListener {
            // Borrow and lend types get their own labels. For lend types the attribute shown is
            // the inverse of childAttr.
            if (type in TYPE_BORROW_IN..TYPE_LEND_IN) {
                val (negative, positive) = when (type) {
                    TYPE_BORROW_IN, TYPE_BORROW_OUT -> "利息支出" to "还款优惠"
                    TYPE_LEND_OUT, TYPE_LEND_IN -> "利息收入" to "收款优惠"
                    else -> {
                        "手续费" to "优惠"
                    }
                }

                AmountDialog.showFeeAmountEditDialog(
                    this,
                    if (type == TYPE_LEND_IN || type == TYPE_LEND_OUT) {
                        if (childAttr == 1) 2 else 1
                    } else {
                        childAttr
                    },
                    negative,
                    positive
                ) { attr, amount ->
                    //借出/收款时属性是反向展示的
                    childAttr = if (type == TYPE_LEND_IN || type == TYPE_LEND_OUT) {
                        // Example: on TYPE_LEND_OUT, choosing attr 1 in the dialog stores
                        // childAttr 2.
                        if (attr == 1) 2 else 1
                    } else {
                        attr
                    }
                    tView.childAttr = childAttr
                    reloadChildBill(amount)
                }
            } else {
                AmountDialog.showFeeAmountEditDialog(
                    this,
                    childAttr
                ) { attr, amount ->
                    childAttr = attr
                    tView.childAttr = childAttr
                    reloadChildBill(amount)
                }
            }
        }
    }

    /**
     * Only the expense and income pages have tags. Any other page gets a new empty list, so
     * changes to it are not kept.
     */
    fun getCurrentTagList(): MutableList<BillTag> = when (getCurrentAttr()) {
        1 -> eView.tagList
        2 -> iView.tagList
        else -> mutableListOf()
    }

    /**
     * Identifies the page by the title tag set in loadData: the expense title gives 1, the income
     * title gives 2, and every other title gives 3.
     */
    fun getCurrentAttr(): Int {
        val title = adapter.getPageTitle(view_pager.currentItem)
        return when {
            title == "支出" -> 1
            title == "收入" -> 2
            else -> 3
        }
    }

    /**
     * Switches the bill to another book. It resets both pages to that book's default accounts
     * where they exist and drops all tags. The global book change is delayed by 210 ms.
     */
    fun changeBook(it: Book) {
        book = it
        Duck2Utils.getExpenseAccountId(it.localId)?.let { eId ->
            eView.capitalId = eId
        }
        Duck2Utils.getIncomeAccountId(it.localId)?.let { iId ->
            iView.capitalId = iId
        }
        tv_account_book.text = it.name
        bill.accountBookId = it.localId
        bill.tagIds = ""
        eView.tagList.clear()
        iView.tagList.clear()
        reloadRemark()
        runDelayed(210L) {
            dataManager.changeBook(it)
        }
    }

    fun saveBill(isAgain: Boolean) {
        // isSaving blocks a second save while one is running. It is cleared only on an
        // exception or by resetBill; after a plain save the screen finishes with it
        // still set.
        if (isSaving) return
        isSaving = true
        launch {
            try {
                // Images are processed first so that bill.images is final before SaveBillAction
                // reads bill.
                processImages()
                withDefault {
                    SaveBillAction(this@BillEditActivity2)()
                }
                TLog.e("logcat", "save-bill:$bill")
                // "Save and record another" keeps the screen open and starts a new bill; otherwise
                // the screen closes.
                if (isAgain) {
                    toast { "保存成功" }
                    resetBill()
                } else {
                    // After at least one reset, a plain save also closes BillDetailActivity
                    // through a finish event.
                    if (isReset) {
                        post(
                            Event(
                                Event.TYPE_FINISH_ACTIVITY,
                                0,
                                0,
                                BillDetailActivity::class.java
                            )
                        )
                    }
                    finish()
                }
            } catch (e: IllegalStateException) {
                isSaving = false
                e.message?.let {
                    toast { it }
                }
            } catch (e: Exception) {
                isSaving = false
                TLog.e("logcat", e.stackTraceToString())
            }
        }
    }

    /**
     * Starts a new bill after a successful save. It keeps the account, date and book, gets a new
     * localId, clears images and page state, and re-runs loadData with isReset set.
     */
    fun resetBill() {
        tv_account_book.setTextColor(SkinManager.textLevel4())
        iv_account_book.drawable.tint(SkinManager.textLevel4())
        view_book.isEnabled = true
        isReset = true
        isNew = true
        iView.reset()
        eView.reset()
        selectImageList = mutableListOf()
        val capitalId: String? = bill.capitalAccountId
        val date = bill.createDate
        val bookId = bill.accountBookId
        bill = Bill()
        bill.localId = Common.uuid()
        bill.createDate = date
        bill.capitalAccountId = capitalId
        bill.accountBookId = bookId
        // The save guard is cleared here, so the next bill can be saved.
        isSaving = false
        loadData()
    }

    /**
     * 保存图片
     */
    suspend fun processImages() {
        // The usage event with the image count is sent only for VIP users.
        if (VIPHelper.isVIP()) {
            UMUtils.onEvent("create_bill_picture", "${selectImageList.size}")
        }
        TLog.e("logcat", "processImages-1  ${selectImageList.size}")
        if (selectImageList.isNotEmpty()) {
            TLog.e("logcat", "processImages-1.1  ")
            withDefault {
                val json = JsonArray()
                for (path in selectImageList) {
                    TLog.e("logcat", "processImages-1.2  $path  ${Build.VERSION.SDK_INT}")
                    // A "/" marks a newly picked image path. A bare name is an image already
                    // stored for this bill.
                    if (path.contains("/")) {
                        //新增图片
                        val realPath = path.getRealPath(this@BillEditActivity2)
                        val image = File(realPath)
                        // Zero-length files are skipped. They then never reach the JSON array,
                        // which makes the size check below fail.
                        if (image.length() > 0) {//空文件跳过
                            // The original extension is kept; a name without a dot gives a file
                            // with no extension.
                            val dotIndex = image.name.lastIndexOf(".")
                            val suffix = if (dotIndex >= 0) image.name.substring(dotIndex) else ""
                            val newImage =
                                File(Constants.PATH_IMAGE + "img_" + Common.uuid() + suffix)
                            TLog.e("logcat", "processImages-2  ${newImage.name}")
                            // The picked file is copied into the image directory under a new uuid
                            // name, then compressed from there.
                            FileUtils.copyFile(image, newImage)
                            //复制后压缩，gif不压缩
                            val fileList: List<File> = Luban.with(this@BillEditActivity2).load(
                                newImage
                            ).ignoreBy(10)
                                .setTargetDir(Constants.PATH_IMAGE).filter { path1: String? ->
                                    !(TextUtils.isEmpty(path1) || path1!!.lowercase().endsWith(
                                        ".gif"
                                    ))
                                }.setRenameListener { filePath: String -> newImage.name }.get()
                            TLog.e("logcat", "processImages-3  ${fileList.size}")
                            // An empty result means no file was produced, and saveBill shows the
                            // message from this exception.
                            if (fileList.isEmpty()) {
                                throw IllegalStateException("图片压缩出错")
                            }
                            // An enclosure row is inserted for this bill and read back. Its JSON
                            // form becomes one entry in bill.images.
                            val enclosure = EnclosureDBHelper.getJsonObject(
                                EnclosureDBHelper.queryById(EnclosureDBHelper.insert(bill.localId, fileList[0].name))
                            )
                            json.add(enclosure)
                        }
                    } else {
                        //已保存的图片
                        TLog.e("logcat", "processImages-4  ")
                        // A stored name is matched against the bill's enclosures, and its existing
                        // JSON entry is reused.
                        enclosureList?.filterNotNull()?.filter {
                            it.fileName == path
                        }?.forEach {
                            json.add(EnclosureDBHelper.getJsonObject(it))
                        }
                    }
                }
                // bill.images is replaced only when every selected image gave exactly one entry.
                // Example: 3 selected with one empty file gives 2 entries, and the previous images
                // value stays.
                if (json.size() == selectImageList.size) {
                    TLog.e("logcat", "processImages-5  ")
                    bill.images = Gson().toJson(json)
                }
            }
        } else {
            // Clearing the selection clears the stored images string.
            bill.images = ""
        }
    }

    override fun onBack() {
        UMUtils.onEvent("create_return")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 100 with an OK result is handled. Its "result" string list goes to
        // whatever imageSelectListener is set at that moment.
        if (resultCode == Activity.RESULT_OK && requestCode == 100 && data != null) {
            val path = data.getStringArrayListExtra("result")
            TLog.e("logcat", "path:${path?.joinToString { "$it;" }}")
            if (path != null) {
                imageSelectListener?.invoke(path)
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // The keyboard's current text is saved in the state bundle under "amount".
        outState.putString("amount", keyboard.content)
        TLog.e("logcat", "onSaveInstanceState---amount:${keyboard.content}")
        super.onSaveInstanceState(outState)
    }

    /**
     * Resolves a content Uri to the MediaStore DATA column of its first row. The cursor is closed
     * in every case, and a null Uri throws at the `!!`.
     */
    fun getRealPathFromUri(context: Context, contentUri: Uri?): String? {
        var cursor: Cursor? = null
        return try {
            val proj = arrayOf(MediaStore.Images.Media.DATA)
            val resolver = context.contentResolver
            cursor = resolver.query(contentUri!!, proj, null, null, null)
            val columnIndex = cursor!!.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
            cursor.moveToFirst()
            cursor.getString(columnIndex)
        } finally {
            cursor?.close()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // One second after the screen closes, it decides whether to show the rating dialog.
        runDelayed(1000L) {
            try {
                //比对安装更新时间
                val pi =
                    packageManager.getPackageInfo(
                        "com.drasatro.duck",
                        PackageManager.GET_ACTIVITIES
                    )
                val currentLastUpdateTime = pi.lastUpdateTime
                // The stored update time falls back to the current one. On the first run this
                // counts as the same install, so no update is detected.
                val lastUpdateTime = MMKVUtil.get("last_update_time", currentLastUpdateTime)
                val alreadyInsertEventCount =
                    MMKVUtil.get("first_install_event_insert_count", 0)
                val lastGoodAppraiseTime = MMKVUtil.get("last_good_appraise_time", "")

                // For 15 days after a stored good rating no dialog is shown. The times are
                // compared as strings in the storage format.
                if (TextUtils.isEmpty(lastGoodAppraiseTime).not()) {
                    //距上次好评不足15天则不触发
                    val realAppraiseTime = TimeUtils.getCalendar(lastGoodAppraiseTime).run {
                        add(Calendar.DAY_OF_MONTH, 15)
                        TimeUtils.date2String(time, TimeUtils.getStorageFormat())
                    }
                    val currentTime = TimeUtils.getCurrentTime()
                    if (currentTime < realAppraiseTime) {
                        return@runDelayed
                    }
                }
                // The counter counts closes of this screen. With no update it prompts on the 1st
                // close (passing true) and on the 8th (passing false). After an update it prompts
                // once with false, stores the new time, and keeps counting from the old value.
                val newAlreadyInsertEventCount = alreadyInsertEventCount + 1
                if (currentLastUpdateTime == lastUpdateTime) {
                    if (newAlreadyInsertEventCount == 1 || newAlreadyInsertEventCount == 8) {
                        Push2Dialog.showGoodAppraiseDialog(newAlreadyInsertEventCount == 1)
                    }
                } else {
                    Push2Dialog.showGoodAppraiseDialog(false)
                }
                MMKVUtil.put("last_update_time", currentLastUpdateTime)
                MMKVUtil.put("first_install_event_insert_count", newAlreadyInsertEventCount)
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }
        }
    }

    override fun onLoadSkin() {
        // The same color is used for selected and unselected tab text, so the tabs differ only by
        // the indicator.
        tab_layout.setTabTextColors(SkinManager.textLevel1(), SkinManager.textLevel1())
        for (i in 0 until tab_layout.tabCount) {
            val tab = tab_layout.getTabAt(i)
            if (tab != null) {
                val textView = tab.tabView.findViewById<TextView>(android.R.id.text1)
                textView.setTextColor(SkinManager.textLevel1())
                textView.typeface = Typeface.DEFAULT_BOLD
                textView.textSize = 16f
                textView.invalidate()
            }
        }
    }

    /**
     * A pager adapter over a fixed array of views. The views are added and removed but never
     * recreated, so page state is kept.
     */
    class VPAdapter(vararg val views: View) : PagerAdapter() {
        override fun getCount() = views.size

        /**
         * Pages are matched by identity, because instantiateItem returns the view itself as the
         * key.
         */
        override fun isViewFromObject(view: View, any: Any) = view == any

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            container.addView(views[position])
            return views[position]
        }

        override fun destroyItem(container: ViewGroup, position: Int, any: Any) {
            container.removeView(any as View)
        }

        /**
         * The title comes from the view's tag. A view without a String tag would throw here, and
         * getCurrentAttr relies on these titles.
         */
        override fun getPageTitle(position: Int): CharSequence =
            views[position].getTag(R.id.tag_bill_edit_title) as String
    }
}
