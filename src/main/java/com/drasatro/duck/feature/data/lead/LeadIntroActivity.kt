/*
 * Takes a spreadsheet or CSV bill export, either picked with the system file chooser or received
 * through a VIEW intent, and turns its rows into Bill objects for an account book the user
 * chooses. A chosen URI goes through getFileByUri, which yields a local File, then
 * checkRepeatLead, then parseFile. parseFile resets the companion's static collections and fills
 * them with importable and non-importable bills, plus the categories, tags and accounts those
 * bills would need created or bound. Before it starts LeadEditActivity with the book id and file,
 * it enforces a per-day row limit kept in MMKV, a 99999-bill cap per book, and the user's category
 * and tag limits.
 */
package com.drasatro.duck.feature.data.lead

import android.app.Activity
import android.content.ContentResolver
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.text.TextUtils
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.drasatro.duck.App
import com.drasatro.duck.R
import com.drasatro.duck.base.BaseActivity2
import com.drasatro.duck.common.Common
import com.drasatro.duck.common.UserHelper
import com.drasatro.duck.data.enums.DataStatus
import com.drasatro.duck.data.model.Bill
import com.drasatro.duck.data.model.BillTag
import com.drasatro.duck.data.model.Book
import com.drasatro.duck.data.model.CapitalAccount
import com.drasatro.duck.data.model.Category
import com.drasatro.duck.exception.OverCountException
import com.drasatro.duck.feature.common.WebActivity2
import com.drasatro.duck.feature.data.lead.platforms.PLead
import com.drasatro.duck.feature.dialog.dialogs.AppDialog
import com.drasatro.duck.feature.dialog.dialogs.Book2Dialog
import com.drasatro.duck.feature.main.MainActivity
import com.drasatro.duck.helper.ImportFileDBHelper
import com.drasatro.duck.helper.db.BillDBHelper2
import com.drasatro.duck.helper.db.BookDBHelper2
import com.drasatro.duck.manager.PermissionManager
import com.drasatro.duck.manager.StaticDataManager
import com.drasatro.duck.util.IO
import com.drasatro.duck.util.TLog
import com.drasatro.duck.util.UMUtils
import com.drasatro.duck.util.UriUtils
import com.drasatro.duck.util.appendGuid
import com.drasatro.duck.util.context
import com.drasatro.duck.util.curTime
import com.drasatro.duck.util.toast
import com.drasatro.duck.util.utc
import com.drasatro.duck.util.ext.MMKVUtil
import com.drasatro.duck.util.ext.getCapitalList
import com.drasatro.duck.util.ext.withDefault
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import kotlin.math.min
import kotlinx.coroutines.launch

/**
 * 账单导入说明页面
 */
class LeadIntroActivity : BaseActivity2() {

    /**
     * Static state for a single import: bills split by whether every account they name exists,
     * plus name-keyed maps of accounts, categories and tags to create or bind. parseFile swaps in
     * fresh collections at the start of each run, so the contents always belong to the most recent
     * parse. A category map can hold a brand-new top-level category or a clone of an existing one
     * whose childShowList contains only children created during this import.
     */
    companion object {

        /** 当前账本正支出分类被创建的三方应用分类字典表（key-三方应用支出分类名称，value-支出分类对象） */
        @JvmField
        var unCreateECategoryMap = HashMap<String, Category>()

        /** 当前账本正收入分类被创建的三方应用分类字典表（key-三方应用收入分类名称，value-收入分类对象） */
        @JvmField
        var unCreateICategoryMap = HashMap<String, Category>()

        /** 支出账单被创建的三方应用标签 */
        @JvmStatic
        var unCreateETagMap = HashMap<String, BillTag>()

        /** 收入账单被创建的三方应用标签 */
        @JvmStatic
        var unCreateITagMap = HashMap<String, BillTag>()

        /** 三方待处理的正常账单 */
        @JvmField
        var billsCan = mutableListOf<Bill>()

        /** 三方未知账户列表 */
        @JvmField
        var unCreateCapitalMap = HashMap<String, CapitalAccount>()

        /** 未关联到当前账本的已有账户列表 */
        @JvmField
        var unBindCapitalMap = HashMap<String, CapitalAccount>()

        /** 三方待处理的非法账单（账户信息不全的账单） */
        @JvmField
        var billsCant = mutableListOf<Bill>()

        /** 三方应用平台 */
        var platform = PLead.NONE

        /** 本次导入创建支出分类的总数 */
        @JvmField
        var eCreateCategoryCount = 0

        /** 本次导入创建收入分类的总数 */
        @JvmField
        var iCreateCategoryCount = 0

        /**
         * The intent carries no action, so fromOuter ignores it and the import only starts from
         * this screen's buttons.
         */
        @JvmStatic
        fun start(context: Context) {
            context.startActivity(Intent(context, LeadIntroActivity::class.java))
        }

    }

    /**
     * Supplies the categories, tags and capital accounts that parseFile matches against row names.
     */
    val dataManager = StaticDataManager.getInstance()
    /**
     * Set just before the file chooser opens and cleared in onResume. onStop reads it to tell a
     * switch to the chooser apart from any other trip to the background.
     */
    var isNotFromBackground = false

    override fun getLayoutId(): Int = R.layout.activity_lead_intro

