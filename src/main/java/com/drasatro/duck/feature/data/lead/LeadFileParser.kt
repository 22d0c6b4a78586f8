/*
 * Works out which bookkeeping app exported an imported file and hands the whole file to that app's
 * parser. parse sends files named ".csv" to the CSV path and others, by the type FileTypeUtils
 * reports, to the XLS or XLSX path. Each path reads rows in order and tests each one against a
 * fixed chain of platform detectors; the first match records its PLead, calls that detector's
 * parse on the file, and stops the scan. When nothing matches, an "import_appsource" event is sent
 * and LeadParseException is thrown. CSV text is decoded with a charset guessed from the first 4096
 * bytes, after skipping a UTF-8 BOM.
 */
package com.drasatro.duck.feature.data.lead

import android.util.Xml
import com.drasatro.duck.exception.LeadParseException
import com.drasatro.duck.feature.data.lead.platforms.P1_Alipay_PC
import com.drasatro.duck.feature.data.lead.platforms.P1_Alipay_Phone
import com.drasatro.duck.feature.data.lead.platforms.P1_Alipay_Phone3
import com.drasatro.duck.feature.data.lead.platforms.P1_Duck
import com.drasatro.duck.feature.data.lead.platforms.P1_Qianji
import com.drasatro.duck.feature.data.lead.platforms.P1_Qianji2
import com.drasatro.duck.feature.data.lead.platforms.P1_Qianji3
import com.drasatro.duck.feature.data.lead.platforms.P1_Shayu
import com.drasatro.duck.feature.data.lead.platforms.P1_Suishouji
import com.drasatro.duck.feature.data.lead.platforms.P1_Suishouji2
import com.drasatro.duck.feature.data.lead.platforms.P1_Timi
import com.drasatro.duck.feature.data.lead.platforms.P1_Wechat
import com.drasatro.duck.feature.data.lead.platforms.P1_Yiyu
import com.drasatro.duck.feature.data.lead.platforms.P2_Daodao
import com.drasatro.duck.feature.data.lead.platforms.P2_Daodao2
import com.drasatro.duck.feature.data.lead.platforms.P2_Duck
import com.drasatro.duck.feature.data.lead.platforms.P2_Haitun
import com.drasatro.duck.feature.data.lead.platforms.P2_Quanzi
import com.drasatro.duck.feature.data.lead.platforms.P2_Songshu
import com.drasatro.duck.feature.data.lead.platforms.P2_Wechat
import com.drasatro.duck.feature.data.lead.platforms.P2_Weijizhang
import com.drasatro.duck.feature.data.lead.platforms.P2_Yimu
import com.drasatro.duck.feature.data.lead.platforms.P2_Yimu_t
import com.drasatro.duck.feature.data.lead.platforms.P2_Youyu
import com.drasatro.duck.feature.data.lead.platforms.P3_Duck
import com.drasatro.duck.feature.data.lead.platforms.P3_Duck2
import com.drasatro.duck.feature.data.lead.platforms.P3_DuckMuban
import com.drasatro.duck.feature.data.lead.platforms.P3_Suishouji
import com.drasatro.duck.feature.data.lead.platforms.P3_Suishouji2
import com.drasatro.duck.feature.data.lead.platforms.P3_Wacai
import com.drasatro.duck.feature.data.lead.platforms.P3_Wacai2
import com.drasatro.duck.feature.data.lead.platforms.P3_Wangyi
import com.drasatro.duck.feature.data.lead.platforms.PLead
import com.drasatro.duck.feature.data.lead.platforms.PLead.*
import com.drasatro.duck.util.FileTypeUtils
import com.drasatro.duck.util.TLog
import com.drasatro.duck.util.UMUtils
import org.xmlpull.v1.XmlPullParser
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStreamReader
import java.util.Locale
import java.util.Scanner
import java.util.zip.ZipFile
import jxl.Workbook

/**
 * @Description: Lead 文件解析工具类
 */
object LeadFileParser {

