/*
 * Runs the create and edit screen for a recurring bill, with a three-page pager of expense, income
 * and transfer editors that share one keypad. initData takes the passed-in CycleBill or builds a
 * new one. loadData copies that bill's amount, accounts, category and fee into the pages and
 * header rows, and the keypad listeners copy the current page's values back into the bill before
 * saveBill sends it through HttpCycleBill. The dialog callbacks and listeners all read and write
 * the shared bill, book and childAttr fields, so initData must run before loadData and before any
 * listener fires. After "save and again", resetBill swaps in a fresh bill and reruns loadData on
 * the pager that is already built.
 */
package com.drasatro.duck.feature.cycle

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup

import com.bumptech.glide.Glide
import com.drasatro.duck.R
import com.drasatro.duck.base.BaseActivity2
import com.drasatro.duck.common.Common
import com.drasatro.duck.common.Constants
import com.drasatro.duck.common.UserHelper
import com.drasatro.duck.data.model.Book
import com.drasatro.duck.data.model.Cycle
import com.drasatro.duck.data.model.CycleBill
import com.drasatro.duck.data.model.Enclosure
import com.drasatro.duck.event.Event
import com.drasatro.duck.feature.bill.edit.BillEditIEView
import com.drasatro.duck.feature.bill.edit.BillEditTransferView
import com.drasatro.duck.feature.dialog.dialogs.AmountDialog
import com.drasatro.duck.feature.dialog.dialogs.Bill2Dialog
import com.drasatro.duck.feature.dialog.dialogs.Book2Dialog
import com.drasatro.duck.feature.dialog.dialogs.CapitalDialog
import com.drasatro.duck.feature.dialog.dialogs.CycleBillDialog
import com.drasatro.duck.feature.skin.SkinManager
import com.drasatro.duck.helper.CycleCalcHelper
import com.drasatro.duck.helper.EnclosureDBHelper
import com.drasatro.duck.imgsel.ISNav
import com.drasatro.duck.imgsel.config.ISListConfig
import com.drasatro.duck.manager.HttpCycleBill
import com.drasatro.duck.manager.StaticDataManager
import com.drasatro.duck.util.DuckDateHelper
import com.drasatro.duck.util.FileUtils
import com.drasatro.duck.util.NetworkUtils
import com.drasatro.duck.util.TLog
import com.drasatro.duck.util.UMUtils
import com.drasatro.duck.util.color
import com.drasatro.duck.util.curTime
import com.drasatro.duck.util.dayCount
import com.drasatro.duck.util.gone
import com.drasatro.duck.util.invisible
import com.drasatro.duck.util.runDelayed
import com.drasatro.duck.util.string
import com.drasatro.duck.util.sub
import com.drasatro.duck.util.tint
import com.drasatro.duck.util.toast
import com.drasatro.duck.util.utc
import com.drasatro.duck.util.ext.MMKVUtil
import com.drasatro.duck.util.ext.checkIn
import com.drasatro.duck.util.ext.getRealPath
import com.drasatro.duck.util.ext.hasFlags
import com.drasatro.duck.util.ext.post
import com.drasatro.duck.util.ext.setCapital
import com.drasatro.duck.util.ext.setOnFastClickListener
import com.drasatro.duck.util.ext.toast
import com.drasatro.duck.util.ext.withDefault
import com.drasatro.duck.widget.BillKeyBoard
import com.drasatro.duck.widget.viewpager.PagerAdapter
import com.drasatro.duck.widget.viewpager.ViewPager
import com.google.gson.Gson
import com.google.gson.JsonArray

import java.io.File
import java.util.Locale

import kotlin.math.abs

import kotlinx.android.synthetic.main.activity_bill_edit.*
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import top.zibin.luban.Luban

/**
 * 周期性账单编辑界面
 */
class CycleBillEditActivity : BaseActivity2() {

