/*
 * Checks importing bills from other apps' files into the signed-in book. Each test writes a file
 * into the app's cache dir. pickAndPreview then opens LeadIntroActivity from Mine, and pick
 * returns the file as a content uri served by PickedFiles, picks the first book and waits for
 * LeadEditActivity. Results are read from the preview's hint text, from LeadIntroActivity's static
 * bill lists and uncreated category and capital maps, or from BillDBHelper2 after a confirm. setUp
 * must run first: it grants the media permission and registers the provider under the authority
 * the uris use. xlsx writes minimal workbooks by hand, so the shared strings and any left-out
 * cells are under the test's control.
 */
package com.drasatro.duck.feature.data.lead

import android.Manifest
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.OpenableColumns
import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.drasatro.duck.JobKit.allTexts
import com.drasatro.duck.JobKit.click
import com.drasatro.duck.JobKit.tap
import com.drasatro.duck.JobKit.until
import com.drasatro.duck.JobKit.views
import com.drasatro.duck.R
import com.drasatro.duck.WithBackend
import com.drasatro.duck.feature.data.lead.platforms.P3_DuckMuban
import com.drasatro.duck.feature.main.MainActivity
import com.drasatro.duck.helper.db.BillDBHelper2
import com.drasatro.duck.util.local
import jxl.Workbook
import jxl.write.Label
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/** Bills imported from files of other apps, picked from Mine > 数据导入. */
class LeadImportTest : WithBackend(signedIn = true) {
    /**
     * A getter, so the cache dir is looked up on every use.
     */
    private val dir get() = RuntimeEnvironment.getApplication().cacheDir

    @Before
    fun setUp() {
        // The user allowed file access earlier.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        // This authority must match the one pick puts in its content uri.
        Robolectric.setupContentProvider(PickedFiles::class.java, "picked.files")
    }

    @Test
    fun aCsvFileOfTheAppsOwnFormatIsPreviewedAndImported() {
        // The third row lacks its amount: it is skipped, the other two come in.
        val csv = File(dir, "duck.csv").apply {
            writeText(
                "记账日期,记账时间,分类,记账类型,金额,流出账户,流入账户,备注\n" +
                    "2026/12/01,12:30:00,午餐,支出,25.5,,,面馆\n" +
                    "2026/12/02,09:00:00,薪水,收入,8000,,,十二月\n" +
                    "2026/12/03,10:00:00,午餐,支出,,,,忘了金额\n"
            )
        }
        val edit = pickAndPreview(csv)
        // The hint counts only importable rows: the row without an amount is dropped, leaving 2.
        assertEquals("可导入2条消费账单", edit.findViewById<TextView>(R.id.tv_can_hint)!!.text.toString())
        edit.tap(R.id.tv_confirm)
        // The import is saved asynchronously, so the bill count is polled.
        until("the import") { BillDBHelper2.queryBills(book.localId).size == 2 }
        // Sorting by amount fixes the order: 25.5 is the expense (attribute 1) and 8000 is the
        // income (attribute 2).
        val bills = BillDBHelper2.queryBills(book.localId).sortedBy { it.amount }
        assertEquals(listOf(25.5, 8000.0), bills.map { it.amount })
        assertEquals(listOf(1, 2), bills.map { it.attribute })
        assertEquals(listOf("面馆", "十二月"), bills.map { it.remarks })

        // 导入管理 lists the file; deleting the import takes its bills away.
        val intro = openIntro()
        intro.tap(R.id.tv_lead_manager)
        // The manager screen is built from the intent that tv_lead_manager started.
        val manager = Robolectric.buildActivity(LeadManagerActivity::class.java, shadowOf(intro).nextStartedActivity).setup().get()
        until("the imported file") { allTexts(manager.window.decorView).contains("duck.csv") }
        assertTrue(allTexts(manager.window.decorView).contains("收支2笔，转账0笔"))
        // single() holds because exactly one import exists, so there is exactly one delete icon.
        click(views(manager.window.decorView).single { it.id == R.id.iv_delete })
        idle()
        // The last tv_ok is the confirm button that the delete tap brought up.
        click(views(manager.window.decorView).last { it.id == R.id.tv_ok })
        until("the deletion") { BillDBHelper2.queryBills(book.localId).isEmpty() }
    }