    //共享数据文件
    const val SHARED_STRING = "xl/sharedStrings.xml"
    //数据文件
    const val SHEET1 = "xl/worksheets/sheet1.xml"


    /**
     * The extension test is case-sensitive and runs before any content check, so "a.csv" is never
     * type-sniffed while "A.CSV" goes to FileTypeUtils. Any type other than "XLS" or "XLSX"
     * throws.
     */
    fun parse(file: File): Pair<PLead, List<LeadEntity>> {
        TLog.e("logcat", "start-parse:${file.absolutePath}")
        if (file.name.endsWith(".csv")){
            return parseCSV(file)
        }
        val type = FileTypeUtils.getFileByFile(file)
        return when (type) {
            "XLS" -> parseXLS(file)
            "XLSX" -> parseXLSX(file)
            else -> throw LeadParseException("文件类型错误")
        }
    }

    /**
     *  csv格式解析
     */
    fun parseCSV(file: File): Pair<PLead, List<LeadEntity>> {
        // NONE doubles as the "no detector matched" flag tested after the loop, so no detector
        // branch may leave it unset.
        var platform = NONE
        var values = emptyList<LeadEntity>()
        TLog.e("logcat", "parseCSV")
        // The reader only serves detection; each platform parse receives the File and reads it
        // again on its own. Since use is inline, the return and throw below still close both the
        // scanner and the reader.
        buildCorrectReader(file).use { reader ->
            Scanner(reader).use { scanner ->
                TLog.e("logcat", "scanner-start")
                // Row numbers are 1-based: y is incremented before the first line is read, so the
                // first line is tested as y = 1. This matches the y+1 passed in the XLS path and
                // the r attribute in XLSX.
                var y = 0
                while (scanner.hasNextLine()) {
                    y++
                    val row = scanner.nextLine()
                    TLog.e("logcat", "csv-->row:${row}")
                    // Order decides ties. Rows are tried top to bottom and, within a row,
                    // detectors in this order. If P1_Timi matches row 1 and P1_Duck matches row 3,
                    // Timi wins because row 1 is tested first.
                    if (P1_Duck.isThisPlatform(y, row)) {
                        platform = DUCK_CSV
                        values = P1_Duck.parse(file)
                        break
                    }
                    if (P1_Timi.isThisPlatform(y, row)) {
                        platform = TIMI
                        values = P1_Timi.parse(file)
                        break
                    }
                    if (P1_Qianji.isThisPlatform(y, row)) {
                        platform = QIANJI
                        values = P1_Qianji.parse(file)
                        break
                    }
                    // Several detectors map to the same PLead, here three variants all reporting
                    // QIANJI. The caller sees one platform, but the parse that actually ran
                    // differs.
                    if (P1_Qianji2.isThisPlatform(y, row)) {
                        platform = QIANJI
                        values = P1_Qianji2.parse(file)
                        break
                    }
                    if (P1_Qianji3.isThisPlatform(y, row)) {
                        platform = QIANJI
                        values = P1_Qianji3.parse(file)
                        break
                    }
                    if (P1_Shayu.isThisPlatform(y, row)) {
                        platform = SHAYU
                        values = P1_Shayu.parse(file)
                        break
                    }
                    if (P1_Yiyu.isThisPlatform(y, row)) {
                        platform = YIYU
                        values = P1_Yiyu.parse(file)
                        break
                    }
                    if (P1_Alipay_PC.isThisPlatform(y, row)) {
                        platform = ALIPAY_PC
                        values = P1_Alipay_PC.parse(file)
                        break
                    }
                    if (P1_Alipay_Phone.isThisPlatform(y, row)) {
                        platform = ALIPAY_PHONE
                        values = P1_Alipay_Phone.parse(file)
                        break
                    }
                    if (P1_Alipay_Phone3.isThisPlatform(y, row)) {
                        platform = ALIPAY_PHONE
                        values = P1_Alipay_Phone3.parse(file)
                        break
                    }
                    if (P1_Wechat.isThisPlatform(y, row)) {
                        platform = WECHAT
                        values = P1_Wechat.parse(file)
                        break
                    }
                    if (P1_Suishouji.isThisPlatform(y, row)) {
                        platform = SUISHOUJI_CSV
                        values = P1_Suishouji.parse(file)
                        break
                    }
                    if (P1_Suishouji2.isThisPlatform(y, row)) {
                        platform = SUISHOUJI_CSV
                        values = P1_Suishouji2.parse(file)
                        break
                    }
                }
                // A found platform always comes with the values of the parse that set it, because
                // every match assigns both and breaks immediately.
                if (platform != NONE) {
                    return platform to values
                } else {
                    //可能是其他平台 上报给后台
                    UMUtils.onEvent("import_appsource", UMUtils.getPlatformValue(platform))
                    // platform is always NONE on this branch, so the event always carries
                    // getPlatformValue(NONE).
                    throw LeadParseException("未识别出平台")
                }
            }
        }
    }

