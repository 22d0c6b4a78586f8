/*
 * Lets the user create or edit a refund bill (attribute 4) linked to a parent bill. The flow runs
 * start → initData → loadData → user input → keyboard checks → saveBill. initData either builds a
 * fresh refund from an expense or income parent (attribute 1 or 2), or clones an existing refund
 * and loads its parent from the database. The keyboard's interrupt listener checks freeze, VIP,
 * count and date rules before the again or complete listener saves. saveBill stores the images
 * first, then saves the parent and the refund, and then either resets the form for another refund
 * or closes the screen.
 */
package com.drasatro.duck.feature.bill.refund

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import com.bumptech.glide.Glide
import com.drasatro.duck.R
import com.drasatro.duck.base.BaseActivity2
import com.drasatro.duck.common.Common
import com.drasatro.duck.common.Constants
import com.drasatro.duck.common.UserHelper
import com.drasatro.duck.data.model.Bill
import com.drasatro.duck.data.model.Book
import com.drasatro.duck.data.model.Enclosure
import com.drasatro.duck.feature.dialog.dialogs.Bill2Dialog
import com.drasatro.duck.feature.dialog.dialogs.CapitalDialog
import com.drasatro.duck.feature.dialog.dialogs.Time2Dialog
import com.drasatro.duck.feature.skin.SkinManager
import com.drasatro.duck.feature.user.vip.VIPIntroSingleActivity
import com.drasatro.duck.helper.BillDBHelper
import com.drasatro.duck.helper.EnclosureDBHelper
import com.drasatro.duck.helper.VIPHelper
import com.drasatro.duck.helper.db.BillDBHelper2
import com.drasatro.duck.imgsel.ISNav
import com.drasatro.duck.imgsel.config.ISListConfig
import com.drasatro.duck.manager.StaticDataManager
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
import com.drasatro.duck.util.formatTime
import com.drasatro.duck.util.gone
import com.drasatro.duck.util.hex2Color
import com.drasatro.duck.util.invisible
import com.drasatro.duck.util.local
import com.drasatro.duck.util.string
import com.drasatro.duck.util.tint
import com.drasatro.duck.util.toast
import com.drasatro.duck.util.utc
import com.drasatro.duck.util.ext.getRealAmount
import com.drasatro.duck.util.ext.isRefundOverCount
import com.drasatro.duck.util.ext.checkIn
import com.drasatro.duck.util.ext.withDefault
import com.drasatro.duck.util.ext.getImageList
import com.drasatro.duck.util.ext.getRealPath
import com.drasatro.duck.util.ext.isOpenCapital
import com.drasatro.duck.util.ext.setCapital
import com.drasatro.duck.util.ext.setOnFastClickListener
import com.drasatro.duck.util.ext.removeFlags
import com.drasatro.duck.widget.BillKeyBoard
import com.google.gson.Gson
import com.google.gson.JsonArray
import kotlinx.coroutines.launch
import top.zibin.luban.Luban
import java.io.File
import kotlin.jvm.JvmStatic
import kotlin.math.abs
import kotlin.math.max

class RefundEditActivity : BaseActivity2() {

    override fun getLayoutId(): Int = R.layout.activity_refund_edit

    /**
     * Shared in-memory store; initData, loadData and reloadImageLimit read bills, books,
     * categories and capital accounts from it, not from the database.
     */
    val dataManager = StaticDataManager.getInstance()

    /**
     * The bill being refunded; its createDate is the lower bound for the refund's date, and its
     * account book and category drive the header.
     */
    lateinit var parent: Bill
    /**
     * The refund being edited; every listener writes into this object, and saveBill persists it.
     */
    lateinit var bill: Bill
    /**
     * True for a refund not yet saved; only then do the VIP and per-bill refund-count checks run.
     */
    var isNew: Boolean = true
    lateinit var book: Book
    /**
     * Enclosures already attached to an edited refund, kept so processImages can reuse them by
     * file name.
     */
    var enclosureList: List<Enclosure?>? = null
    /**
     * Each entry is either a picked file path (contains "/") or the file name of an existing
     * enclosure; processImages tells them apart this way.
     */
    var selectImageList = mutableListOf<String>()

