/*
 * Helpers for a bookkeeping app's models: they compress images, filter and group categories,
 * resolve icons, parse an account's credit or debt JSON, follow the links between books and
 * wallets, and classify bills. Nearly every lookup reads the shared in-memory lists and maps of
 * StaticDataManager and never queries the database, so results reflect whatever that cache holds
 * at call time. The receiver-style extensions do the work, and the wrappers at the end forward to
 * them under separate JVM names.
 */
package com.drasatro.duck.util.ext

import android.text.TextUtils
import com.drasatro.duck.R
import com.drasatro.duck.common.Constants
import com.drasatro.duck.common.UserHelper
import com.drasatro.duck.data.enums.CapitalAccountType
import com.drasatro.duck.data.enums.DataStatus
import com.drasatro.duck.data.model.Bill
import com.drasatro.duck.data.model.Book
import com.drasatro.duck.data.model.CapitalAccount
import com.drasatro.duck.data.model.CapitalBindBook
import com.drasatro.duck.data.model.Category
import com.drasatro.duck.data.model.Credit
import com.drasatro.duck.data.model.Debt
import com.drasatro.duck.data.model.Enclosure
import com.drasatro.duck.data.model.RemindAdv
import com.drasatro.duck.data.model.TCategory
import com.drasatro.duck.data.model.TIcon
import com.drasatro.duck.helper.db.CategoryDBHelper2
import com.drasatro.duck.manager.StaticDataManager
import com.drasatro.duck.util.RegexUtils
import com.drasatro.duck.util.color
import com.drasatro.duck.util.context
import com.drasatro.duck.util.toast
import com.drasatro.duck.util.utc
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import org.json.JSONObject
import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener
import java.io.File
import java.util.Locale
import java.util.regex.Pattern

///-- 图片压缩,默认压缩到输出目录
fun File.compress(listener: (File?) -> Unit) {
    // Compresses asynchronously into Constants.PATH_IMAGE and keeps the source file's name there;
    // the callback gets the output file on success, or null on error, followed by a toast.
    Luban.with(context)
        .load(this)
        .ignoreBy(10)
        .setTargetDir(Constants.PATH_IMAGE)
        .filter { path ->
            !(TextUtils.isEmpty(path) || path.lowercase(Locale.ROOT).endsWith(".gif"))
        }
        .setRenameListener {
            this.name
        }
        .setCompressListener(object : OnCompressListener {
            override fun onStart() {

            }

            override fun onSuccess(file: File) {
                listener.invoke(file)
            }

            override fun onError(e: Throwable) {
                listener.invoke(null)
                toast { "图片压缩出错" }
            }
        }).launch()
}

/**
 * Groups this book's categories by attribute and yields true when they fall under at most one
 * attribute value, including when the book has no categories at all.
 */
suspend fun Book.isCategoryZero(): Boolean = withDefault {
    StaticDataManager.getInstance().categories.filter { it.accountBookId == this@isCategoryZero.localId }
        .groupBy { it.attribute }.run {
            if (size > 1) {
                get(1)?.isEmpty() == true || get(2)?.isEmpty() == true
            } else {
                true
            }
        }
}

///-- 获取所有分类
fun Category.getIds(): String {
    // Joins this id with its visible children's ids using "," (e.g. "1,2,3"), whereas getAllIds
    // uses every child and the ", " default separator ("1, 2, 3").
    return "${this.localId}" + if (childShowList.isNullOrEmpty()) "" else "," + childShowList?.joinToString(",") {
        it.localId
    }
}

///-- 所有分类
fun Category.getAllIds(): String {
    return "${this.localId}" + if (childList.isNullOrEmpty()) "" else ", " + childList?.joinToString {
        it.localId
    }
}

/**
 * 分类是否超过上限
 * @return true : 超过上限
 */

fun isCategoryOverCount(bookId: String, attr: Int): Boolean {
    // Counts only visible top-level categories, and reaching the limit already counts as over:
    // with a limit of 20, exactly 20 returns true.
    return StaticDataManager.getInstance().categories.filterShow(bookId, attr).size >= UserHelper.getInstance().user.categoryLimitCount
}

/**
 * 获取分类图标
 */
fun Category.getIcon(): TIcon? {
    return StaticDataManager.getInstance().tIconMap[this.iconId]
}

fun TCategory.getIcon(): TIcon? {
    return StaticDataManager.getInstance().tIconMap[this.iconId]
}

/**
 * 设置下级数量, 过滤
 */