    /**
     * xls 格式解析
     */
    fun parseXLS(file: File): Pair<PLead, List<LeadEntity>> {
        var platform = NONE
        var values = emptyList<LeadEntity>()
        TLog.e("logcat", "parseXLS")
        // The stream is closed by use when detection ends, whether a platform was found or the
        // exception was thrown.
        FileInputStream(file).use {
            val workbook = Workbook.getWorkbook(it)
            // Only the first sheet (index 0) is scanned for detection.
            val sheet = workbook.getSheet(0)
            // A single list is cleared and refilled for every row, so each detector call gets the
            // same list object holding that row's cells.
            val row = mutableListOf<String>()
            for (y in 0 until sheet.rows) {
                row.clear()
                // Each row gets exactly sheet.columns entries, one per column index, so every row
                // has the same length whether or not its trailing cells are blank.
                for (x in 0 until sheet.columns) {
                    val cell = sheet.getCell(x, y)
                    val contents = cell.contents
                    row.add(contents)
                }
                // Logging stops after the first 1000 rows to limit output on large sheets;
                // detection goes on for every row.
                if (y <1000) {
                    TLog.e("logcat", "xls-->y:${y}  row:${row.joinToString(",") { it }}")
                }
                // y is jxl's 0-based row index, and y+1 turns it into the 1-based row number the
                // detectors expect.
                if (P2_Youyu.isThisPlatform(y+1, row)) {
                    platform = YOUYU
                    values = P2_Youyu.parse(file)
                    break
                }
                if (P2_Daodao.isThisPlatform(y+1, row)) {
                    platform = DAODAO
                    values = P2_Daodao.parse(file)
                    break
                }
                if (P2_Daodao2.isThisPlatform(y+1, row)) {
                    platform = DAODAO
                    values = P2_Daodao2.parse(file)
                    break
                }
                if (P2_Haitun.isThisPlatform(y+1, row)) {
                    platform = HAITUN
                    values = P2_Haitun.parse(file)
                    break
                }
                if (P2_Duck.isThisPlatform(y+1, row)) {
                    platform = DUCK_XLS
                    values = P2_Duck.parse(file)
                    break
                }
                if (P2_Quanzi.isThisPlatform(y+1, row)) {
                    platform = QUANZI
                    values = P2_Quanzi.parse(file)
                    break
                }
                if (P2_Yimu.isThisPlatform(y+1, row)){
                    platform = YIMU
                    values = P2_Yimu.parse(file)
                    break
                }
                if (P2_Yimu_t.isThisPlatform(y+1, row)){
                    platform = YIMU
                    values = P2_Yimu_t.parse(file)
                    break
                }
                // Weijizhang also accepts a second header layout: start_y must equal the row
                // number and columns2 must equal the row element by element (List ==). For
                // example, start_y = 3 can only match when y = 2.
                if (P2_Weijizhang.isThisPlatform(y+1,row)
                    || P2_Weijizhang.let { p -> p.start_y == y+1 && p.columns2 == row }){
                    platform = WEIJIZHANG
                    values = P2_Weijizhang.parse(file)
                    break
                }
                if (P2_Songshu.isThisPlatform(y+1,row)){
                    platform = SONGSHU
                    values = P2_Songshu.parse(file)
                    break
                }
            }
            if (platform != NONE) {
                return platform to values
            } else {
                //可能是其他平台 上报给后台
                UMUtils.onEvent("import_appsource", UMUtils.getPlatformValue(platform))
                throw LeadParseException("未识别出平台")
            }
        }
    }