    /**
     * Number of images the remark dialog may accept; 0 blocks new images and 3 is the most, set by
     * reloadImageLimit.
     */
    var imageLimit = 0

    lateinit var ISConfig: ISListConfig
    /**
     * Invoked by onActivityResult with the paths from a result for request code 100.
     */
    var imageSelectListener: ((List<String>) -> Unit)? = null

    override fun initView() {
        findViewById<TextView>(R.id.tv_img_count).background =
            SkinManager.shape_border_1_base_solid_color(SkinManager.colorThemeLight())
        findViewById<TextView>(R.id.tv_remark).setHintTextColor(SkinManager.textLevel4())
        tint(findViewById<ImageView>(R.id.iv_account_book).drawable, SkinManager.textLevel8())

        // Registers Glide as the image loader that the image picker uses for thumbnails.
        ISNav.getInstance().init { context, path, targetView ->
            Glide.with(context).load(path).into(targetView)
        }

        // Picker settings passed to the remark dialog; multi-select is capped at 3 and earlier
        // choices are not pre-selected.
        ISConfig = ISListConfig.Builder().multiSelect(true)
            .maxNum(3)
            .rememberSelected(false)
            .btnBgColor(color(R.color.white))
            .btnTextColor(color(R.color.yellow_FFC200))
            .statusBarColor(color(R.color.white))
            .titleColor(color(R.color.black_333333))
            .title("所有图片")
            .backResId(R.mipmap.ic_back)
            .titleBgColor(Color.WHITE)
            .build()
    }

    override fun initData() {
        // Requires a bill with this id in dataManager.bills; if none is found, parent and bill
        // stay uninitialised and loadData will fail reading them.
        val id = intent.getStringExtra("bill_id")
        val bill = dataManager.bills.find { it.localId == id }
        if (bill != null) {
            // An expense or income bill becomes the parent of a new refund; any other attribute is
            // taken to be an existing refund.
            if (bill.attribute == 1 || bill.attribute == 2) {
                parent = bill
                this.bill = Bill().apply {
                    localId = Common.uuid()
                    // A new refund starts at the parent's real amount and time "now" in UTC, and
                    // it inherits the parent's capital account.
                    amount = this@RefundEditActivity.parent.getRealAmount()
                    createDate = curUTCTime()
                    localParentId = this@RefundEditActivity.parent.localId
                    capitalAccountId = this@RefundEditActivity.parent.capitalAccountId

                    attribute = 4
                }
            } else {
                isNew = false

                // The !! throws if the refund's parent is no longer in the database.
                parent = BillDBHelper2.queryById(bill.localParentId)!!
                this.bill = bill.clone()
                this.bill.accountBookId = ""

                // The enclosure file names seed selectImageList, so the remark dialog shows the
                // current images and processImages can match them again.
                enclosureList = this.bill.getImageList()
                enclosureList?.filterNotNull()?.forEach {
                    selectImageList.add(it.fileName)
                }
            }
        }
    }

    override fun loadData() {
        launch {
            // book is set only when the parent's account book is in bookMap; the interrupt
            // listener and the capital dialog read book, so they need this to have run.
            dataManager.bookMap[parent.accountBookId]?.let {
                book = it
                findViewById<TextView>(R.id.tv_account_book).text = book.name
            }

            // If the category has a parent category in the map, the panel takes the parent's
            // colour; for example, a subcategory under a parent uses the parent's colorHex, while
            // a top-level category uses its own.
            dataManager.categoryMap[parent.categoryId]?.let {
                var category = it
                val tempCategory = dataManager.categoryMap[category.localParentId]
                if (tempCategory != null) {
                    category = tempCategory
                }
                tint(
                    findViewById<View>(R.id.panel).background,
                    hex2Color(category.colorHex)
                )
            }

            // createDate is kept in UTC and converted to local time only for display.
            findViewById<TextView>(R.id.tv_date).text =
                formatTime(local(bill.createDate), TimeUtils.getMonthDayFormat())
            findViewById<TextView>(R.id.tv_amount).text = string(bill.amount)

            // Seeds the keyboard with the stored amount, so the interrupt listener parses this
            // value if the user types nothing.
            findViewById<BillKeyBoard>(R.id.keyboard).content = string(bill.amount)
            // The capital row is hidden when isOpenCapital() returns false.
            findViewById<Group>(R.id.group_capital).gone(!isOpenCapital())
            reloadCapital()
            reloadRemark()
            reloadImageLimit()
        }
    }