    /**
     * Account id passed by the caller, empty when the extra is absent; for a new bill it
     * preselects the account on the expense and income pages and the transfer destination.
     */
    val capitalId by lazy { intent.getStringExtra("capital_id") ?: "" }

    /**
     * Built lazily, so the same page instances survive resetBill; iView serves the income page
     * (attribute 2) and eView the expense page (attribute 1).
     */
    internal val iView: BillEditIEView by lazy { BillEditIEView(2, this, true) }
    internal val eView: BillEditIEView by lazy { BillEditIEView(1, this, true) }
    internal val tView: BillEditTransferView by lazy { BillEditTransferView(this, true) }
    /**
     * Pages in fixed order expense, income, transfer, so a page index equals bill.attribute minus
     * 1.
     */
    private lateinit var views: Array<View>
    lateinit var adapter: VPAdapter

    lateinit var bill: CycleBill
    /**
     * Chooses add or update in saveBill, and which book source loadData uses.
     */
    var isNew = true
    /**
     * Once set by resetBill, loadData leaves the pager, adapter and page selections as they are.
     */
    var isReset = false
    /**
     * Passed to tView.initByType in loadData; this class never changes it from 0.
     */
    var type = 0
    lateinit var book: Book
    var dataManager = StaticDataManager.getInstance()
    /**
     * Images chosen in the remark dialog; processImages treats entries containing "/" as file
     * paths and all other entries as existing enclosure file names.
     */
    var selectImageList: MutableList<String> = mutableListOf()

    /**
     * 1 means service fee and 2 means discount; it decides whether tView.childBillAmount is saved
     * as serviceFee or serviceDiscount, and which label reloadChildBill shows.
     */
    var childAttr = 1//默认手续费