    @Test
    fun xlsAndXlsxFilesAreRecognised() {
        val xls = File(dir, "duck.xls")
        // jxl writes a real .xls: the header is row 0 and the two bills are rows 1 and 2. The
        // header has a 图片 column that the data rows leave out.
        Workbook.createWorkbook(xls).apply {
            val sheet = createSheet("账单", 0)
            listOf(
                listOf("序号", "记账日期", "记账时间", "分类", "记账类型", "金额", "流出账户", "流入账户", "备注", "图片"),
                listOf("1", "2026/12/04", "08:00:00", "早餐", "支出", "6", "", "", "包子"),
                listOf("2", "2026/12/05", "18:00:00", "早餐", "支出", "7.5", "", "", "豆浆"),
            ).forEachIndexed { y, row -> row.forEachIndexed { x, s -> sheet.addCell(Label(x, y, s)) } }
            write()
            close()
        }
        assertEquals("可导入2条消费账单", pickAndPreview(xls).findViewById<TextView>(R.id.tv_can_hint)!!.text.toString())
        // billsCan holds the importable bills of the most recent preview; the next pickAndPreview
        // replaces them.
        assertEquals(listOf(6.0, 7.5), LeadIntroActivity.billsCan.map { it.amount })

        val header = listOf("记账日期", "记账时间", "分类", "记账类型", "金额", "流出账户", "流入账户", "备注")
        val rows = listOf(header, listOf("2026/12/06", "12:00:00", "红包", "收入", "66", "", "", "生日"))
        // distinct gives each text one shared-string index, and xlsx looks it up with indexOf.
        val strings = rows.flatten().distinct()
        val xlsx = xlsx("duck.xlsx", rows, strings) { "<si><t>$it</t></si>" }
        assertEquals("可导入1条消费账单", pickAndPreview(xlsx).findViewById<TextView>(R.id.tv_can_hint)!!.text.toString())
        assertEquals(listOf(66.0), LeadIntroActivity.billsCan.map { it.amount })
    }

    @Test
    fun anXlsxRowWithAnEmptyFirstCellAndARichTextStringKeepsItsColumns() {
        // The data row has no 序号 cell, and its category is one shared string in two formatted runs.
        val header = listOf("序号", "记账日期", "记账时间", "分类", "记账类型", "金额", "流出账户", "流入账户", "备注")
        val rows = listOf(header, listOf("", "2026/12/06", "12:00:00", "稿费", "收入", "66", "", "", "生日"))
        // Empty strings are dropped, so the missing 序号 cell gets no <c> and the row starts at
        // column B. sortedBy puts 稿费 first (false sorts before true), so its shared-string index
        // is 0.
        val strings = rows.flatten().filter { it.isNotEmpty() }.distinct().sortedBy { it != "稿费" }
        val xlsx = xlsx("duck2.xlsx", rows, strings) {
            // 稿费 is split into two runs, bold 稿 and plain 费, which the reader has to join back
            // into one text.
            if (it == "稿费") "<si><r><rPr><b/></rPr><t>稿</t></r><r><t>费</t></r></si>" else "<si><t>$it</t></si>"
        }
        assertEquals("可导入1条消费账单", pickAndPreview(xlsx).findViewById<TextView>(R.id.tv_can_hint)!!.text.toString())
        val bill = LeadIntroActivity.billsCan.single()
        assertEquals(listOf(66.0, 2), listOf(bill.amount, bill.attribute))
        assertEquals("生日", bill.remarks)
        // 稿费 is not yet a category, so the bill points at the localId that unCreateICategoryMap
        // holds under that name.
        assertEquals(LeadIntroActivity.unCreateICategoryMap["稿费"]!!.localId, bill.categoryId)
    }

    @Test
    fun aSuishoujiFileBringsItsTransfersAndKeepsSameNamedSubcategoriesApart() {
        // A transfer is a 转入 row and then its 转出 row; both parents get their own new 装备.
        val csv = File(dir, "suishouji.csv").apply {
            writeText(
                "随手记\n交易类型,日期,类别,子类别,项目,账户,账户币种,金额,成员,商家,备注,关联Id\n" +
                    "支出,2026/12/01 12:00,露营,装备,,测试钱包,CNY,20,,,帐篷,\n" +
                    "支出,2026/12/02 08:00,潜水,装备,,测试钱包,CNY,5,,,面镜,\n" +
                    "转入,2026/12/03 09:00,,,,测试储蓄卡,CNY,100,,,,1\n" +
                    "转出,2026/12/03 09:00,,,,测试钱包,CNY,100,,,,1\n"
            )
        }
        pickAndPreview(csv)
        // Both lists are searched, so the checks hold whichever list a bill falls into.
        val bills = LeadIntroActivity.billsCan + LeadIntroActivity.billsCant
        // Capital ids are mapped to names, so transferFrom and transferTo can be compared by name.
        val names = LeadIntroActivity.unCreateCapitalMap.values.associate { it.localId to it.name }
        // single() requires the two linked rows to become exactly one bill with attribute 3.
        val transfer = bills.single { it.attribute == 3 }
        assertEquals(listOf("测试钱包", "测试储蓄卡", 100.0), listOf(names[transfer.transferFrom], names[transfer.transferTo], transfer.amount))
        val parents = listOf("帐篷", "面镜").map { remark ->
            val id = bills.single { it.remarks == remark }.categoryId
            // Finds the uncreated parent whose childShowList holds this bill's category. Getting
            // two different parents shows that each 装备 stayed under its own parent.
            LeadIntroActivity.unCreateECategoryMap.values.single { p -> p.childShowList.orEmpty().any { it.localId == id } }.name
        }
        assertEquals(listOf("露营", "潜水"), parents)
    }