    override fun initListener() {
        with(findViewById<BillKeyBoard>(R.id.keyboard)) {
            // Mirrors each keyboard edit into the amount label; bill.amount is only updated when a
            // save is attempted.
            contentListener = {
                this@RefundEditActivity.findViewById<TextView>(R.id.tv_amount).text = it
            }
            // Runs before a save: each rejected check returns true, usually after a toast or after
            // opening the VIP page, and false is returned only after every check passes.
            interruptListener = setInterruptListener@{
                bill.amount = abs(this@RefundEditActivity.findViewById<BillKeyBoard>(R.id.keyboard).content.toDouble())

                // A frozen book sends the user to VIP page 3 whether the refund is new or an edit.
                if (book.isFreeze) {
                    VIPIntroSingleActivity.start(this@RefundEditActivity, 3)
                    return@setInterruptListener true
                }

                if (isNew) {
                    if (!VIPHelper.isVIP()) {
                        VIPIntroSingleActivity.start(this@RefundEditActivity, 20)
                        return@setInterruptListener true
                    }

                    if (bill.isRefundOverCount()) {
                        toast {
                            "单笔账单内的退款数量已达上限"
                        }
                        return@setInterruptListener true
                    }
                }
                if (isNew) {
                    // Checks the account book's bill count; any message is left to BillDBHelper.
                    if (BillDBHelper.isOverCount(this@RefundEditActivity, book.localId)) {
                        return@setInterruptListener true
                    }
                }


                // Both times are UTC, so the comparison is direct; a refund dated earlier than its
                // parent is refused.
                if (bill.createDate < this@RefundEditActivity.parent.createDate) {
                    toast {
                        "退款时间不能在账单时间之前哦"
                    }
                    return@setInterruptListener true
                }

                // checkIn returns a pair: pass or fail, plus the message shown on failure.
                val result = bill.checkIn()
                if (result.first.not()) {
                    toast {
                        result.second
                    }
                    return@setInterruptListener true
                }
                return@setInterruptListener false
            }
            // Saves and then resets the form for another refund of the same parent.
            againListener = {
                SoundPoolUtils.getInstance(this@RefundEditActivity).playVideoByType(4)
                saveBill(true)
            }
            // Saves and closes the screen.
            completeListener = {
                SoundPoolUtils.getInstance(this@RefundEditActivity).playVideoByType(5)
                saveBill(false)
            }
        }

        findViewById<View>(R.id.view_capital_account).setOnClickListener {
            CapitalDialog.showCapitalListDialog(this, book, true, true) {
                // Choosing no account stores an empty id, which reloadCapital shows as the
                // no-account entry.
                bill.capitalAccountId = it?.localId ?: ""
                reloadCapital()
            }
        }

        findViewById<View>(R.id.view_time).setOnClickListener {
            UMUtils.onEvent("create_date")
            Time2Dialog.showDateTimeDialog(this,
                bill.createDate,
                dataManager.startDay,
                PCUtils.getPreciseTime(), {
                    // The dialog gives local time; it is converted to UTC before comparing with
                    // the parent, and returning false rejects the choice.
                    if (it.utc() < this@RefundEditActivity.parent.createDate) {
                        toast {
                            "退款时间不能在账单时间之前哦"
                        }
                        return@showDateTimeDialog false
                    }
                    return@showDateTimeDialog true
                }, {
                    // Stores UTC in the bill but shows the local value the dialog returned.
                    bill.createDate = it.utc()
                    findViewById<TextView>(R.id.tv_date).text =
                        formatTime(it, TimeUtils.getMonthDayFormat())
                })
        }

        // The 800 ms guard stops a double tap from opening two remark dialogs.
        findViewById<View>(R.id.view_remark).setOnFastClickListener(800L) {
            Bill2Dialog.showRemarkDialog(
                this,
                bill.remarks,
                selectImageList,
                true,
                ISConfig,
                imageLimit,
                {
                    reloadRemark()
                }) {
                // The dialog returns the remark text and the full new image list, which replaces
                // the old list.
                bill.remarks = it.first
                selectImageList = it.second.toMutableList()
                reloadRemark()
            }
        }
    }