    companion object {
        @JvmStatic
        fun start(context: Context, bill: CycleBill? = null) {
            // Without a bill the screen opens in create mode; the bill travels as a Serializable
            // extra that initData reads back.
            val intent = Intent(context, CycleBillEditActivity::class.java)
            intent.putExtra("cycle_bill", bill)
            context.startActivity(intent)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: Event) {
        when (event.type) {
            Event.TYPE_DISPATCH_MAIN_DATA -> {
                // The book flag re-pushes the current book into all three pages and reloads their
                // categories and accounts.
                if (event.flags.hasFlags(Event.FLAG_DISPATCH_BOOK)) {
                    iView.book = book
                    eView.book = book
                    tView.book = book
                    iView.processRawData()
                    eView.processRawData()
                    tView.reloadCapital()
                    reloadCapital()
                }
            }
        }
    }

    override fun isRegisterEventBus(): Boolean {
        return true
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_bill_edit
    }

    override fun initView() {
        label_view.gone(true)
        // A limit of 2 keeps all three pages attached, so the keypad listeners can read any page,
        // not only the visible one.
        view_pager.offscreenPageLimit = 2
        keyboard.bindViewPager(view_pager)
        tab_layout.setupWithViewPager(view_pager)
        tab_layout.setTabTextColors(SkinManager.textLevel4(), SkinManager.textLevel1())
        iv_date.setImageResource(R.mipmap.ic_cycle_time2)
        tv_date.text = "添加重复周期"
        tv_hint.hint = "点击输入备注…"

        // Registers Glide as the image loader for the image selector opened from the remark
        // dialog.
        ISNav.getInstance().init { context, path, imageView ->
            Glide.with(context).load(path).into(imageView)
        }

        // Selector configuration handed to the remark dialog, allowing at most three images per
        // pick.
        ISConfig = ISListConfig.Builder()
            .multiSelect(true)// 是否多选
            .maxNum(3)// 配置选中最大数量
            .rememberSelected(false)// 单选模式下是否记住上次选中状态
            .btnBgColor(color(R.color.white))// 按钮背景颜色
            .btnTextColor(color(R.color.yellow_FFC200))// 按钮字体颜色
            .statusBarColor(color(R.color.white))// 状态栏颜色
            .titleColor(color(R.color.black_333333))// 标题字体颜色
            .title("所有图片")// 标题
            .backResId(R.mipmap.ic_back)// 标题栏返回键图片资源
            .titleBgColor(Color.WHITE)
            .build()
    }

    override fun initListener() {
        val keyboard = findViewById<BillKeyBoard>(R.id.keyboard)
        // Each keypad change is mirrored into all three pages, so switching tabs keeps the same
        // amount.
        keyboard.contentListener = { content: String ->
            TLog.e("logcat","amount:$content")
            iView.setAmount(content)
            eView.setAmount(content)
            tView.setAmount(content)
        }
        // Runs before a save and rebuilds attribute, amount, category, account and transfer ends
        // from the page shown. The keypad amount includes any fee, which saveBill subtracts later.
        // It returns true when checkIn fails or NetworkUtils.checkNetwork() is false, and false
        // only when the network check passes and checkIn passes.
        keyboard.interruptListener = {
            bill.transferFrom = ""
            bill.transferTo = ""
            bill.categoryId = ""
            bill.capitalAccountId = ""
            bill.amount = abs(keyboard.content.toDouble())
            bill.accountBookId = book.localId
            bill.attribute = when (adapter.getPageTitle(view_pager.currentItem)) {
                "支出" -> 1
                "收入" -> 2
                else -> 3
            }

            when (bill.attribute) {
                // Clearing all four ids first means only the fields of the chosen type are kept,
                // so an expense category never stays on a transfer after a tab switch.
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

            if (NetworkUtils.checkNetwork()) {
                // checkIn returns a pair whose first value is pass or fail, and whose second value
                // is the message toasted on failure.
                val checkResult = bill.checkIn(childAttr)

                if (!checkResult.first) toast { checkResult.second }

                !checkResult.first
            } else {
                true
            }
        }
        // "Again" saves and then resets for another entry; the complete listener below saves and
        // closes.
        keyboard.againListener = { _: String ->
            saveBill(true)
        }
        keyboard.completeListener = { _: String ->
            saveBill(false)
        }

        view_capital_account.setOnClickListener {
            // Only pages 0 and 1 take the chosen account; on the transfer page no branch matches.
            // Choosing none gives an empty id, which reloadCapital shows as "不计入账户". The list
            // comes from dataManager.book, the current global book.
            CapitalDialog.showCapitalListDialog(
                    this,
                    dataManager.book!!,
                    true,
                    false
            ) {
                val cid = it?.localId ?: ""
                when (view_pager.currentItem) {
                    0 -> eView.capitalId = cid
                    1 -> iView.capitalId = cid
                }
                reloadCapital()
            }
        }

        view_book.setOnClickListener {
            // The bill's book changes at once, while dataManager.changeBook is deferred by 210 ms.
            Book2Dialog.showBookListDialog(this, bill.accountBookId) {
                book = it
                tv_account_book.text = it.name
                bill.accountBookId = it.localId
                runDelayed(210) {
                    dataManager.changeBook(it)
                }
            }
        }

        view_time.setOnClickListener {
            // The dialog edits the bill's cycle fields; its callback only refreshes the summary
            // text.
            CycleBillDialog.showTimeDialog(this, bill){reloadCycle()}
        }

        // The 800 ms fast-click guard stops a second dialog from opening. The result pair replaces
        // both the remark text and the image list. imageLimit is passed at its current value,
        // which is 0 until reloadImageLimit has run.
        view_remark.setOnFastClickListener(800){
            Bill2Dialog.showRemarkDialog(
                this,
                bill.remarks,
                selectImageList,
                false,
                ISConfig,
                imageLimit,
                { reloadRemark() }
            ) {
                bill.remarks = it.first
                selectImageList = it.second.toMutableList()
                reloadRemark()
            }
        }

        view_pager.addOnPageChangeListener(object : androidx.viewpager.widget.ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                // Switching tabs toggles between the account row and the fee row.
                reloadCapital()
            }

            override fun onPageScrollStateChanged(state: Int) {
            }

        })

        view_fee.setOnClickListener {
            // The fee or discount choice is stored both here and in tView, so saveBill and the
            // transfer page agree.
            AmountDialog.showFeeAmountEditDialog(
                this
                ,childAttr){attr,amount->
                childAttr = attr
                tView.childAttr = childAttr
                reloadChildBill(amount)
            }
        }

    }