    /**
     * Handles the intent that created the activity. onNewIntent below handles later intents
     * delivered to the same instance.
     */
    override fun loadData() {
        fromOuter(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        fromOuter(intent)
    }

    /**
     * 三方app导入
     */
    fun fromOuter(intent: Intent) {
        // Only ACTION_VIEW intents start an import. Any other action, including the one from
        // start(), does nothing here.
        if (Intent.ACTION_VIEW == intent.action) {
            // Every import needs a logged-in user and at least one book in use. Without them the
            // user is sent to MainActivity and this screen closes.
            if (!UserHelper.getInstance().isLogin) {
                //未登录
                MainActivity.start(this)
                finish()
            } else if (BookDBHelper2.queryFirstUsingBook() == null) {
                //没有账本
                toast { "请先创建一个账本" }
                MainActivity.start(this)
                finish()
            } else {
                // The file is resolved only after storage permission is granted. If getFileByUri
                // returns null, the request is dropped without a message.
                PermissionManager.checkStoragePermission(this) {
                    UMUtils.onEvent("import_other_file")
                    val file = getFileByUri(intent.data)
                    file?.apply {
                        checkRepeatLead(file) {
                            parseFile(file)
                        }
                    }
                }
            }
        }
    }

    /**
     * Wires the help pages, the template download, import management and file selection.
     */
    override fun initListener() {
        /**
         * 模版导入帮助
         */
        findViewById<LinearLayout>(R.id.ll_mould_lead_help).setOnClickListener {
            // The key is passed unchanged as a query parameter of the help page.
            val keyValue = "A1NZ6+/bSbOHRYheGVRd9TfyRtTfs9Hh387R9Qttmpo="
            WebActivity2.start(this, "模板导入帮助", "http://help.example?keyValue=$keyValue")
        }
        findViewById<LinearLayout>(R.id.ll_download_mould).setOnClickListener {
            UMUtils.onEvent("import_template")
            // openBrowser shows nothing if no installed app can open the link.
            openBrowser("http://downloads.example/Duck_Muban.xlsx")
        }
        /**
         * 导入第三方应用
         */
        findViewById<LinearLayout>(R.id.ll_wechat_alipay_lead_help).setOnClickListener {
            val keyValue = "A1NZ6+/bSbOHRYheGVRd9V9+55mJj0umbCz34Gf8NSs="
            WebActivity2.start(this, "微信支付宝导入帮助", "http://help.example?keyValue=$keyValue")
        }

        /**
         * 导入管理
         */
        findViewById<TextView>(R.id.tv_lead_manager).setOnClickListener {
            UMUtils.onEvent("import_manege", UMUtils.getIsVIPValue())
            LeadManagerActivity.start(this)
        }

        /**
         * 导入新文件
         */
        findViewById<TextView>(R.id.tv_select_file).setOnClickListener {
            UMUtils.onEvent("import_select")
            PermissionManager.checkStoragePermission(this) {
                try {
                    val intent = Intent(Intent.ACTION_GET_CONTENT)
                    intent.type = "*/*"
                    intent.putExtra(Intent.EXTRA_MIME_TYPES, arrayOf(
                            "application/vnd.ms-excel",
                            "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
                            "application/csv",
                            "text/csv",
                            "text/comma-separated-values"
                    ))
                    intent.addCategory(Intent.CATEGORY_OPENABLE)
                    // Set before launching, so the onStop caused by the chooser covering this
                    // screen sees true.
                    isNotFromBackground = true//不是从后台切换回来的
                    // 通过Intent.createChooser(intent, "自定义抬头")定义Chooser弹出框的抬头文字
                    startActivityForResult(
                            Intent.createChooser(intent, "选择文件"),
                            1
                    )
                } catch (ex: Exception) {
                    TLog.e("logcat", "=====> e:${ex.stackTraceToString()}")
                    toast {
                        "启动文件选择器异常，请使用第二种导入方式"
                    }
                }
            }
        }
    }

    /**
     * Runs on every return to the foreground, so the flag stays true only between launching the
     * chooser and the next onStop.
     */
    override fun onResume() {
        super.onResume()
        isNotFromBackground = false//是从后台切换回来的
    }

    override fun onStop() {
        super.onStop()
        // Reached only when the chooser triggered this stop. Other stops leave IS_ACTIVE
        // unchanged.
        if (isNotFromBackground) {
            IS_ACTIVE = true
        }
    }

    /**
     * 打开浏览器
     */
    private fun openBrowser(url: String) {
        val intent = Intent()
        intent.action = Intent.ACTION_VIEW
        intent.data = Uri.parse(url)
        // Without a handler for the URL the method returns quietly instead of throwing
        // ActivityNotFoundException.
        if (intent.resolveActivity(packageManager) != null) {
            val chooserIntent = Intent.createChooser(intent, "请选择浏览器")
            startActivity(chooserIntent)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick or a different request code is ignored. A result with no data URI makes
        // getFileByUri return null, which also ends the flow.
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            val file = getFileByUri(data?.data)
            file?.apply {
                UMUtils.onEvent("import_select_file")
                checkRepeatLead(file) {
                    parseFile(file)
                }
            }
        }
    }

    /**
     * 检查是否重复导入
     */
    fun checkRepeatLead(file: File, listener: () -> Unit) {
        // When ImportFileDBHelper reports the file as imported, the listener runs only if the user
        // confirms the dialog, and cancelling drops the import. Otherwise the listener runs at
        // once.
        if (ImportFileDBHelper.isImported(file)) {
            AppDialog.showMessageDialog(this, Gravity.BOTTOM, "重复导入", "您已导入过相同名称的文件，这将会导致账单、转账数据重复，确定仍导入该文件吗？", "确定导入", "取消") {
                listener()
            }
        } else {
            listener()
        }
    }

    /**
     * 解析文件
     */
    fun parseFile(file: File) {
        // Parsing starts only after a book is picked in the dialog. Every exception thrown in the
        // block, including the limit checks below, becomes a "导入失败" alert carrying the exception
        // message.
        Book2Dialog.showBookListDialog(this, null, null, "导入至账本") { book ->
            launch {
                // The loading dialog is closed after the try/catch, so it is dismissed on both
                // success and failure.
                showLoadingDialog("解析中")
                try {
                    withDefault {
                        // Fresh collections replace the companion's ones, so rows and pending
                        // entries from an earlier parse never mix into this one.
                        billsCan = mutableListOf()
                        billsCant = mutableListOf()
                        unBindCapitalMap = HashMap()
                        unCreateCapitalMap = HashMap()
                        unCreateECategoryMap = HashMap()
                        unCreateICategoryMap = HashMap()
                        unCreateETagMap = HashMap()
                        unCreateITagMap = HashMap()
                        // The parser returns the detected source platform paired with the parsed
                        // rows.
                        val pair = LeadFileParser.parse(file)
                        UMUtils.onEvent("import_appsource",UMUtils.getPlatformValue(pair.first))
                        platform = pair.first
                        val list = pair.second
                        val curTime = curTime()
                        // The first eight characters of curTime() act as the day stamp stored with
                        // the remaining allowance.
                        val date = curTime.substring(0, 8)
                        val threthold = appendGuid("lead_limit")
                        // The stored value has the form "day,remaining". For example, a stored
                        // "<today>,1200" gives limit 1200. A stamp from another day falls to the
                        // else branch, which keeps 5000 and writes "<today>,5000" back.
                        val limitStr = MMKVUtil.get(threthold, "$date,5000")
                        val limitArr = limitStr.split(",")
                        var limit = 5000 //导入限制
                        if (limitArr[0] == date) {
                            //同一天
                            limit = limitArr[1].toInt()
                        } else {
                            MMKVUtil.put(appendGuid("lead_limit"), "$date,5000")
                        }
                        TLog.e("parseFile" , "超上上限了吗？${list.size} - $limit")
                        // With a fresh day and 5001 rows, 5001 > 5000 throws, and the alert says
                        // 5000 rows remain for today.
                        if (list.size > limit) {
                            throw Exception("可导入的账单数量超出今日上限，今日还能导入${limit}条账单数据")
                        }
                        val billCount = BillDBHelper2.queryBillsCount(book.localId)
                        // The book's existing bills plus the new rows must stay within 99999. For
                        // example, 99000 existing and 1000 new gives 100000, which throws
                        // OverCountException.
                        if (billCount + list.size > 99999L) {
                            throw OverCountException("账单数量达到上限，建议更换账本分批导入")
                        }
                        TLog.e("logcat", "解析完成，共${list.size}行数据")
                        //解析支出收入相关信息
                        var eCategoryMap = HashMap<String, Category>()
                        var iCategoryMap = HashMap<String, Category>()
                        dataManager.categories.filter { it.accountBookId == book.localId }.forEach {
                            if (it.attribute == 1) {
                                eCategoryMap[it.name] = it
                            } else if (it.attribute == 2) {
                                iCategoryMap[it.name] = it
                            }
                        }
                        // Tags are indexed the same way: this book only, split by attribute, keyed
                        // by name.
                        val eTagMap = HashMap<String, BillTag>()
                        val iTagMap = HashMap<String, BillTag>()
                        dataManager.tags.filter { it.accountBookId == book.localId }.forEach {
                            if (it.attribute == 1) {
                                eTagMap[it.name] = it
                            } else if (it.attribute == 2) {
                                iTagMap[it.name] = it
                            }
                        }
                        // capitalMap covers every known account regardless of book, while
                        // currentAccountCapitalMap holds only the accounts getCapitalList returns
                        // for this book. With duplicate names, toMap keeps the last one.
                        val capitalMap = dataManager.capitals.map { it.name to it }.toMap()
                        val bookCapitalList = getCapitalList(book, false)
                        var currentAccountCapitalMap: Map<String, CapitalAccount>? = bookCapitalList.map { it -> it.name to it }.toMap()
                        // Reset to true at the start of each row. handleCapital sets it to false
                        // when a row names an account that exists nowhere.
                        var canImport = false
                        //下一级分类
                        var newChildCategoryMap = mutableMapOf<List<Any?>, Category>()
                        // Resolves an account name three ways. An empty or null name returns null,
                        // and the bill gets "" through orEmpty while staying importable. An
                        // unknown name gets one placeholder CapitalAccount per name, shared by
                        // later rows, and the row is marked not importable. A known name missing
                        // from this book is recorded once in unBindCapitalMap, but the row stays
                        // importable.
                        fun handleCapital(capitalMap: Map<String, CapitalAccount>, currentAccountMap: Map<String, CapitalAccount>, capitalName: String?): CapitalAccount? {
                            if (capitalName.isNullOrEmpty()) return null//转入转出账户可能为空，这种情况下不需要处理
                            var capital = capitalMap[capitalName]
                            if (null == capital) {
                                capital = unCreateCapitalMap[capitalName]
                                if (null == capital) {
                                    capital = CapitalAccount()
                                    // A fresh localId lets bills reference the placeholder account
                                    // before it is saved anywhere.
                                    capital.localId = Common.uuid()
                                    capital.name = capitalName
                                    capital.dataStatus = DataStatus.ADD
                                    unCreateCapitalMap[capitalName] = capital
                                }
                                canImport = false
                            } else if (currentAccountMap?.get(capitalName) == null) {
                                if (!unBindCapitalMap.containsKey(capitalName)) {
                                    unBindCapitalMap[capitalName] = capital
                                }
                            }
                            return capital
                        }
                        // Each row becomes exactly one Bill with a new localId in the chosen book.
                        // It lands in billsCan or billsCant depending on canImport.
                        list.forEach {
                            canImport = true
                            val bill = Bill()
                            bill.localId = Common.uuid()
                            bill.accountBookId = book.localId
                            bill.attribute = it.attr
                            bill.amount = it.amount
                            bill.remarks = it.remark
                            bill.createDate = it.date.utc()
                            // 1 is an expense, 2 is income and 3 is a transfer. A row with any
                            // other attr gets no account, category or tags and still goes to
                            // billsCan.
                            when (it.attr) {
                                1 -> {
                                    //处理账户
                                    bill.capitalAccountId = handleCapital(capitalMap, currentAccountCapitalMap!!, it.capital)?.localId.orEmpty()
                                    //处理标签
                                    val tagNames = it.tagList
                                    // A linked set keeps first-seen order and drops repeats. For
                                    // example, tags "a,a,b" that resolve to ids x, x, y give
                                    // tagIds "x,y".
                                    val tagIdSet = linkedSetOf<String>()
                                    val tagIds = if (tagNames.isNotEmpty()) {
                                        for (tagName in tagNames) {
                                            // Inside this branch attr is 1, so the expense tag
                                            // maps are always the ones chosen.
                                            val pair = if (it.attr == 1) Pair(eTagMap[tagName], unCreateETagMap) else Pair(iTagMap[tagName], unCreateITagMap)
                                            val tag = pair.first
                                            val tagMap = pair.second
                                            if (tag == null) {
                                                // 没有处理过该标签，则创建新的标签
                                                val newTag = tagMap[tagName] ?: run {
                                                    val billTag = BillTag()
                                                    billTag.localId = Common.uuid()
                                                    billTag.name = tagName
                                                    billTag.attribute = it.attr
                                                    billTag.dataStatus = DataStatus.ADD
                                                    billTag.accountBookId = book.localId
                                                    tagMap[tagName] = billTag
                                                    billTag
                                                }
                                                tagIdSet.add(newTag.localId)
                                            } else {
                                                tagIdSet.add(tag.localId)
                                            }
                                        }
                                        tagIdSet.joinToString(",")
                                    } else {
                                        ""
                                    }
                                    bill.tagIds = tagIds

                                    // Expense and income rows must carry a category name. A null
                                    // throws here, and the exception surfaces as the failure
                                    // alert.
                                    val categoryName = it.categoryName!!
                                    val pair = if (it.attr == 1) Pair(eCategoryMap[categoryName], unCreateECategoryMap) else Pair(iCategoryMap[categoryName], unCreateICategoryMap)
                                    val categoryMap = pair.second
                                    // If the book lacks the parent, a new top-level category is
                                    // created once per name and stored in the pending map. If the
                                    // book has it, the pending entry is reused when present;
                                    // otherwise a clone with an empty childShowList is used, and
                                    // that clone is stored in the pending map only when a new
                                    // child is attached at 451.
                                    val category = if (pair?.first == null) {
                                        //账本中没有该分类，则创建新的分类(同名分类只创建一次)
                                        categoryMap[categoryName]
                                                ?: run {
                                                    val superCategory = Category()
                                                    superCategory.localId = Common.uuid()
                                                    superCategory.attribute = it.attr
                                                    superCategory.name = categoryName
                                                    superCategory.dataStatus = DataStatus.ADD
                                                    superCategory.colorHex = "F9AA71"
                                                    superCategory.accountBookId = book.localId
                                                    categoryMap[categoryName] = superCategory
                                                    superCategory
                                                }
                                    } else {
                                        categoryMap[categoryName] ?: run {
                                            val superCategory = pair.first!!.clone()
                                            superCategory.childShowList = null//只保存本次新建的下级分类
                                            superCategory
                                        }
                                    }
                                    val childCategoryName = it.childCategoryName
                                    // With no child name, the bill points at the parent: either
                                    // the book's own category or the newly created one.
                                    if (childCategoryName.isNullOrEmpty()) {
                                        // 直接使用一级分类
                                        bill.categoryId = category.localId
                                    } else {//二级分类
                                        // The child is matched by name against every expense
                                        // category in the book, whatever its parent. A same-named
                                        // category under another parent is therefore reused and
                                        // nothing new is created.
                                        val childRecord = (if (it.attr == 1) eCategoryMap[childCategoryName] else iCategoryMap[childCategoryName]) ?: run {
                                            // newChildCategoryMap is keyed by attribute, parent
                                            // name and child name, so each parent of each
                                            // attribute gets its own new child for the rest of the
                                            // file.
                                            var childCate = newChildCategoryMap[listOf(it.attr, categoryName, childCategoryName)]
                                            if (childCate == null) {
                                                //没有重复添加二级，则创建新的分类
                                                childCate = Category()
                                                childCate.localId = Common.uuid()
                                                childCate.attribute = it.attr
                                                childCate.name = childCategoryName
                                                childCate.colorHex = "F9AA71"
                                                childCate.accountBookId = book.localId
                                                childCate.localParentId = category.localId
                                                childCate.dataStatus = DataStatus.ADD

                                                // Attaching the child to its parent's childShowList
                                                // and storing the parent in the pending map is what
                                                // lets newCategoryCount include it. For example,
                                                // existing "Food" plus a new child "Snacks" leaves a
                                                // Food clone holding [Snacks].
                                                var childArr: MutableList<Category> = category?.childShowList ?: mutableListOf()
                                                childArr.add(childCate)
                                                category.childShowList = childArr
                                                categoryMap[categoryName] = category
                                                newChildCategoryMap[listOf(it.attr, categoryName, childCategoryName)] = childCate
                                            }
                                            childCate
                                        }
                                        bill.categoryId = childRecord.localId
                                    }
                                }
                                // The income branch repeats the expense steps using the income
                                // maps. A newly built child is held in newCate and then copied
                                // into childCate.
                                2 -> {
                                    //处理账户
                                    bill.capitalAccountId = handleCapital(capitalMap, currentAccountCapitalMap!!, it.capital)?.localId.orEmpty()
                                    //处理标签
                                    val tagNames = it.tagList
                                    val tagIdSet = linkedSetOf<String>()
                                    val tagIds = if (tagNames.isNotEmpty()) {
                                        for (tagName in tagNames) {
                                            val pair = if (it.attr == 1) Pair(eTagMap[tagName], unCreateETagMap) else Pair(iTagMap[tagName], unCreateITagMap)
                                            val tag = pair.first
                                            val tagMap = pair.second
                                            if (tag == null) {
                                                // 没有处理过该标签，则创建新的标签
                                                val newTag = tagMap[tagName] ?: run {
                                                    val billTag = BillTag()
                                                    billTag.localId = Common.uuid()
                                                    billTag.name = tagName
                                                    billTag.attribute = it.attr
                                                    billTag.dataStatus = DataStatus.ADD
                                                    billTag.accountBookId = book.localId
                                                    tagMap[tagName] = billTag
                                                    billTag
                                                }
                                                tagIdSet.add(newTag.localId)
                                            } else {
                                                tagIdSet.add(tag.localId)
                                            }
                                        }
                                        tagIdSet.joinToString(",")
                                    } else {
                                        ""
                                    }
                                    bill.tagIds = tagIds

                                    val categoryName = it.categoryName!!
                                    val pair = if (it.attr == 1) Pair(eCategoryMap[categoryName], unCreateECategoryMap) else Pair(iCategoryMap[categoryName], unCreateICategoryMap)
                                    val categoryMap = pair.second
                                    val category = if (pair?.first == null) {
                                        //账本中没有该分类，则创建新的分类(同名分类只创建一次)
                                        categoryMap[categoryName]
                                                ?: run {
                                                    val superCategory = Category()
                                                    superCategory.localId = Common.uuid()
                                                    superCategory.attribute = it.attr
                                                    superCategory.name = categoryName
                                                    superCategory.dataStatus = DataStatus.ADD
                                                    superCategory.colorHex = "F9AA71"
                                                    superCategory.accountBookId = book.localId
                                                    categoryMap[categoryName] = superCategory
                                                    superCategory
                                                }
                                    } else {
                                        categoryMap[categoryName] ?: run {
                                            val superCategory = pair.first!!.clone()
                                            superCategory.childShowList = null//只保存本次新建的下级分类
                                            superCategory
                                        }
                                    }
                                    val childCategoryName = it.childCategoryName
                                    if (childCategoryName.isNullOrEmpty()) {
                                        // 直接使用一级分类
                                        bill.categoryId = category.localId
                                    } else {//二级分类
                                        val childRecord = (if (it.attr == 1) eCategoryMap[childCategoryName] else iCategoryMap[childCategoryName]) ?: run {
                                            var childCate = newChildCategoryMap[listOf(it.attr, categoryName, childCategoryName)]
                                            if (childCate == null) {
                                                //没有重复添加二级，则创建新的分类
                                                val newCate = Category()
                                                newCate.localId = Common.uuid()
                                                newCate.attribute = it.attr
                                                newCate.name = childCategoryName
                                                newCate.colorHex = "F9AA71"
                                                newCate.accountBookId = book.localId
                                                newCate.localParentId = category.localId
                                                newCate.dataStatus = DataStatus.ADD

                                                var childArr: MutableList<Category> = category?.childShowList ?: mutableListOf()
                                                childArr.add(newCate)
                                                category.childShowList = childArr
                                                categoryMap[categoryName] = category
                                                newChildCategoryMap[listOf(it.attr, categoryName, childCategoryName)] = newCate
                                                childCate = newCate
                                            }
                                            childCate!!
                                        }
                                        bill.categoryId = childRecord.localId
                                    }
                                }
                                // Transfers only resolve their two accounts and get no category or
                                // tags. An unknown name at either end marks the row as not
                                // importable.
                                3 -> {
                                    bill.transferFrom = handleCapital(capitalMap, currentAccountCapitalMap!!, it.from)?.localId.orEmpty()
                                    bill.transferTo = handleCapital(capitalMap, currentAccountCapitalMap!!, it.to)?.localId.orEmpty()

                                }
                            }
                            // billsCant ends up holding exactly the rows that named at least one
                            // account unknown to the app.
                            if (canImport) {
                                billsCan.add(bill)
                            } else {
                                billsCant.add(bill)
                            }
                        }
                        // For each attribute, the existing count plus new categories must stay
                        // within the user's limit. For example, with limit 100, 98 income
                        // categories, and a pending map of 2 new parents plus one clone holding 1
                        // new child: 98 + 2 + 1 = 101, which throws.
                        val categoryCount = UserHelper.getInstance().getUser().categoryLimitCount
                        if (iCategoryMap.size + newCategoryCount(iCategoryMap, unCreateICategoryMap) > categoryCount
                            || eCategoryMap.size + newCategoryCount(eCategoryMap, unCreateECategoryMap) > categoryCount) {
                            throw OverCountException("账本内分类数量达到上限，建议更换账本分批导入")
                        }
                        val tagCount = UserHelper.getInstance().getUser().tagLimitCount
                        // Pending tags are created only for names missing from the book, so the
                        // two sizes never overlap.
                        if (iTagMap.size + unCreateITagMap.size > tagCount
                            || eTagMap.size + unCreateETagMap.size > tagCount) {
                            throw OverCountException("账本内标签数量达到上限，建议更换账本分批导入")
                        }


                        // Only the book id and the file are passed on. The parsed bills and
                        // pending entries stay in the companion fields.
                        LeadEditActivity.start(this@LeadIntroActivity, book.localId, file)
                    }
                } catch (ex: Exception) {
                    // A null exception message produces an alert with an empty body.
                    AppDialog.showAlertDialog(this@LeadIntroActivity, Gravity.CENTER, "导入失败", ex.message.orEmpty())
                    TLog.e("logcat", "解析异常：${ex.stackTraceToString()}")
                }
                dismissLoadingDialog()
            }
        }
    }

    /**
     * 处理标签，获取标签ID【多个标签以英文逗号分开】
     */
    private fun handleTag(eTagMap: HashMap<String, BillTag>, book: Book, attribute: Int, tagSet: Set<String>?): String {
        var tagIdList = mutableListOf<String>()
        tagSet?.forEach { tagName ->
            val pair = if (attribute == 1) Pair(eTagMap[tagName], unCreateETagMap) else Pair(eTagMap[tagName], unCreateITagMap)
            val tag = pair.first
            val tagMap = pair.second
            tag ?: run {
                if (tagMap[tagName] == null) {
                    //没有处理过该标签，则创建新的标签
                    val billTag = BillTag()
                    billTag.localId = Common.uuid()
                    billTag.name = tagName
                    billTag.attribute = attribute
                    billTag.dataStatus = DataStatus.ADD
                    billTag.accountBookId = book.localId
                    tagMap[tagName] = billTag
                    tagIdList.add(billTag.localId)
                }
            }
            if (tag != null) {
                tagIdList.add(tag.localId)
            }
        }
        return tagIdList.joinToString(",")
    }

    /**
     * Counts pending parents missing from the book, plus every child listed under any pending
     * parent. For example, pending {Food: clone with [Snacks, Tea], Gym: new with no children}
     * against a book that has Food gives 1 + 2 = 3.
     */
    private fun newCategoryCount(existing: Map<String, Category>, pending: Map<String, Category>): Int {
        return pending.count { !existing.containsKey(it.key) } + pending.values.map { it.childShowList?.size ?: 0 }.sum()
    }

    private fun getFileByUri(uri: Uri?): File? {
        uri ?: return null
        // From Android Q on, the content is copied through the ContentResolver into
        // filesDir/csv_cache1 instead of resolving a filesystem path. Copy errors are logged
        // rather than thrown, so the File is returned either way.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) { //如果是android Q以上版本，将文件复制到app的缓存目录中
            val rootPath = String.format("%s/csv_cache1/", this.filesDir.path)
            // getFilePathForN reads the display name and also copies the content into filesDir;
            // only the name part of its path is used here. If getFileName returns null, the string
            // template inserts the text "null" as the file name.
            val filePath = String.format("%s/csv_cache1/${getFileName(getFilePathForN(uri))}", this.filesDir.path)
            TLog.e(
                "BaseActivity2",
                "getFilePathForN(uri):" + getFilePathForN(uri)
            )

            val file = File(rootPath)
            //如果目录不存在，创建所有必需但不存在的文件夹
            if (file.exists() == false) {
                file.mkdirs()
            }
            copyFileSourceAndroidQ(uri, filePath)
            return File(filePath)
        } else {
            var file: File? = null
            try {
                TLog.e(
                    "logcat",
                    "getFileByUri:" + uri
                )
                // Method 1 reads the _data column of the first row. A missing column gives index
                // -1, and getString then throws into the outer catch, which falls back to method
                // 4.
                val cursor = contentResolver.query(uri, arrayOf(MediaStore.Images.Media.DATA), null, null, null)
                var filePath = cursor?.use { it ->
                    val column_index = it.getColumnIndex(MediaStore.Images.Media.DATA)
                    it.moveToNext()
                    it.getString(column_index)
                }
                if (filePath == null) {
                    // Method 2 maps document-provider URIs to paths. If it throws, getPath(uri)
                    // only logs the children of the URI, and the result stays null.
                    filePath = try {
                        getPath(App.getContext(), uri)//方式2
                    } catch (e: Exception) {
                        getPath(uri)//方式3
                        null
                    }
                }
                // Method 4 asks UriUtils for a path. Its failure is swallowed, so the method can
                // return null.
                if (filePath == null) {
                    try {
                        file = File(UriUtils.getFilePathFromURI(this, uri)) //方式4
                    } catch (e: Exception) {
                    }
                } else {
                    file = File(filePath)
                }
            } catch (exc: Exception) {
                try {
                    file = File(UriUtils.getFilePathFromURI(this, uri)) //方式4
                } catch (e: Exception) {
                }
            }
            return file
        }
    }

