/*
 * Reads an .xlsx workbook, opened as a zip archive, and turns the rows of its first three
 * worksheets into LeadEntity objects. parse first loads the shared-strings part into a list. It
 * then reuses the same pull parser for each sheet through parseSheet, which hands each finished
 * row, with its row number, to parseLine together with the sheet number. Each row is a list of
 * strings indexed by column: skipped columns are filled with empty strings, and the row is padded
 * to the size of columns. Rows that throw LeadJumpException are logged and skipped, and any other
 * failure stops the import with a LeadParseException naming the sheet and row.
 */
package com.drasatro.duck.feature.data.lead.platforms

import android.util.Xml
import com.drasatro.duck.exception.LeadJumpException
import com.drasatro.duck.exception.LeadParseException
import com.drasatro.duck.feature.data.lead.LeadEntity
import com.drasatro.duck.util.TLog
import java.io.File
import java.io.IOException
import java.util.zip.ZipFile
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException

/**
 * 说明：xls
 * Xls文件的读取文本格式顺序并不一定与显示顺序一直，所以取值时以各个文件自自定义的顺序为准
 *
 * value 为null的情况解决
 * sample:
 *   <row r="1">
 *      <c r="A1" s="27" t="s">
 *          <v>0</v>
 *      </c>
 *      <c r="B1" s="27" t="s">
 *          <v>1</v>
 *      </c>
 *      <c r="C1" s="45" t="s">
 *          <v>2</v>
 *      </c>
 *      <c r="D1" s="51" t="s">  < == WARNING: 这里开始跳过了E1的value节点
 *          <v>3</v>
 *      </c>
 *      </row>
 * 解决方法:
 *         当有新的<c></c>节点的时候，判断节点的列下标是否比上一个节点的大1
 *         不是的话就在当前下标跟上个节点下标之间
 *         插入空字符串保证节点长度一致性
 */
@Suppress("MemberVisibilityCanBePrivate")
abstract class PlatformXLSX : BasePlatform() {

    /**
     * Leads come back in sheet order 1, 2, 3 and, within each sheet, in document row order; the
     * finally block closes the zip even when a sheet throws.
     */
    @Throws(LeadParseException::class, IOException::class, XmlPullParserException::class)
    override fun parse(file: File): List<LeadEntity> {
        val result = mutableListOf<LeadEntity>()
        val zipFile = ZipFile(file)
        try {
        val sharedList = mutableListOf<String>()
        val parser = Xml.newPullParser()
        var eventType: Int
        var tagName: String?
        parser.setInput(zipFile.getInputStream(zipFile.getEntry(SHARED_STRING)), "utf-8")
        eventType = parser.eventType
        while (eventType != XmlPullParser.END_DOCUMENT) {
            tagName = parser.name
            eventType = when (eventType) {
                XmlPullParser.START_DOCUMENT -> {
                    parser.next()
                }
                XmlPullParser.START_TAG -> {
                    when {
                        // Each <si> starts one entry and its <t> texts are joined into it, so a
                        // position in sharedList matches the number stored in a shared cell.
                        tagName.equals("si", true) -> {
                            sharedList.add("")
                            parser.next()
                        }
                        tagName.equals("t", true) -> {
                            // Joining every <t> under one <si> merges rich-text runs, so
                            // <si><r><t>ab</t></r><r><t>c</t></r></si> becomes the single entry
                            // "abc".
                            val line = parser.nextText()
                            sharedList[sharedList.size - 1] += line
                            parser.next()
                        }
                        else -> parser.next()
                    }
                }
                XmlPullParser.END_TAG -> {
                    parser.next()
                }
                else -> {
                    parser.next()
                }
            }
        }

        // Each lambda forwards its sheet number so parseLine can tell the sheets apart.
        parseSheet(1, zipFile, parser, sharedList, SHEET1, result) { list, pos: Int ->
            this.parseLine(1, pos, list)
        }
        parseSheet(2, zipFile, parser, sharedList, SHEET2, result) { list, pos: Int ->
            this.parseLine(2, pos, list)
        }
        parseSheet(3, zipFile, parser, sharedList, SHEET3, result) { list, pos: Int ->
            this.parseLine(3, pos, list)
        }

        return result
        } finally {
            zipFile.close()
        }
    }