    /**
     *  xlsx 解析格式
     */
    fun parseXLSX(file: File): Pair<PLead, List<LeadEntity>> {
        TLog.e("logcat", "parseXLSX")
        var platform = NONE
        var values = emptyList<LeadEntity>()
        // The .xlsx file is opened as a zip archive; both SHARED_STRING and SHEET1 entries are
        // read from it.
        ZipFile(file).use { zipFile ->
        //获取sharedString
        val sharedStrings = mutableListOf<String>()
        // One pull parser is reused for both XML entries by calling setInput again, so the
        // shared-string pass must finish before the sheet pass starts.
        val parser = Xml.newPullParser()
        val sharedStringML = zipFile.getInputStream(zipFile.getEntry(SHARED_STRING))
        parser.setInput(sharedStringML, "utf-8")
        // The shared-string table is built first because sheet cells with t="s" only hold indexes
        // into it.
        var currentEventType: Int = parser.eventType
        while (currentEventType != XmlPullParser.END_DOCUMENT) {
            val type = parser.name
            when (currentEventType) {
                XmlPullParser.START_TAG -> {
                    if (type.equals("si", true)) {
                        // One entry per <si>; list position is taken as the shared-string index
                        // that cells with t="s" refer to.
                        sharedStrings.add("")
                    } else if (type.equals("t", true) && sharedStrings.isNotEmpty()) {
                        // Every <t> inside one <si> is appended, so rich-text runs merge into a
                        // single entry. For example, <si><r><t>Ab</t></r><r><t>c</t></r></si>
                        // gives "Abc".
                        sharedStrings[sharedStrings.lastIndex] += parser.nextText()
                    }
                }
            }
            currentEventType = parser.next()
        }
        // Only the entry at the sheet1 path is scanned for detection.
        val sheetMl = zipFile.getInputStream(zipFile.getEntry(SHEET1))
        parser.setInput(sheetMl, "utf-8")
        currentEventType = parser.eventType
        var y = 0
        var isSharedString = false
        var row = mutableListOf<String>()
        while (currentEventType != XmlPullParser.END_DOCUMENT) {
            val type = parser.name
            when (currentEventType) {
                XmlPullParser.START_TAG -> {
                    when (type.lowercase()) {
                        "row" -> {
                            val attributeValue = parser.getAttributeValue(null, "r")
                            // y comes from the row's own r attribute, so rows the file leaves out
                            // keep their true 1-based number instead of a running count.
                            y = attributeValue.toInt()
                            row.clear()
                        }
                        "c" -> {
                            val attributeValue = parser.getAttributeValue(null, "r")
                            val cellType = parser.getAttributeValue(null, "t")
                            // The flag holds until the next <c>, and a cell without a t attribute
                            // resets it to false.
                            isSharedString = cellType == "s"
                        }
                        "v" -> {
                            // For shared-string cells the <v> text is a 0-based index; for
                            // example, "2" selects the third collected <si>.
                            val c = if (isSharedString) {
                                val index = parser.nextText().toInt()
                                sharedStrings[index]
                            } else {
                                parser.nextText()
                            }
                            // Only cells that contain a <v> or <t> add an entry, so blank cells
                            // shift the positions that follow. A row with values in A and C but
                            // not B yields a two-element list.
                            row.add(c)
                        }
                        "t" -> {
                            // Inline-string cells keep their text in <t> under <is>, which is
                            // added to the row as is.
                            val c = parser.nextText()
                            row.add(c)
                        }
                    }
                }
                XmlPullParser.END_TAG -> {
                    when (type.lowercase()) {
                        "row" -> {
                            // Detection runs when a row closes, once all of its cells have been
                            // collected.
                            TLog.e("logcat", "xlsx-->row:${row.joinToString { it }}")
                            //检查是否支持的平台
                            if (P3_Wangyi.isThisPlatform(y, row)) {
                                platform = WANGYI
                                values = P3_Wangyi.parse(file)
                                // This break sits inside a when that is inside the while loop, so
                                // it leaves the while loop and stops reading the sheet at the
                                // first match.
                                break
                            }
                            if (P3_Suishouji.isThisPlatform(y, row)) {
                                platform = SUISHOUJI
                                values = P3_Suishouji.parse(file)
                                break
                            }
                            if (P3_Suishouji2.isThisPlatform(y, row)) {
                                platform = SUISHOUJI
                                values = P3_Suishouji2.parse(file)
                                break
                            }
                            if (P3_Wacai.isThisPlatform(y, row)) {
                                platform = WACAI
                                values = P3_Wacai.parse(file)
                                break
                            }
                            if (P3_Wacai2.isThisPlatform(y, row)) {
                                platform = WACAI
                                values = P3_Wacai2.parse(file)
                                break
                            }
                            if (P3_Duck.isThisPlatform(y, row)) {
                                platform = DUCK_XLSX
                                values = P3_Duck.parse(file)
                                break
                            }
                            // Like Weijizhang, this detector also accepts its second header,
                            // columns2, at exactly row start_y.
                            if (P3_Duck2.isThisPlatform(y, row)
                                || P3_Duck2.let { p -> p.start_y == y && p.columns2 == row }){
                                platform = DUCK_XLSX
                                values = P3_Duck2.parse(file)
                                break
                            }
                            if (P3_DuckMuban.isThisPlatform(y,row)) {
                                platform = DUCK_MUBAN
                                values = P3_DuckMuban.parse(file)
                                break
                            }
                            // An XLSX WeChat export is tested with P2_Wechat but reports the same
                            // WECHAT platform as the CSV detector.
                            if (P2_Wechat.isThisPlatform(y, row)) {
                                platform = WECHAT
                                values = P2_Wechat.parse(file)
                                break
                            }
                        }
                    }
                }
            }
            currentEventType = parser.next()
        }
        // The outcome rules are the same as in the CSV and XLS paths: a match returns its pair, no
        // match reports the event and throws.
        if (platform != NONE) {
            return platform to values
        } else {
            //可能是其他平台 上报给后台
            UMUtils.onEvent("import_appsource", UMUtils.getPlatformValue(platform))
            throw LeadParseException("未识别出平台")
        }
        }
    }

