/*
 * Exports bills from the StaticDataManager cache into a one-sheet Excel workbook through the jxl
 * library. Both suspend entry points do their work on Dispatchers.Default. Each creates the file
 * if it is missing, opens a workbook, lets writeSheet1 fill it, writes it, and closes it in
 * finally. They switch to Dispatchers.Main either to run the success callback or, on any
 * exception, to show a toast with the stack trace. writeSheet1 filters and orders bills and keeps
 * the row and serial counters. writeRow turns one bill into ten label cells and returns a Boolean
 * that tells writeSheet1 whether to advance those counters.
 */
package com.drasatro.duck.feature.data.export

import com.drasatro.duck.common.UserHelper
import com.drasatro.duck.data.model.Bill
import com.drasatro.duck.data.model.Book
import com.drasatro.duck.data.model.CapitalAccount
import com.drasatro.duck.data.model.Enclosure
import com.drasatro.duck.manager.StaticDataManager
import com.drasatro.duck.util.TimeUtils
import com.drasatro.duck.util.formatTime
import com.drasatro.duck.util.local
import com.drasatro.duck.util.string
import com.drasatro.duck.util.toast
import com.drasatro.duck.util.utc
import com.drasatro.duck.util.ext.isOpenCapital
import com.drasatro.duck.util.ext.isRefundable
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.File
import jxl.Workbook
import jxl.write.Label
import jxl.write.WritableSheet
import jxl.write.WritableWorkbook
import jxl.write.WriteException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object ExportHelper {

    /**
     * Shares its setup, error toast and closing with exportXLS, but closes the workbook before the
     * success callback runs.
     */
    suspend fun exportXLSAndroidQ(
        file: File,
        books: List<Book>,
        dateSpan: Array<String>?,
        exportImage: Boolean,
        attrList: List<Int>,
        capitalList: List<CapitalAccount>,
        success: () -> Unit
    ) {
        // In this variant, success runs from finally only when the workbook was created and written,
        // so it does not run after a write error has been shown in a toast.
        var written = false
        withContext(Dispatchers.Default) {
            if (!file.exists()) {
                file.createNewFile()
            }
            var workbook: WritableWorkbook? = null
            try {
                // If createWorkbook throws, workbook stays null, so the finally block neither
                // closes anything nor calls success.
                workbook = Workbook.createWorkbook(file)
                writeSheet1(
                    workbook, books, dateSpan, exportImage, attrList, capitalList
                )
                workbook.write()
                written = true
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    toast {
                        e.stackTraceToString()
                    }
                }
            } finally {
                workbook?.close()
                if (workbook != null && written) {
                    withContext(Dispatchers.Main) {
                        success()
                    }
                }
            }
        }
    }

    suspend fun exportXLS(
        file: File,
        books: List<Book>,
        dateSpan: Array<String>?,
        exportImage: Boolean,
        attrList: List<Int>,
        capitalList: List<CapitalAccount>,
        success: () -> Unit
    ) {
        withContext(Dispatchers.Default) {
            if (!file.exists()) {
                file.createNewFile()
            }
            var workbook: WritableWorkbook? = null
            try {
                workbook = Workbook.createWorkbook(file)
                writeSheet1(
                    workbook, books, dateSpan, exportImage, attrList, capitalList
                )
                workbook.write()
                // Here success is invoked inside try, before finally closes the workbook, so an
                // exception thrown by the callback itself is caught and shown as a toast.
                withContext(Dispatchers.Main) {
                    success()
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    toast {
                        e.stackTraceToString()
                    }
                }
            } finally {
                workbook?.close()
            }
        }
    }

    /**
     * Cell additions may throw WriteException; both export functions catch it and show it in a
     * toast.
     */
    @Throws(WriteException::class)
    fun writeSheet1(
        workbook: WritableWorkbook,
        books: List<Book>,
        dateSpan: Array<String>?,
        exportImage: Boolean,
        attrList: List<Int>,
        capitalList: List<CapitalAccount>
    ) {
        // An empty book list means no book restriction, and the sheet gets the fixed name;
        // otherwise the book names are joined into the sheet name.
        val sheetName = if (books.isEmpty()) {
            "所有账本"
        } else {
            books.joinToString("、") { it.name }
        }
        val sheet1 = workbook.createSheet(sheetName, 0)
        sheet1.addCell(Label(0, 0, "序号"))
        sheet1.addCell(Label(1, 0, "记账日期"))
        sheet1.addCell(Label(2, 0, "记账时间"))
        sheet1.addCell(Label(3, 0, "分类"))
        sheet1.addCell(Label(4, 0, "记账类型"))
        sheet1.addCell(Label(5, 0, "金额"))
        sheet1.addCell(Label(6, 0, "流出账户"))
        sheet1.addCell(Label(7, 0, "流入账户"))
        sheet1.addCell(Label(8, 0, "备注"))
        sheet1.addCell(Label(9, 0, "图片"))
        // line is the sheet row, where row 0 is the header. serialNumber is the sequence number shown
        // in column 0 and starts at 0. Both advance only when writeRow actually writes a row.
        var line = 1
        var serialNumber = 0
        // Empty books or capitalList give empty id strings, which the filter below reads as "no
        // restriction" for books; for accounts, the reading depends on the capital-account
        // setting.
        val bookIds = books.joinToString(",") { it.localId }
        val accountIds = capitalList.joinToString(",") { it.localId }
        val staticCache = StaticDataManager.getInstance()
        // Only indices 0 and 1 of dateSpan are used, converted with utc() so they compare directly
        // with createDate.
        val selectedDateSpan =
            if (dateSpan == null) null else arrayOf(dateSpan[0].utc(), dateSpan[1].utc())
        // Bills are sorted by ascending createDate, so serial numbers follow chronological order.
        staticCache.bills.sortedBy { it: Bill ->
            it.createDate
        }.forEach { bill ->
            // 是否在选择的账本范围内（退款不单独导出）
            if ((bookIds.contains(bill.accountBookId) || bookIds.isEmpty()) && bill.attribute != 4) {
                // 选择了账户，或未开启资产账户时的转账
                val flag = if (accountIds.isNotEmpty() ||
                    (!isOpenCapital() && bill.attribute == 3)
                ) {
                    // 记账账户或转账账户
                    if (accountIds.contains(bill.capitalAccountId) && !bill.capitalAccountId.isNullOrEmpty()) {
                        true
                    }
                    // 转账账户
                    else if (isOpenCapital() && bill.attribute == 3) {
                        // With capital accounts enabled, a transfer qualifies when either its
                        // source or its destination account is among the selected ones.
                        accountIds.contains(bill.transferFrom) || accountIds.contains(bill.transferTo)
                    } else {
                        // Reached, for example, when no accounts are selected, capital accounts
                        // are off and the bill is a transfer: accountIds is empty, so the first
                        // test fails and such transfers are left out.
                        false
                    }
                } else {
                    // No account is selected and the bill is not a transfer under disabled capital
                    // accounts, so the bill passes this filter.
                    true
                }
                if (flag) {
                    // A null span accepts every date; both bounds are inclusive.
                    val isInSpan = selectedDateSpan?.run {
                        (bill.createDate >= this[0] && bill.createDate <= this[1])
                    } ?: true
                    if (isInSpan) {
                        // A null category lets writeRow look up the bill's own category.
                        val canUse = writeRow(
                            sheet1,
                            staticCache,
                            line,
                            serialNumber.toString(),
                            attrList,
                            null,
                            exportImage,
                            bill
                        )
                        // canUse is false when attrList filters out this attribute; the counters
                        // then stay put, but the children below are still processed.
                        if (canUse) {
                            line++
                            serialNumber++
                        }
                        if (!bill.childList.isNullOrEmpty()) {
                            // Transfer children get full serial numbers of their own, and their
                            // category is replaced by one fixed label for attribute-1 children and
                            // by another for all other children.
                            if (bill.attribute == 3) {
                                bill.childList?.forEach {
                                    val rowFlag = if (it.attribute == 1) {
                                        writeRow(
                                            sheet1,
                                            staticCache,
                                            line,
                                            serialNumber.toString(),
                                            attrList,
                                            "手续费",
                                            exportImage,
                                            it
                                        )
                                    } else {
                                        writeRow(
                                            sheet1,
                                            staticCache,
                                            line,
                                            serialNumber.toString(),
                                            attrList,
                                            "优惠",
                                            exportImage,
                                            it
                                        )
                                    }
                                    if (rowFlag) {
                                        line++
                                        serialNumber++
                                    }
                                }
                            } else if (bill.attribute == 1) {
                                // Expense children share a dotted number with a 1-based suffix,
                                // such as "5.1" and "5.2", and advance only line, not serialNumber.
                                bill.childList?.forEachIndexed { index, billChild ->
                                    val rowFlag = writeRow(
                                        sheet1,
                                        staticCache,
                                        line,
                                        "${if (canUse) serialNumber - 1 else serialNumber}.${index + 1}",
                                        attrList,
                                        null,
                                        exportImage,
                                        billChild
                                    )
                                    // Only line advances here. With the parent written as 4,
                                    // serialNumber is now 5, so the children read "4.1" and "4.2";
                                    // if the parent was skipped, the prefix is the unchanged
                                    // serialNumber.
                                    if (rowFlag) {
                                        line++
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns false without touching the sheet when attrList is non-empty and lacks the code for
     * the bill's attribute: attribute 1 needs 1, 2 needs 0, 3 needs 2 and 4 needs 3. An empty
     * attrList accepts all attributes. Any other attribute value still writes a row, with empty
     * type and account cells.
     */
    @Throws(WriteException::class)
    fun writeRow(
        sheet: WritableSheet,
        dataManager: StaticDataManager,
        index: Int,
        id: String,
        attrList: List<Int>,
        categoryName: String?,
        exportImage: Boolean,
        bill: Bill
    ): Boolean {
        // createDate is converted to local time before being split into a date column and a time
        // column.
        val recordDate = bill.createDate.local().formatTime(TimeUtils.getSlashYearMonthDayFormat())
        val recordTime = bill.createDate.local().formatTime(TimeUtils.getHHmmssFormat())
        var recordType: String = ""
        var imageString = ""
        // A category passed in by the caller takes precedence over the bill's own category, and an
        // unknown category id gives an empty cell.
        var categoryNameStr = categoryName
            ?: dataManager.categoryMap[bill.categoryId]?.name
            ?: ""
        var recordAmount: String = ""
        var outAccount = ""
        var inAccount = ""
        if (bill.attribute == 1) {
            if (!attrList.contains(1) && attrList.isNotEmpty()) {
                return false
            }
            // 记账账户
            outAccount = dataManager.capitalMap[bill.capitalAccountId]?.name
                ?: ""
            // For attribute 1 the bill's account goes in the outgoing column; for attribute 2 it
            // goes in the incoming column.
            recordType = "支出"
        } else if (bill.attribute == 2) {
            if (!attrList.contains(0) && attrList.isNotEmpty()) {
                return false
            }
            inAccount = dataManager.capitalMap[bill.capitalAccountId]?.name
                ?: ""
            recordType = "收入"
        } else if (bill.attribute == 3) {
            if (!attrList.contains(2) && attrList.isNotEmpty()) {
                return false
            }
            // Transfers fill both account columns, from transferFrom and transferTo.
            outAccount = dataManager.capitalMap[bill.transferFrom]?.name ?: ""
            inAccount = dataManager.capitalMap[bill.transferTo]?.name ?: ""
            recordType = "转账"
        } else if (bill.attribute == 4) {
            if (!attrList.contains(3) && attrList.isNotEmpty()) {
                return false
            }
            // 退款使用原账单的分类
            categoryNameStr = dataManager.categoryMap[bill.parentBill.categoryId]?.name
                ?: ""
            // The account of an attribute-4 bill is written to the incoming column.
            inAccount = dataManager.capitalMap[bill.capitalAccountId]?.name
                ?: ""
            recordType = "退款"
        }
        // The amount is written as text through the string() extension, not as a numeric cell.
        recordAmount = bill.amount.string()
        // 是否是待报销
        var remarks: String = if (bill.isRefundable())"【待报销】" else ""
        // 添加标签
        if (!bill.tagIds.isNullOrEmpty()) {
            // Tag ids are comma-separated, and unknown ids are dropped by mapNotNull. Each
            // remaining tag becomes "#name#", and the tags are appended without separators after
            // the optional pending-reimbursement marker and before the free-text remarks.
            val tags = bill.tagIds.split(",").mapNotNull {
                dataManager.tagMap[it]
            }
            remarks += tags.map { "#${it.name}#" }
                .joinToString("")
        }
        // 添加备注
        remarks += bill.remarks ?: ""
        // 图片链接
        if (exportImage && !bill.images.isNullOrEmpty()) {
            // images holds a JSON list of Enclosure. Each entry becomes the user's imageDomain, a
            // slash and the fileName, and the entries are joined by newlines into one cell.
            // Malformed JSON throws, which reaches the callers' catch block.
            imageString =
                Gson().fromJson<List<Enclosure>>(
                    bill.images,
                    object : TypeToken<List<Enclosure>>() {}.type
                ).map {
                    "${UserHelper.getInstance().user.imageDomain}/${it.fileName}"
                }.joinToString("\n")
        }
        // The column order matches the header row that writeSheet1 writes, and index selects the
        // sheet row.
        sheet.addCell(Label(0, index, id))
        sheet.addCell(Label(1, index, recordDate))
        sheet.addCell(Label(2, index, recordTime))
        sheet.addCell(Label(3, index, categoryNameStr))
        sheet.addCell(Label(4, index, recordType))
        sheet.addCell(Label(5, index, recordAmount))
        sheet.addCell(Label(6, index, outAccount))
        sheet.addCell(Label(7, index, inAccount))
        sheet.addCell(Label(8, index, remarks))
        sheet.addCell(Label(9, index, imageString))
        // A true result tells writeSheet1 to advance its row counter and, except for expense
        // children, its serial counter.
        return true
    }
}
