/*
 * Base for CSV imports. parse reads the file line by line and splits each line after the header
 * rows on commas outside double quotes. It hands the cells to the subclass's parseLine as sheet 1.
 * Rows that throw LeadJumpException are logged and skipped; any other failure stops the import
 * with a LeadParseException naming the sheet and line.
 */
package com.drasatro.duck.feature.data.lead.platforms

import com.drasatro.duck.exception.LeadJumpException
import com.drasatro.duck.exception.LeadParseException
import com.drasatro.duck.feature.data.lead.LeadEntity
import com.drasatro.duck.feature.data.lead.LeadFileParser
import com.drasatro.duck.util.TLog
import java.io.File
import java.io.IOException
import java.util.Scanner

/**
 * 解析csv类型的基本父类
 */
abstract class PlatformCSV : BasePlatform() {

    /**
     * Matches a comma only when an even number of double quotes follows it up to the end of the
     * line, so a,"b,c",d splits into a, "b,c" and d, keeping the quotes.
     */
    val regex: Regex = ",(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)".toRegex()

    @Throws(LeadParseException::class, IOException::class)
    override fun parse(file: File): List<LeadEntity> {
        val allEntities = mutableListOf<LeadEntity>()
        LeadFileParser.buildCorrectReader(file).use { reader ->
            Scanner(reader).use { scanner ->
                var lineNumber = 1
                while (scanner.hasNextLine()) {
                    // 如果当前行号大于 start_y，就解析这一行
                    val rowData: String = scanner.nextLine()
                    // lineNumber counts from 1, so start_y is the number of leading lines skipped.
                    if (lineNumber > start_y) {
                        try {
                            val row = rowData.split(regex)
                            val entity = parseLine(1, lineNumber, row)
                            allEntities.add(entity)
                        } catch (jump: LeadJumpException) {
                            //如果是忽略此行
                            TLog.e(
                                "logcat", "跳过${lineNumber}行:" + jump.message + "\nrow:" + rowData
                            )
                        } catch (e: Exception) {
                            throw LeadParseException(
                                e.message!! + String.format(
                                    "\n（导入文件第%s张表的第%s行）",
                                    1,
                                    lineNumber
                                )
                            )
                        }
                    }
                    // 每读取一行就递增行号
                    lineNumber++
                }
            }
        }
        return allEntities
    }

    /**
     * Strips one pair of surrounding double quotes, so "12.5" becomes 12.5. Null, an empty string
     * or a lone quote fail inside the try and give an empty string.
     */
    fun String?.removeDqm(): String {
        return try {
            var text = this.orEmpty()
            val top = text.substring(0, 1)
            if (top == "\"") {
                //5746.43","2023/7/6 9:08:49
                val last = text.substring(text.length - 1, text.length)
                if (last == "\"") {
                    text = text.substring(1, text.length - 1)
                }
            }
            text
        } catch (e: Exception) {
            ""
        }
    }
}