    @Throws(IOException::class)
    fun buildCorrectReader(file: File): InputStreamReader {
        // The stream is created before the probe, but the probe opens its own stream, so this one
        // is still at offset 0 when the BOM check runs.
        val fis = FileInputStream(file)
        // The charset must be known first, because the BOM skip only happens for names starting
        // with "UTF".
        val charset = detectCharsetByProbe(file) // 仅读取部分字节探测
        skipBomIfNeeded(fis, charset)
        // The returned reader owns fis; closing the reader closes the file stream.
        return InputStreamReader(fis, charset)
    }

    @Throws(IOException::class)
    private fun skipBomIfNeeded(fis: FileInputStream, charset: String) {
        // The check always starts from the beginning of the file, whatever was read from the
        // stream before.
        fis.channel.position(0)
        // "UTF-16LE" and "UTF-16BE" also pass this test, but their files never start with EF BB
        // BF, so they are rewound and their two-byte BOM is passed on to the decoder.
        if (charset.uppercase(Locale.ROOT).startsWith("UTF")) {
            val bom = ByteArray(3)
            val read = fis.read(bom, 0, 3)
            // When all three BOM bytes are present, the stream is left at offset 3 so the reader
            // never sees them.
            if (read == 3 && bom[0] == 0xEF.toByte() && bom[1] == 0xBB.toByte() && bom[2] == 0xBF.toByte()) {
                // Skip BOM
            } else {
                // A short file, or a UTF charset without a UTF-8 BOM, is rewound so no content
                // byte is lost.
                fis.channel.position(0)
            }
        }
    }