fun List<Category>.setChildCount(filterCategory: Category? = null): List<Category> {
    // Child counts are filled in only when secondary categories are enabled; items are mutated in
    // place, and the caller gets a new mutable copy either way.
    if (isOpenSecondary()) {
        forEach {
            it.childCount = CategoryDBHelper2.queryChildCount(it, filterCategory).toInt()
        }
    }
    return toMutableList()
}

/**
 * 添加子分类
 */
fun List<Category?>.appendChildList(): List<Category> {
    val list = ArrayList<Category>()
    // Flattens one level: null entries are dropped and each parent is followed immediately by its
    // own children, so [A(a1,a2), B] becomes [A, a1, a2, B].
    this.filterNotNull().forEach {
        list.add(it)
        it.childList?.let { clist ->
            list.addAll(clist)
        }

    }
    return list
}

/**
 * 过滤显示Category
 */
fun List<Category>.filterShow(bookId: String, attr: Int) = filter {
    // Keeps only top-level categories of the given book and attribute that are not deleted by
    // either flag; a non-empty localParentId excludes child categories.
    it.dataStatus != 4 && it.isDelete == 0 && it.accountBookId == bookId &&
            it.attribute == attr && it.localParentId.isNullOrEmpty()
}

fun List<Category>.filterChildShow() = filter {
    it.dataStatus != DataStatus.DELETE && it.isDelete == 0
}


/**
 * 获取icon
 * */
fun CapitalAccount.getIcon(): TIcon? {
    val staticDataManager = StaticDataManager.getInstance()
    // With a bank set, the icon comes from the bank's iconId inside run, so an unknown bank gives
    // null even if the account has its own iconId.
    if (this.bankId > 0) {
        val tBank = staticDataManager.tBankMap[this.bankId]
        return tBank?.run {
            staticDataManager.tIconMap[this.iconId]
        }
    } else {
        return staticDataManager.tIconMap[this.iconId]
    }
}

fun CapitalAccount.parseCredit(): Credit? {
    return if (creditJson.isNullOrEmpty()) {
        null
    } else {
        // Malformed JSON throws from this constructor; missing string fields become "" and missing
        // numbers become 0 through the opt getters.
        JSONObject(creditJson).run {
            val credit = Credit()
            credit.billingDay = optString("billingDay")
            credit.repaymentDay = optString("repaymentDay")
            credit.isIssue = optString("isIssue")
            credit.quota = optString("quota")
            optJSONObject("remind")?.run {
                val remindAdv = RemindAdv()
                remindAdv.hour = optInt("hour")
                remindAdv.aheadCount = optInt("aheadCount")
                remindAdv.minute = optInt("minute")
                remindAdv.slogan = optString("slogan")
                var boolean = false
                // isOpen may be stored as a boolean or as a number; when getBoolean fails, 1 means
                // open, and a missing key ends up false.
                try {
                    boolean = getBoolean("isOpen")
                } catch (e: Exception) {
                    boolean = optInt("isOpen") == 1
                }
                remindAdv.isOpen = boolean
                credit.remind = remindAdv
            }
            credit
        }
    }
}

fun CapitalAccount.parseDebt(): Debt? {
    return if (creditJson != null) {
        Gson().fromJson<Debt>(this.creditJson, Debt::class.java)
    } else {
        null
    }
}

fun CapitalAccount.isDebt(): Boolean {
    return this.type == CapitalAccountType.BORROW.value || this.type == CapitalAccountType.LEND.value
}

fun List<CapitalAccount>.filterNotDebt(): List<CapitalAccount> {
    return filter { it.type != CapitalAccountType.BORROW.value && it.type != CapitalAccountType.LEND.value }
}

fun List<CapitalAccount>.filterNotHide(): List<CapitalAccount> {
    return filter { it.isHide != 1 }
}

/**
 * 获取账户的钱包 (账本绑定的钱包List)
 * */
fun Book?.getCapitalList(filterHideCapital: Boolean = true): List<CapitalAccount> {
    if (this == null)
        return mutableListOf()
    val dataManager = StaticDataManager.getInstance()
    val list = mutableListOf<CapitalAccount>()
    // Matches capitals against the joined id string rather than a set; order follows
    // dataManager.capitals. With the filter on, only isHide == 0 is kept; with it off, hidden ones
    // are included.
    val capitalIds = getBindList().joinToString { it.capitalAccountId }
    dataManager.capitals.forEach {
        if (capitalIds.contains(it.localId)) {
            if (filterHideCapital && it.isHide == 0) {
                list.add(it)
            } else if (!filterHideCapital) {
                list.add(it)
            }
        }
    }
    return list
}