    @Throws(LeadParseException::class, IOException::class, XmlPullParserException::class)
    fun parseSheet(
            sheetIndex: Int,
            zipFile: ZipFile,
            parser: XmlPullParser,
            stringList: List<String>,
            sheet: String,
            result: MutableList<LeadEntity>,
            parseLine: (List<String>, pos: Int) -> LeadEntity
    ) {

        // end_x is the expected row width, taken from the number of entries in columns, and is
        // used to pad short rows.
        val end_x = (this.columns as List<*>).size

        // A workbook without this sheet part adds nothing and is not treated as an error.
        val sheetEntry = zipFile.getEntry(sheet)
                ?: return

        parser.setInput(zipFile.getInputStream(sheetEntry), "utf-8")

        var eventType: Int
        var tagName: String?
        var x = 0
        var preX = 0
        var y = 0
        var isShare = false
        val row = mutableListOf<String>()
        eventType = parser.eventType
        while (eventType != XmlPullParser.END_DOCUMENT) {
            tagName = parser.name
            eventType = when (eventType) {
                XmlPullParser.START_DOCUMENT -> {
                    parser.next()
                }
                XmlPullParser.START_TAG -> {
                    when {
                        tagName.equals("row", true) -> {
                            // r on <row> is the 1-based row number; it is compared with start_y
                            // and reported in log and error messages.
                            y = parser.getAttributeValue(null, "r").toInt()
                            row.clear()
                            x = 0
                            // Starting preX at -1 makes a value in column A (x 0) give a gap of 1,
                            // so no filler is inserted before it.
                            preX = -1
                            parser.next()
                        }
                        tagName.equals("c", true) -> {
                            val cell = parser.getAttributeValue(null, "r")
                            // t="s" marks a shared-string cell whose <v> holds an index into
                            // stringList rather than the text itself.
                            isShare = parser.getAttributeValue(null, "t") == "s"
                            // Only the first character of the cell reference is looked up, so "C7"
                            // gives x 2.
                            x = X_MAP[cell.substring(0, 1)]!!
                            parser.next()
                        }
                        tagName.equals("v", true) -> {
                            // 当有value的时候:
                            //      xy不符合坐标就插入空字符串
                            //      xy上一个坐标变为当前xy下标
                            val gap = x - preX
                            // Worked example: the previous value was in B (preX 1) and this one is
                            // in E (x 4), so gap is 3 and two empty strings fill C and D before
                            // E's value.
                            if (gap > 1) {
                                for (i in 0 until gap - 1) {
                                    row.add("")
                                }
                            }

                            val line = if (isShare) {
                                // A non-numeric or out-of-range index throws here, outside the
                                // row's try block, so it leaves parseSheet as is rather than as a
                                // LeadParseException.
                                stringList[parser.nextText().toInt()]
                            } else {
                                parser.nextText()
                            }

                            row.add(line)
                            preX = x
                            parser.next()
                        }
                        // Inline text is appended straight to the row, with no gap filling and no
                        // change to preX.
                        tagName.equals("t", true) -> {
                            val line = parser.nextText()
                            row.add(line)
                            parser.next()
                        }
                        else -> {
                            parser.next()
                        }
                    }
                }
                XmlPullParser.END_TAG -> {
                    when {
                        tagName.equals("row", true) -> {
                            // Rows numbered at or below start_y are ignored entirely.
                            if (y > this.start_y) {
                                try {
                                    // Short rows are padded to end_x so that parseLine can read
                                    // every configured column; longer rows are passed on
                                    // unchanged.
                                    if (row.size < end_x) {
                                        val size = end_x - row.size
                                        for (i in 0 until size) row.add("")
                                    }

                                    // 解析一行数据
                                    val lead = parseLine(row, y)

                                    result.add(lead)
                                } catch (e: LeadJumpException) {
                                    // LeadJumpException drops only this row: the sheet path, row
                                    // number and cell values are logged, and parsing continues
                                    // with the next row.
                                    TLog.e("logcat", "跳过$sheet-${y}行:${e.message}" + "\nrow:${row.joinToString { it }}")
                                } catch (e: Exception) {
                                    // Any other exception aborts the whole import; it is rethrown
                                    // as LeadParseException, with the sheet number, row number and
                                    // row contents added to the message.
                                    throw LeadParseException(e.message!!+ String.format("\n（导入文件第%s张表的第%s行）", sheetIndex, y) + "\nrow:" + row.joinToString { it })
                                }
                            }
                            parser.next()
                        }
                        else -> {
                            parser.next()
                        }
                    }
                }
                else -> {
                    parser.next()
                }
            }
        }
    }

    /**
     * Strips one pair of surrounding double quotes, so "\"abc\"" gives abc, and turns null into
     * "". For an empty string, substring throws and the catch returns "".
     */
    fun String?.removeDqm(): String {
        return try {
            var value = this
            if (value?.substring(0, 1) == "\"" && value.substring(value.length - 1, value.length) == "\"") {
                value = value.substring(1, value.length - 1)
            } else if (value == null) {
                value = ""
            }
            value
        } catch (e: Exception) {
            ""
        }
    }

    companion object {
        /**
         * These are fixed entry paths inside the xlsx archive, and only the three sheet paths
         * listed here are ever read.
         */
        const val SHARED_STRING = "xl/sharedStrings.xml"

        const val SHEET1 = "xl/worksheets/sheet1.xml"
        const val SHEET2 = "xl/worksheets/sheet2.xml"
        const val SHEET3 = "xl/worksheets/sheet3.xml"

        /**
         * Maps a column letter to its 0-based index, which becomes x and is compared with preX to
         * find skipped columns.
         */
        val X_MAP = mapOf(
                Pair("A", 0), Pair("B", 1), Pair("C", 2), Pair("D", 3), Pair("E", 4), Pair("F", 5), Pair("G", 6),
                Pair("H", 7), Pair("I", 8), Pair("J", 9), Pair("K", 10), Pair("L", 11), Pair("M", 12), Pair("N", 13),
                Pair("O", 14), Pair("P", 15), Pair("Q", 16), Pair("R", 17), Pair("S", 18), Pair("T", 19), Pair("U", 20),
                Pair("V", 21), Pair("W", 22), Pair("X", 23), Pair("Y", 24), Pair("Z", 25)
        )
    }
}