    /**
     * 只读取前 4KB 字节做嗅探。
     * 顺序：BOM -> UTF-16 BOM -> UTF-8 有效性检测 -> 回退 GBK。
     */
    private fun detectCharsetByProbe(file: File): String {
        // An empty file gives an empty probe, which passes isUtf8 and is read as UTF-8. The same
        // holds for pure ASCII.
        val probe = readProbeBytes(file, 4096)
        // UTF-8 BOM
        if (probe.size >= 3 &&
            probe[0] == 0xEF.toByte() && probe[1] == 0xBB.toByte() && probe[2] == 0xBF.toByte()
        ) return "UTF-8"

        // UTF-16 BOM
        if (probe.size >= 2) {
            // FF FE marks little-endian and FE FF big-endian; both need only two bytes, so they
            // are checked after the three-byte UTF-8 mark.
            if (probe[0] == 0xFF.toByte() && probe[1] == 0xFE.toByte()) return "UTF-16LE"
            if (probe[0] == 0xFE.toByte() && probe[1] == 0xFF.toByte()) return "UTF-16BE"
        }

        // 猜测 UTF-8
        if (isUtf8(probe)) return "UTF-8"

        // 回退 GBK
        return "GBK"
    }

    @Throws(IOException::class)
    private fun readProbeBytes(file: File, max: Int): ByteArray {
        FileInputStream(file).use { fis ->
            val bytes = ByteArray(max)
            // A single read call may return fewer than max bytes even when the file is longer, and
            // it returns -1 on an empty file. Both cases are handled below.
            val read = fis.read(bytes)
            return when {
                read <= 0 -> ByteArray(0)
                // The trimmed copy keeps the unused zero padding of the buffer out of the UTF-8
                // scan.
                read != max -> bytes.copyOf(read)
                else -> bytes
            }
        }
    }

    /**
     * Returns false at the first byte that breaks UTF-8 lead or continuation rules, which makes
     * detectCharsetByProbe fall back to GBK. For example, C4 E3: C4 is 110xxxxx and expects one
     * continuation byte, but E3 shr 6 is 0b11, so the check fails.
     */
    private fun isUtf8(bytes: ByteArray): Boolean {
        var i = 0
        while (i < bytes.size) {
            // Masking with 0xFF turns Kotlin's signed byte into 0..255, so 0xE4 compares as 228
            // rather than -28.
            val b1 = bytes[i].toInt() and 0xFF
            if (b1 <= 0x7F) {
                i++
                continue
            }
            // The lead byte sets how many continuation bytes follow. For example, 0xE4 = 1110 0100
            // gives 2. A stray continuation byte (0x80 to 0xBF) or any byte from 0xF8 up returns
            // false.
            val following = when {
                b1 shr 5 == 0b110 -> 1      // 110xxxxx
                b1 shr 4 == 0b1110 -> 2     // 1110xxxx
                b1 shr 3 == 0b11110 -> 3    // 11110xxx
                else -> return false
            }
            // Continuation bytes are checked as far as the array reaches, so a sequence cut
            // off at the end of the probe is accepted.
            for (j in 1..following) {
                if (i + j >= bytes.size) return true
                val b = bytes[i + j].toInt() and 0xFF
                // Each following byte must have the form 10xxxxxx. For example, 0xB8 shr 6 = 0b10
                // passes and 0x41 shr 6 = 0b01 fails.
                if (b shr 6 != 0b10) return false // 10xxxxxx
            }
            // Skips past the whole sequence. For example, E4 B8 AD moves i from 0 to 3.
            i += following + 1
        }
        // Reached only when every sequence checked out, including for an empty array.
        return true
    }
}