    /**
     * Deleting the target first means a failed open leaves no stale copy at newPath. A null URI or
     * a null stream returns without writing anything.
     */
    fun copyFileSourceAndroidQ(insertUri: Uri?, newPath: String?) {
        newPath?.let { File(it).delete() }
        var inputStream: InputStream? = null
        var fos: FileOutputStream? = null
        try {
            inputStream = if (insertUri != null) {
                contentResolver.openInputStream(insertUri)
            } else {
                null
            }
        } catch (e: Exception) {
            TLog.e(
                "BaseActivity2",
                "copyFileSourceAndroidQ 出错：" + e.message
            )
            e.printStackTrace()
            IO.close(inputStream, fos)
            return
        }
        if (inputStream == null) {
            IO.close(inputStream, fos)
            return
        }
        try {
            fos = FileOutputStream(newPath)
            // Copies in 1444-byte chunks until read returns -1. Each write uses the byte count
            // read, so the last partial chunk is written exactly.
            val buffer = ByteArray(1444)
            var byteCount = 0
            while (inputStream.read(buffer).also { byteCount = it } != -1) {
                fos.write(buffer, 0, byteCount)
            }
            inputStream.close()
        } catch (e: Exception) {
            TLog.e(
                "BaseActivity2",
                "copyFileSourceAndroidQ 出错：" + e.message
            )
            e.printStackTrace()
            // A partly written file is deleted so no truncated copy stays behind for parsing.
            newPath?.let { File(it).delete() }
        } finally {
            IO.close(inputStream, fos)

        }
    }