    internal fun reloadCapital() {
        // An empty or unknown account id finds nothing and falls back to the none icon and label.
        val tempCapital = dataManager.capitalMap[bill.capitalAccountId]
        if (tempCapital == null) {
            findViewById<ImageView>(R.id.iv_capital_icon).setImageResource(R.mipmap.ic_capital_none)
            tint(findViewById<ImageView>(R.id.iv_capital_icon).background, SkinManager.white())
            findViewById<TextView>(R.id.tv_capital_name).text = "不计入账户"
        } else {
            findViewById<ImageView>(R.id.iv_capital_icon).setCapital(tempCapital)
            findViewById<TextView>(R.id.tv_capital_name).text = tempCapital.name
        }
    }

    internal fun reloadRemark() {
        findViewById<TextView>(R.id.tv_remark).text = bill.remarks

        // The count badge shows only when there are two or more images; with one image, the image
        // icon alone marks it.
        findViewById<TextView>(R.id.tv_img_count).invisible(selectImageList.size <= 1)
        if (selectImageList.size == 0) {
            findViewById<ImageView>(R.id.iv_remark).setImageResource(R.mipmap.ic_remark)
            tint(findViewById<ImageView>(R.id.iv_remark).drawable, SkinManager.textLevel4())
        } else {
            findViewById<ImageView>(R.id.iv_remark).setImageResource(R.mipmap.ic_remark_img)
            tint(findViewById<ImageView>(R.id.iv_remark).drawable, SkinManager.colorThemeLight())
            findViewById<TextView>(R.id.tv_img_count).text = selectImageList.size.toString()
        }
    }

    // Works out how many images may still be attached, from this month's media quota
    suspend fun reloadImageLimit() {
        // Runs off the main thread; imageLimit is read later when the remark dialog opens.
        withDefault {
            val limit = DuckDateHelper.getMonthLimit(curTime(), 1)

            // Both month bounds are converted to UTC to match createDate, and the range is
            // inclusive at both ends.
            val start = limit[0].utc()
            val end = limit[1].utc()
            val limitCount = UserHelper.getInstance().user.mediaLimitCount

            // Despite the name, this holds bills that have images, so the first two tests count
            // bills, not images.
            val imageCount =
                dataManager.bills.filter { it.images.isNullOrEmpty().not() && it.createDate >= start && it.createDate <= end }
            // If 30 bills already have images and limitCount is 30, no more may be attached.
            if (imageCount.size >= limitCount) {
                imageLimit = 0
            } else {
                // Integer division: with limitCount 30, fewer than 10 bills with images allows the
                // full 3; from 10 up to 29 bills, the remaining image count decides.
                if (imageCount.size < limitCount / 3) {
                    imageLimit = 3
                } else {
                    // Each bill adds one less than the number of pieces its images string splits
                    // into on "{", which is its image count.
                    // Example: limitCount 30 and 12 bills whose images total 25 gives a limit of
                    // 5; 40 images gives 0.
                    val count = imageCount.sumOf { it.images.split("{").size - 1 }
                    imageLimit = max(limitCount - count, 0)
                }
            }
        }
    }

    fun saveBill(isAgain: Boolean) {
        launch {
            // processImages runs first so bill.images is set before the bill is saved; any
            // IllegalStateException it throws skips both saves.
            try {
                processImages()

                withDefault {
                    // Clears bit flag 2 on the parent's public1 before saving it with post =
                    // false, then saves the refund with default options.
                    parent.public1 = removeFlags(parent.public1, 2)
                    BillDBHelper2.save(parent, post = false)

                    BillDBHelper2.save(bill)
                }
                if (isAgain) {
                    resetBill()
                } else {
                    finish()
                }
            } catch (exception: IllegalStateException) {
                // A failed image compression ends up here, and its message is shown; the screen
                // stays open for another attempt.
                exception.message?.let { toast { it } }
            }
        }
    }