    override fun initData() {
        val tb = intent.getSerializableExtra("cycle_bill") as? CycleBill

        if (tb == null) {
            // A new bill gets a fresh uuid, is switched on (isOpen = 1) and starts with zero
            // amount, fee and discount.
            isNew = true
            bill = CycleBill()
            bill.localId = Common.uuid()
            bill.isOpen = 1
            bill.amount = 0.0
            bill.serviceFee = 0.0
            bill.serviceDiscount = 0.0
        } else {
            isNew = false
            bill = tb
        }

    }

    /**
     * Receives images picked through request code 100; while it is null, picked results are
     * dropped.
     */
    var imageSelectListener: ((imgs: List<String>) -> Unit)? = null
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only a successful result for request 100 that carries data is forwarded, and the list is
        // read from the "result" extra.
        if (resultCode == Activity.RESULT_OK && requestCode == 100 && data != null) {
            val selectListPath = data.getStringArrayListExtra("result")
            if (selectListPath != null) {
                imageSelectListener?.invoke(selectListPath)
            }
        }

    }

    override fun loadData() {
        launch {
            // Tags must be set before the adapter is attached, because VPAdapter.getPageTitle
            // casts the tag to String.
            eView.setTag(R.id.tag_bill_edit_title, "支出")
            iView.setTag(R.id.tag_bill_edit_title, "收入")
            tView.setTag(R.id.tag_bill_edit_title, "转账")

            // The stored amount is shown first; for an existing bill it is replaced below by
            // amount plus fee.
            var content = bill.amount.string()
            iView.setAmount(content)
            eView.setAmount(content)
            tView.setAmount(content)
            keyboard.content = content

            var childAmount = 0.0
            // On a reset this block is skipped, so only the amount, book and header rows are
            // refreshed.
            if (!isReset) {
                views = if (isNew) {
                    // A saved default_attr of 1 opens a new bill on the income page instead of
                    // expense.
                    if (MMKVUtil.get("default_attr", 0) == 1) {
                        view_pager.mCurItem = 1
                    }
                    iView.capitalId = capitalId
                    eView.capitalId = capitalId
                    tView.toId = capitalId

                    tView.initByType(type)

                    arrayOf<View>(eView, iView, tView)
                } else {
                    // For example, a transfer (attribute 3) opens on page 2.
                    view_pager.mCurItem = bill.attribute - 1

                    when (bill.attribute) {
                        1 -> {
                            eView.capitalId = bill.capitalAccountId
                            eView.reloadSelectedCategory(bill.categoryId)
                        }
                        2 -> {
                            iView.capitalId = bill.capitalAccountId
                            iView.reloadSelectedCategory(bill.categoryId)
                        }
                        else -> {
                            tView.fromId = bill.transferFrom
                            tView.toId = bill.transferTo
                        }
                    }
                    // The keypad shows amount plus fee: a stored amount of 100 with serviceFee 5
                    // shows 105, and saveBill subtracts the 5 again. A discount is not added and
                    // only sets childAmount. When both values are positive, the fee branch wins.
                    var amount = bill.amount

                    if ((bill.serviceFee ?: 0.0) > 0) {
                        amount += bill.serviceFee!!
                        childAmount = bill.serviceFee!!
                        childAttr = 1
                    } else {
                        if ((bill.serviceDiscount ?: 0.0) > 0) {
                            childAmount = bill.serviceDiscount!!
                            childAttr = 2
                        }
                    }

                    tView.childAttr = childAttr
                    content = amount.string()
                    keyboard.content = content
                    tView.setAmount(content)
                    tView.initByType(type)

                    arrayOf<View>(eView, iView, tView)
                }

                adapter = VPAdapter(*views)

                view_pager.adapter = adapter
            }

            // New bills use the current global book, and existing bills look up their own book id.
            // When that lookup finds nothing, the pages and header keep their previous book.
            val bookAcc = if (isNew) {
                dataManager.book
            } else {
                dataManager.bookMap[bill.accountBookId]
            }

            if (bookAcc != null) {
                // The old id is read before the overwrite so a book change can be detected; on the
                // first load it is null and nothing is cleared.
                val oldBookId = iView.book?.localId

                book = bookAcc

                tv_account_book.text = bookAcc.name

                iView.book = bookAcc
                eView.book = bookAcc
                tView.book = bookAcc

                // 账本变化后清空已选分类并重新加载
                if (oldBookId != null && oldBookId != bookAcc.localId) {
                    iView.adapter.selectItem = null
                    eView.adapter.selectItem = null
                    iView.processRawData()
                    eView.processRawData()
                }
            }

            // Header rows are refreshed last because reloadCapital reads the page account ids that
            // were set above.
            reloadCycle()
            reloadChildBill(childAmount)
            reloadCapital()
            reloadRemark()
        }
    }

    fun reloadCycle() {
        tv_date.text = CycleCalcHelper.getCycleString(bill)
    }

    fun reloadCapital() {
        // Pages 0 and 1 show their own account in the account row, while page 2 shows the fee row
        // instead. An id missing from capitalMap, empty included, shows the "none" icon tinted
        // white and "不计入账户".
        when (view_pager.currentItem) {
            0, 1 -> {
                group_capital.invisible(false)
                group_fee.invisible(true)

                (when (view_pager.currentItem) {
                    0 -> eView.capitalId
                    else -> iView.capitalId
                }).let {
                    val capitalAccount = dataManager.capitalMap[it]

                    if (capitalAccount == null) {
                        iv_capital_icon.setImageResource(R.mipmap.ic_capital_none)
                        iv_capital_icon.background.tint(Color.WHITE)
                        tv_capital_name.text = "不计入账户"
                    } else {
                        iv_capital_icon.setCapital(capitalAccount)

                        tv_capital_name.text = capitalAccount.name
                    }

                }
            }
            else -> {
                group_capital.invisible(true)
                group_fee.invisible(false)
            }
        }

        group_fee.requestLayout()
        group_capital.requestLayout()
    }

    fun reloadChildBill(amount:Double = 0.0) {
        // Writes the fee or discount to the bill and to the transfer page. For 0 or less, the
        // value is blank and the label becomes "手续费/优惠". For example, 5.0 with childAttr 2 shows
        // "优惠：" and 5.
        bill.childAmount = amount

        tView.childBillAmount = amount

        tv_fee_amount.text = if(amount > 0) amount.string() else ""
        tv_fee_anchor.text = if(amount > 0) if (childAttr == 1) "手续费：" else "优惠：" else "手续费/优惠"
    }

    var imageLimit = 0
    /**
     * Sets imageLimit from this month's bills that carry images, measured against the user's
     * mediaLimitCount as total. Fewer bills than a third of total allows 3; from a third up to
     * total allows total minus their image weight, never below 0; total or more allows 0. For
     * example, total 30 and 12 such bills gives 12 ≥ 10, so the limit is 30 minus the weight.
     */
    suspend fun reloadImageLimit(){
        withDefault {
            val dateStr = curTime()

            val monthLimit = DuckDateHelper.getMonthLimit(dateStr,1)
            val start = monthLimit[0].utc()
            val end = monthLimit[1].utc()

            val total = UserHelper.getInstance().user.mediaLimitCount

            val monthList = dataManager.bills.filter { it.createDate in start..end && it.images.isNotEmpty() }

            imageLimit = if(monthList.size < total) {
                if(monthList.size < total/3) {
                    3
                } else {
                    // A bill's weight is the number of pieces after splitting images on "{", so a
                    // value containing two "{" counts 3.
                    val weight = monthList.map { it.images.split("\\{".toRegex()).count() }.sum()
                    (total - weight).coerceAtLeast(0)
                }
            } else {
                0
            }
        }

    }

    internal fun reloadRemark() {
        tv_hint.text = bill.remarks
        // The count badge shows only for two or more images; with none, the plain remark icon is
        // tinted with the skin text colour.
        tv_img_count.invisible(selectImageList.size <= 1)

        if(selectImageList.size == 0) {
            iv_remark.setImageResource(R.mipmap.ic_remark)
            iv_remark.drawable.tint(SkinManager.textLevel1())
        } else {
            iv_remark.setImageResource(R.mipmap.ic_remark_img)
            tv_img_count.text = selectImageList.size.toString()
        }
    }

    fun saveBill(isAgain: Boolean) {
        // For a fee, the fee is taken out of the keypad total (105 minus 5 gives 100); a discount
        // leaves amount unchanged. Any exception, from the request or otherwise, is toasted and
        // the screen stays open.
        launch {
            try {
                //保存手续费和优惠
                if(childAttr == 1) {//手续费
                    bill.serviceFee = tView.childBillAmount
                    bill.serviceDiscount = 0.0
                    bill.amount  = bill.amount sub bill.serviceFee!!
                } else if(childAttr == 2){//优惠
                    bill.serviceDiscount = tView.childBillAmount
                    bill.serviceFee = 0.0
                }

                if (isNew) {
                    HttpCycleBill.addCycleBill(bill)

                    umWhenAdd()
                    toast { "账单添加成功" }
                } else {
                    HttpCycleBill.updateCycleBill(bill)

                    UMUtils.onEvent("cycle_bill_edit")
                    toast { "账单修改成功" }
                }

                TLog.e("logcat", "save-bill:" + bill)
                // Posts a TYPE_REFRESH_CYCLE event carrying the saved bill on the event bus.
                post(Event(Event.TYPE_REFRESH_CYCLE, data = bill))

                if (isAgain) {
                    resetBill()
                } else {
                    finish()
                }
            } catch (e: Exception) {
                toast(e)
            }
        }
    }

    /**
     * Reports three analytics events for a newly added bill: its type, its duration bucket and its
     * repeat pattern.
     */
    fun umWhenAdd(){
        //类型
        UMUtils.onEvent("cycle_bill_type", UMUtils.getBillAttr(bill.attribute))
        //有效期
        UMUtils.onEvent("cycle_bill_end",
            when{
                // Buckets the dayCount of end against start; for example, 45 falls in 31..90 and
                // gives "1~3个月". Any value outside 0..1095 gives "3年以上".
                bill.endDate.isNullOrEmpty() -> "永不结束"
                (bill.endDate!! dayCount bill.startDate) in 0..30 -> "30天内"
                (bill.endDate!! dayCount bill.startDate) in 31..90 -> "1~3个月"
                (bill.endDate!! dayCount bill.startDate) in 91..180 -> "3~6个月"
                (bill.endDate!! dayCount bill.startDate) in 181..365 -> "6~12个月"
                (bill.endDate!! dayCount bill.startDate) in 366..1095 -> "1~3年"
                else -> "3年以上"
            }
        )
        //重复周期
        UMUtils.onEvent("cycle_bill_repeat",
            when(bill.cycle){
                // Codes 1 to 5 are fixed patterns. Any other code is parsed from cycleJson and
                // reported by its Cycle.type, or as empty when that type is not recognised.
                1 -> "每天"
                2 -> "每周"
                3 -> "每工作日"
                4 -> "每月"
                5 -> "每年"
                else -> {
                    val cycle = Gson().fromJson<Cycle>(bill.cycleJson,Cycle::class.java)

                    when(cycle?.type){
                        1 -> "自定义天"
                        2 -> "自定义周"
                        3 -> "自定义月"
                        4 -> "自定义年"
                        else -> ""
                    }
                }
            }
        )
    }

    fun resetBill() {
        // The previous account and book are kept, so consecutive entries go to the same place.
        // isReset makes loadData reuse the existing pager.
        isReset = true
        isNew = true
        selectImageList = mutableListOf()

        val capitalAccountId = bill.capitalAccountId
        val bookId = bill.accountBookId

        bill = CycleBill()
        bill.localId = Common.uuid()
        bill.isOpen = 1
        bill.amount = 0.0
        bill.serviceFee = 0.0
        bill.capitalAccountId = capitalAccountId
        bill.accountBookId = bookId

        loadData()
    }

    /**
     * Existing enclosures that processImages matches by file name when an entry contains no "/".
     */
    var enclosureList: List<Enclosure>? = null
    /**
     * Turns selectImageList into the bill's images JSON. Each path is copied under
     * Constants.PATH_IMAGE with a new "img_" uuid name that keeps the extension, then compressed
     * by Luban under that name and recorded as an enclosure. images is written only when every
     * entry produced an object, and an empty selection clears it.
     */
    suspend fun processImages(){
        if(selectImageList.isNotEmpty()){
            withDefault {
                val array = JsonArray()

                selectImageList.forEach {
                    if(it.contains("/")){
                        val imagePath = it.getRealPath(this@CycleBillEditActivity)
                        val imgFile1 = File(imagePath)
                        // An empty or missing file is skipped, which leaves the array shorter than
                        // the selection, so images is left unchanged.
                        if(imgFile1.length() > 0){
                            val imagePathNew = Constants.PATH_IMAGE + "img_" + Common.uuid() + imgFile1.name.substring(imgFile1.name.lastIndexOf("."))
                            val imgFile2 = File(imagePathNew)
                            FileUtils.copyFile(imgFile1,imgFile2)

                            // Files of 10 KB or less are not compressed, and the filter keeps GIFs
                            // and empty paths out of compression.
                            val result = Luban.with(this@CycleBillEditActivity)
                                .load(imgFile2)
                                .ignoreBy(10)
                                .setTargetDir(Constants.PATH_IMAGE)
                                .filter { path ->
                                    !(TextUtils.isEmpty(path) || path.lowercase(Locale.ROOT).endsWith(".gif"))

                                }
                                .setRenameListener { imgFile2.name }
                                .get()
                            // An empty result aborts the whole call with an exception.
                            if(result.isNullOrEmpty()) throw IllegalStateException("图片压缩出错")

                            val enclosureId = EnclosureDBHelper.insert(bill.localId,result[0].name)
                            val enclosure = EnclosureDBHelper.queryById(enclosureId)

                            array.add(EnclosureDBHelper.getJsonObject(enclosure))
                        }
                    } else {
                        enclosureList?.filterNotNull()?.filter { cur -> cur.fileName == it }?.forEach { item ->
                            array.add(EnclosureDBHelper.getJsonObject(item))
                        }
                    }
                }

                if(array.size() == selectImageList.size){
                    bill.images = Gson().toJson(array)
                }
            }
        } else {
            bill.images = ""
        }
    }

    lateinit var ISConfig: ISListConfig

    /**
     * Serves the three pre-built page views directly, so each position always maps to the same
     * view instance.
     */
    class VPAdapter(vararg val views: View) : PagerAdapter() {

        var transferTitle: String = "转账"

        override fun getCount(): Int = views.size

        override fun isViewFromObject(view: View, any: Any): Boolean = view == any

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            container.addView(views[position])
            return views[position]
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            container.removeView(obj as View)
        }

        override fun getPageTitle(position: Int): CharSequence {
            // The title is the tag set in loadData, and interruptListener compares against it.
            return views[position].getTag(R.id.tag_bill_edit_title) as String
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // The keypad text is saved under "amount".
        outState.putString("amount", keyboard.content)
        TLog.e("logcat","onSaveInstanceState---amount:${keyboard.content}")
        super.onSaveInstanceState(outState)
    }
}