    @Test
    fun aTemplateRowWithADashedDateKeepsItsTime() {
        // The app's import template: two lines of hints, its header on the third row, then the bills.
        val rows = listOf(listOf("说明"), listOf("说明"), P3_DuckMuban.columns, listOf("2026-12-07", "12:30:00", "午餐", "支出", "20"))
        pickAndPreview(xlsx("muban.xlsx", rows, rows.flatten().distinct()) { "<si><t>$it</t></si>" })
        // The createDate, converted with local(), must keep 12:30:00 from the row, giving
        // 20261207123000.
        assertEquals("20261207123000", LeadIntroActivity.billsCan.single().createDate.local())
    }

    @Test
    fun aFileOfNoKnownFormatIsRefused() {
        val intro = openIntro()
        // A plain-text file matches none of the formats the import knows.
        pick(intro, File(dir, "notes.txt").apply { writeText("just some notes") })
        until("the error dialog") { allTexts(intro.window.decorView).contains("文件类型错误") }
        assertTrue(allTexts(intro.window.decorView).contains("导入失败"))
        // After the refusal, no preview is started and the book stays empty.
        assertEquals(null, shadowOf(intro).nextStartedActivity)
        assertEquals(0L, BillDBHelper2.queryBillsCount(book.localId))
    }

    private fun openIntro(): LeadIntroActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        main.tap(R.id.ll_3)
        idle()
        main.tap(R.id.view_import)
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(LeadIntroActivity::class.java.name, intent.component?.className)
        return Robolectric.buildActivity(LeadIntroActivity::class.java, intent).setup().get()
    }

    /** Picks [file] in the system picker (a documents provider hands back a content uri) and the book to import into. */
    private fun pick(intro: LeadIntroActivity, file: File) {
        intro.tap(R.id.tv_select_file)
        // The file button starts a chooser for a result.
        val chooser = shadowOf(intro).nextStartedActivityForResult
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.action)
        // The same chooser is taken off the plain started-activity list, so pickAndPreview's wait
        // sees the preview intent next.
        shadowOf(intro).nextStartedActivity
        // The uri path is the file's absolute path, which PickedFiles turns back into the file.
        val uri = Uri.parse("content://picked.files" + file.absolutePath)
        // Delivers the uri as if the picker had returned it with RESULT_OK.
        shadowOf(intro).receiveResult(chooser.intent, Activity.RESULT_OK, Intent().setData(uri))
        idle()
        val books = views(intro.window.decorView).filterIsInstance<RecyclerView>().single { it.id == R.id.recyclerView }
        // The first row of the books list is the book the import goes into.
        click(books.getChildAt(0))
    }

    private fun pickAndPreview(file: File): LeadEditActivity {
        val intro = openIntro()
        pick(intro, file)
        var next: Intent? = null
        // next is set inside the polling block, so it holds the preview intent once the loop ends.
        until("the preview") { next = shadowOf(intro).nextStartedActivity; next != null }
        assertEquals(LeadEditActivity::class.java.name, next!!.component?.className)
        val edit = Robolectric.buildActivity(LeadEditActivity::class.java, next).setup().get()
        idle()
        return edit
    }

    /** A one-sheet xlsx of [rows], each cell a shared string of [strings], each written by [si]; empty cells left out. */
    private fun xlsx(name: String, rows: List<List<String>>, strings: List<String>, si: (String) -> String): File {
        val xlsx = File(dir, name)
        // The zip holds only workbook.xml, sharedStrings.xml and sheet1.xml, with no content-types
        // or relationship parts.
        ZipOutputStream(xlsx.outputStream()).use { zip ->
            fun entry(name: String, text: String) {
                zip.putNextEntry(ZipEntry(name)); zip.write(text.toByteArray()); zip.closeEntry()
            }
            entry("xl/workbook.xml", "<workbook><sheets><sheet name=\"账单\" sheetId=\"1\"/></sheets></workbook>")
            entry("xl/sharedStrings.xml", "<sst>" + strings.joinToString("", transform = si) + "</sst>")
            entry("xl/worksheets/sheet1.xml", "<worksheet><sheetData>" + rows.withIndex().joinToString("") { (y, row) ->
                "<row r=\"${y + 1}\">" + row.withIndex().joinToString("") { (x, s) ->
                    if (s.isEmpty()) "" else "<c r=\"${'A' + x}${y + 1}\" t=\"s\"><v>${strings.indexOf(s)}</v></c>"
                } + "</row>"
            } + "</sheetData></worksheet>")
        }
        return xlsx
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))

    /** The documents provider that hands the picked file to the app. */
    class PickedFiles : ContentProvider() {
        override fun onCreate() = true
        // Returns the display name and size of the file named by the uri's path.
        override fun query(uri: Uri, p: Array<out String>?, s: String?, a: Array<out String>?, o: String?) =
            MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE)).apply {
                addRow(arrayOf(File(uri.path!!).name, File(uri.path!!).length()))
            }
        // Opens the same file read-only. The remaining overrides write nothing and report no
        // changes.
        override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
            ParcelFileDescriptor.open(File(uri.path!!), ParcelFileDescriptor.MODE_READ_ONLY)
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, a: Array<out String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<out String>?) = 0
    }
}