    fun resetBill() {
        // The next refund is new again, so the VIP and refund-count checks apply to it.
        isNew = true
        selectImageList = mutableListOf()
        val capitalAccountId = bill.capitalAccountId
        val createDate = bill.createDate
        // The date and capital account carry over to the next refund, while the amount, remarks
        // and images start fresh.
        bill = Bill().apply {
            localId = Common.uuid()
            this.createDate = createDate
            this.capitalAccountId = capitalAccountId
            this.attribute = 4
            this.localParentId = this@RefundEditActivity.parent.localId
        }
        // Re-running loadData refreshes the header, amount, keyboard, capital, remark and image
        // limit for the new bill.
        loadData()
    }

    suspend fun processImages() {
        if (VIPHelper.isVIP()) {
            UMUtils.onEvent("create_bill_picture", selectImageList.size.toString())
        }

        // An empty selection clears bill.images; otherwise a JSON array of enclosure objects is
        // built.
        if (selectImageList.isNotEmpty()) {
            withDefault {
                val array = JsonArray()
                selectImageList.forEach { image ->
                    if (image.contains("/")) {
                        val realPath = image.getRealPath(this@RefundEditActivity)
                        val imageFile = File(realPath)
                        if (imageFile.length() > 0) {
                            // The copy is named "img_" plus a uuid plus the original extension;
                            // "IMG_1.jpg" gives "img_<uuid>.jpg", and a name with no dot gives no
                            // extension.
                            val path =
                                Constants.PATH_IMAGE + "img_" + Common.uuid() + imageFile.name.substring(
                                    imageFile.name.lastIndexOf(".").takeIf { it >= 0 } ?: imageFile.name.length)
                            val destFile = File(path)
                            FileUtils.copyFile(imageFile, destFile)

                            // GIFs and empty paths are kept out of compression, and the rename
                            // listener writes the output into the same folder under the copy's
                            // name.
                            val file: List<File>? =
                                Luban.with(this@RefundEditActivity).load(destFile)
                                    .ignoreBy(10)
                                    .setTargetDir(Constants.PATH_IMAGE)
                                    .filter { path ->
                                        return@filter !(TextUtils.isEmpty(path) || path.lowercase(
                                            java.util.Locale.ROOT).endsWith(".gif"))
                                    }.setRenameListener {
                                        destFile.name
                                    }.get()
                            if (file.isNullOrEmpty()) {
                                throw IllegalStateException("图片压缩出错")
                            } else {
                                // Inserts an enclosure row for this refund's id, reads it back,
                                // and adds its JSON to the array.
                                array.add(EnclosureDBHelper.getJsonObject(EnclosureDBHelper.queryById(
                                    EnclosureDBHelper.insert(bill.localId, file[0].name))))
                            }
                        }
                    } else {
                        // A plain file name is matched to an enclosure already attached to the
                        // bill, which is reused without copying.
                        enclosureList?.filterNotNull()?.filter { it.fileName == image }
                            ?.forEach { array.add(EnclosureDBHelper.getJsonObject(it)) }
                    }
                }
                // Images are written only when each selection produced one entry; with 3 selected
                // and one zero-length file, the array has 2 entries and bill.images keeps its old
                // value.
                if (array.size() == selectImageList.size) {
                    bill.images = Gson().toJson(array)
                }
            }
        } else {
            bill.images = ""
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                // Request 100 is the picker result; the paths under "result" are passed to
                // imageSelectListener only if it is set.
                100 -> {
                    data?.let { result ->
                        val list = result.getStringArrayListExtra("result")
                        TLog.e("logcat", "path:${list?.joinToString { it }}")
                        list?.let { imageSelectListener?.invoke(it) }
                    }
                }
            }
        }
    }

    companion object {
        @JvmStatic
        fun start(context: Context, billId: String) {
            val intent = Intent(context, RefundEditActivity::class.java)
            intent.putExtra("bill_id", billId)
            context.startActivity(intent)
        }
    }
}