    /**
     * Takes the text after the last backslash if there is one, otherwise after the last slash. For
     * example, "dir/x.csv" gives "x.csv", a name with no separator comes back unchanged, and an
     * empty string gives null.
     */
    fun getFileName(filePath: String): String? {
        if (TextUtils.isEmpty(filePath)) {
            return null
        }
        return if (filePath.contains("\\")) {
            filePath.substring(filePath.lastIndexOf("\\") + 1)
        } else {
            if (filePath.lastIndexOf("/") >= 0) filePath.substring(filePath.lastIndexOf("/") + 1) else filePath
        }
    }

    //解析文件路径
    fun getRealFilePath1(uri: Uri?): String {
        // Returns "" for a null URI or when the cursor is null. A URI with no scheme or a file
        // scheme gives its path, and a content URI gives the first row's _data value. Any other
        // scheme leaves data null and also gives "".
        if (null == uri) {
            return ""
        }
        val scheme = uri.scheme
        var data: String? = null
        if (scheme == null) {
            data = uri.path
        } else if (ContentResolver.SCHEME_FILE == scheme) {
            data = uri.path
        } else if (ContentResolver.SCHEME_CONTENT == scheme) {
            val cursor = contentResolver.query(
                uri, arrayOf(
                    MediaStore.Images.ImageColumns.DATA
                ), null, null, null
            )
            if (null == cursor) {
                return ""
            }
            if (cursor.moveToFirst()) {
                val index: Int = cursor.getColumnIndex(
                    MediaStore.Images.ImageColumns.DATA
                )
                if (index > -1) {
                    data = cursor.getString(index)
                }
            }
            cursor.close()
        }
        return data ?: ""
    }