/**
 * 获取账本绑定的钱包的中间表List
 * */
fun Book.getBindList(): List<CapitalBindBook> {
    return StaticDataManager.getInstance().binds.filter {
        it.accountbookId == this.localId
    }.toMutableList()
}

/**
 * 获取钱包绑定的账本
 * */
fun CapitalAccount.getBookList(): List<Book> {
    // Binds whose book id is absent from bookMap are dropped rather than yielding nulls.
    return StaticDataManager.getInstance().binds.filter {
        it.capitalAccountId == this.localId
    }.mapNotNull { StaticDataManager.getInstance().bookMap[it.accountbookId] }
        .toMutableList()
}

/**
 * 获取钱包绑定的账本的中间表List
 * */
fun CapitalAccount.getBindList(): List<CapitalBindBook> {
    return StaticDataManager.getInstance().binds.filter {
        it.capitalAccountId == this.localId
    }.toMutableList()
}


/**
 * 获取钱包是否绑定了账本
 * */
fun CapitalAccount.isBind(bookId: String): Boolean {
    return StaticDataManager.getInstance().binds.any {
        it.accountbookId == bookId && it.capitalAccountId == this.localId
    }
}

/**
 * 转账色号
 * */
fun getTransferColor(type: Int): Int {
    // Code 4 (lend) is orange, code 2 (borrow) is green, and every other code, including 3 and 5,
    // falls back to blue.
    return when (type) {
        4 -> color(R.color.orange_FFC479)
        2 -> color(R.color.green_64C28C)
        else -> color(R.color.blue_6186FF)
    }
}

/**
 * 转账类型文字
 * */
fun getTransferStr(type: Int): String {
    return when (type) {
        2 -> "借入"
        3 -> "还款"
        4 -> "借出"
        5 -> "收款"
        else -> "转账"
    }
}

/**
 * 匹配json impMsg = {"fromCapitalId":"123"}
 * @param field fromCapitalId 等
 * */
fun String?.matchJsonValue(field: String): String {
    if (this.isNullOrEmpty())
        return ""
    // Only a quoted all-digit value right after the colon matches: {"fromCapitalId":"123"} gives
    // "123", while a space after the colon or a non-numeric value gives "".
    val regex = "\"$field\":\"(\\d+)\"" //正则:fromCapitalId":"123"
    val pattern = Pattern.compile(regex)
    val matcher = pattern.matcher(this)
    if (matcher.find()) {
        return matcher.group(1)//取出value
    }
    return ""
}

/**
 * 过滤时间
 * */
fun List<Bill>.filterDateSpan(dateSpan: Array<String>): List<Bill> {
    // Both bounds go through utc for every bill and are inclusive, so dateSpan needs at least two
    // entries, start first.
    return filter { utc(dateSpan[0]) <= it.createDate && utc(dateSpan[1]) >= it.createDate }
        .toMutableList()
}

/**
 * 过滤钱包
 * */
fun List<Bill>.filterCapital(capitalId: String): List<Bill> {
    return filter {
        // Attributes 1, 2 and 4 match on the bill's own wallet; transfers (3) match when the
        // wallet is either the source or the target; any other attribute is excluded.
        when (it.attribute) {
            1, 2 -> it.capitalAccountId == capitalId
            3 -> it.transferFrom == capitalId || it.transferTo == capitalId
            4 -> it.capitalAccountId == capitalId
            else -> false
        }
    }
}

/**
 * 获取父子分类
 * */
fun Bill.getPCCategory(): Pair<Category?, Category?> {
    val dm = StaticDataManager.getInstance()
    // The pair is (parent, child) when the category has a parent and (category, null) otherwise,
    // so the first slot always holds the top-level category.
    return when (attribute) {
        1, 2 -> {
            val category = dm.categoryMap[categoryId]
            val parentId = category?.localParentId
            if (parentId.isNullOrEmpty()) {
                Pair(category, null)
            } else {
                val parentCategory = dm.categoryMap[parentId]
                Pair(parentCategory, category)
            }
        }
        4 -> {
            // Attribute 4 takes its category from the bill whose localId equals this bill's
            // localParentId; inside run, categoryId refers to that found bill, and a missing bill
            // gives (null, null).
            val bill = dm.bills.firstOrNull {
                localParentId == it.localId
            }
            bill?.run {
                val category = dm.categoryMap[categoryId]
                val parentId = category?.localParentId
                if (parentId.isNullOrEmpty()) {
                    Pair(category, null)
                } else {
                    val parentCategory = dm.categoryMap[parentId]
                    Pair(parentCategory, category)
                }
            } ?: Pair(null, null)
        }
        else -> {
            Pair(null, null)
        }
    }
}