    //方式2
    fun getPath(context: Context, uri: Uri): String? {
        // DocumentProvider
        if (isExternalStorageDocument(uri)) {
            // ExternalStorageProvider
            val docId = DocumentsContract.getDocumentId(uri)
            val split = docId.split(":").toTypedArray()
            val type = split[0]
            if ("primary".equals(type, ignoreCase = true)) {
                return Environment.getExternalStorageDirectory().toString() + "/" + split[1]
            }
        } else if (isDownloadsDocument(uri)) {

            // DownloadsProvider
            val id = DocumentsContract.getDocumentId(uri)
            // Downloads document ids must parse as a Long. A non-numeric id throws
            // NumberFormatException, which the caller catches.
            val contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), java.lang.Long.valueOf(id))
            return getDataColumn(context, contentUri, null, null)
        } else if (isMediaDocument(uri)) {
            // MediaProvider
            val docId = DocumentsContract.getDocumentId(uri)
            val split = docId.split(":").toTypedArray()
            val type = split[0]
            TLog.e(
                "logcat",
                "type:$type"
            )
            var contentUri: Uri? = null
            // Only the "document" type gets a content URI. Any other type leaves contentUri null,
            // so getDataColumn returns null. An id without a colon makes split[1] throw.
            when (type) {
                "document" -> {
                    contentUri = MediaStore.Files.getContentUri("external")
                }
            }
            val selection = "_id=?"
            val selectionArgs = arrayOf(split[1])
            return getDataColumn(context, contentUri, selection, selectionArgs)
        }
        return null
    }

    /**
     * Returns the _data value of the first matching row, or null for a null URI or an empty
     * result. getColumnIndexOrThrow throws if the provider has no such column, and the finally
     * block closes the cursor on every path.
     */
    fun getDataColumn(context: Context, uri: Uri?, selection: String?,
                      selectionArgs: Array<String>?): String? {
        if (uri == null) {
            return null
        }
        var cursor: Cursor? = null
        val column = "_data"
        val projection = arrayOf(column)
        try {
            cursor = context.contentResolver.query(uri, projection, selection, selectionArgs, null)
            if (cursor != null && cursor.moveToFirst()) {
                val column_index = cursor.getColumnIndexOrThrow(column)
                return cursor.getString(column_index)
            }
        } finally {
            cursor?.close()
        }
        return null
    }

    private fun getFilePathForN(uri: Uri): String {
        // The query result is force-unwrapped, so a provider returning a null cursor throws here.
        val returnCursor = context.contentResolver.query(uri, null, null, null, null)!!
        val nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
        val sizeIndex = returnCursor.getColumnIndex(OpenableColumns.SIZE)
        returnCursor.moveToFirst()
        // Wrapping the display name in File(...).name keeps only its last path segment, so the
        // copy is written directly inside filesDir.
        val name = File(returnCursor.getString(nameIndex)).name
        val size = returnCursor.getLong(sizeIndex).toString()
        returnCursor.close()
        val file = File(context.filesDir, name);
        var inputStream: InputStream? = null
        var outputStream: FileOutputStream? = null
        try {
            inputStream = contentResolver.openInputStream(uri)!!
            outputStream = FileOutputStream(file)
            var read = 0
            val maxBufferSize = 1 * 1024 * 1024
            val bytesAvailable = inputStream.available()
            // Reads are capped at 1 MiB per chunk, using available() as a size hint when it is
            // smaller.
            var bufferSize = min(bytesAvailable, maxBufferSize)
            // available() 可能为0，空缓冲区读取永远不会返回-1
            if (bufferSize <= 0) bufferSize = maxBufferSize
            val buffers = ByteArray(bufferSize)
            while (inputStream.read(buffers).also { read = it } != -1) {
                outputStream.write(buffers, 0, read)
            }
            TLog.e("logcat", "Size " + file.length())
            inputStream.close()
            outputStream.close()
            TLog.e("logcat", "Path " + file.path)
            TLog.e("logcat", "Size " + file.length())
        } catch (e: Exception) {
            TLog.e("logcat", e.message)
            // A failed copy is only logged. The path is still returned and may point to a partial
            // or empty file.
            IO.close(inputStream, outputStream)
        }
        return file.path
    }

    /**
     * Lists the children of a document tree URI and logs each display name. It returns nothing, so
     * the caller's fallback through it ends with null.
     */
    fun getPath(dirUri: Uri) {
        // Throws if the URI is not a document URI, and the query result is force-unwrapped.
        val childrenUri = DocumentsContract.buildChildDocumentsUriUsingTree(dirUri, DocumentsContract.getDocumentId(dirUri))
        val supportedTypes = arrayOf(DocumentsContract.Document.COLUMN_DOCUMENT_ID, DocumentsContract.Document.COLUMN_DISPLAY_NAME, DocumentsContract.Document.COLUMN_MIME_TYPE, DocumentsContract.Document.COLUMN_LAST_MODIFIED, DocumentsContract.Document.COLUMN_SIZE)
        contentResolver.query(childrenUri, supportedTypes, null, null, null)!!.let {
            while (it.moveToNext()) {
                var docId = it.getString(0)
                var docUri = DocumentsContract.buildDocumentUriUsingTree(dirUri, docId)
                var name = it.getString(1)
                var mimeType = it.getString(2)
                var isDir: Boolean = DocumentsContract.Document.MIME_TYPE_DIR.equals(mimeType)
                var isHidden = name.startsWith(".")
                TLog.e("logcat", "name:$name")
            }
            it.close()
        }
    }

    /**
     * Matches the external storage documents provider by exact authority string. A null authority
     * returns false, as in the two checks below.
     */
    fun isExternalStorageDocument(uri: Uri): Boolean {
        return "com.android.externalstorage.documents" == uri.authority
    }

    fun isDownloadsDocument(uri: Uri): Boolean {
        return "com.android.providers.downloads.documents" == uri.authority
    }

    fun isMediaDocument(uri: Uri): Boolean {
        return "com.android.providers.media.documents" == uri.authority
    }
}