/**
 * 获取转账类型
 * @return 0:非转账 1：转账 2：借入 3：还款 4：借出 5：收款
 */
fun Bill.getTransferType(): Int {
    if (attribute != 3) {
        return 0
    } else {//转账
        val dm = StaticDataManager.getInstance()
        val fromAccount = dm.capitalMap[transferFrom]
        val toAccount = dm.capitalMap[transferTo]
        // Branch order decides overlaps: a transfer from a BORROW account into a LEND account
        // returns 2, because the first matching branch wins; unknown accounts fall through to 1.
        return when {
            fromAccount?.type == CapitalAccountType.BORROW.value -> {//借入
                2
            }
            toAccount?.type == CapitalAccountType.BORROW.value -> {//还款
                3
            }
            toAccount?.type == CapitalAccountType.LEND.value -> {//借出
                4
            }
            fromAccount?.type == CapitalAccountType.LEND.value -> {//收款
                5
            }
            else -> {//转账
                1
            }
        }
    }
}

///-截取浮点
fun String.amount(): Double {
    // Strings that RegexUtils rejects give 0.0 instead of throwing.
    return if (RegexUtils.isAmount(this)) this.toDouble() else 0.00
}

///-- image list
fun Bill.getImageList(): List<Enclosure>? {
    // Gson parses images as a JSON array of Enclosure; the result can be null, so callers must
    // check it.
    return Gson().fromJson(images, object : TypeToken<List<Enclosure>>() {}.type)
}

// The same helpers called with the receiver as the first argument, and as the property forms the
// callers read. Their JVM names differ from the extensions' so both can live in this file.

@JvmName("isCategoryZeroOf")
suspend fun isCategoryZero(book: Book): Boolean = book.isCategoryZero()

/**
 * Java callers reach these through the Of-suffixed names, passing the receiver as the first
 * argument.
 */
@JvmName("getIdsOf")
fun getIds(category: Category): String = category.getIds()

/**
 * Property forms recompute on every read and hold no cached value.
 */
val Category.allIds: String
    @JvmName("allIds") get() = getAllIds()

@JvmName("getIconOf")
fun getIcon(category: Category): TIcon? = category.getIcon()

val Category.icon: TIcon?
    @JvmName("icon") get() = getIcon()

val TCategory.icon: TIcon?
    @JvmName("icon") get() = getIcon()

@JvmName("getIconOf")
fun getIcon(category: TCategory): TIcon? = category.getIcon()

@JvmName("getIconOf")
fun getIcon(capital: CapitalAccount): TIcon? = capital.getIcon()

val CapitalAccount.icon: TIcon?
    @JvmName("icon") get() = getIcon()

@JvmName("filterShowOf")
fun filterShow(list: List<Category>, bookId: String, attr: Int): List<Category> = list.filterShow(bookId, attr)

@JvmName("parseCreditOf")
fun parseCredit(capital: CapitalAccount): Credit? = capital.parseCredit()

@JvmName("parseDebtOf")
fun parseDebt(capital: CapitalAccount): Debt? = capital.parseDebt()

@JvmName("isDebtOf")
fun isDebt(capital: CapitalAccount): Boolean = capital.isDebt()

@JvmName("getCapitalListOf")
fun getCapitalList(book: Book?, filterHideCapital: Boolean = true): List<CapitalAccount> =
    book.getCapitalList(filterHideCapital)

@JvmName("getBindListOf")
fun getBindList(book: Book): List<CapitalBindBook> = book.getBindList()

@JvmName("getBindListOf")
fun getBindList(capital: CapitalAccount): List<CapitalBindBook> = capital.getBindList()

@JvmName("getBookListOf")
fun getBookList(capital: CapitalAccount): List<Book> = capital.getBookList()

/**
 * Each read repeats the bind filtering and bookMap lookups.
 */
val CapitalAccount.bookList: List<Book>
    @JvmName("bookList") get() = getBookList()

@JvmName("filterDateSpanOf")
fun filterDateSpan(bills: List<Bill>, dateSpan: Array<String>): List<Bill> = bills.filterDateSpan(dateSpan)

@JvmName("getTransferTypeOf")
fun getTransferType(bill: Bill): Int = bill.getTransferType()

@JvmName("getImageListOf")
fun getImageList(bill: Bill): List<Enclosure>? = bill.getImageList()
