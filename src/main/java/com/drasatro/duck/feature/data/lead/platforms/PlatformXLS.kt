/*
 * Base for Excel imports read with jxl. parse walks every sheet and every row after the first
 * start_y rows, collecting each cell's text. It passes that text to parseLine with the 1-based
 * sheet number and row number. Skipped rows are logged, and any other error aborts with a
 * LeadParseException.
 */
package com.drasatro.duck.feature.data.lead.platforms

import com.drasatro.duck.exception.LeadJumpException
import com.drasatro.duck.exception.LeadParseException
import com.drasatro.duck.feature.data.lead.LeadEntity
import com.drasatro.duck.util.TLog
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import jxl.Workbook
import jxl.read.biff.BiffException

//解析excel的父类
abstract class PlatformXLS : BasePlatform() {


    @Throws(LeadParseException::class, IOException::class, BiffException::class)
    override fun parse(file: File): List<LeadEntity> {
        val allEntities = mutableListOf<LeadEntity>()
        FileInputStream(file).use { fis ->
            val wb = Workbook.getWorkbook(fis)
            wb.sheets.forEachIndexed { tableIndex, sheet ->
                val rowData = mutableListOf<String>()
                //i是行，一行循环所有列，一个sheet循环所有行，一张表循环所有的sheet
                for (i in 0 until sheet.rows) {
                    if (i + 1 > start_y) {
                        try {
                            // One list is cleared and refilled for every row and passed to
                            // parseLine directly, so an implementation must read its values rather
                            // than keep the list.
                            rowData.clear()
                            // sheet.columns is the sheet's width, so every row yields the same
                            // number of cells, with empty text for blank ones.
                            for (j in 0 until sheet.columns) {
                                rowData.add(sheet.getCell(j, i).contents)
                            }
                            val lineNumber = i + 1//行从1开始
                            val entity = parseLine(tableIndex + 1, lineNumber, rowData)
                            allEntities.add(entity)
                        } catch (jump: LeadJumpException) {
                            //如果是忽略此行
                            TLog.e(
                                "logcat",
                                "跳过${i + 1}行:" + jump.message + "\nrow:" + rowData.joinToString { it })
                        } catch (e: Exception) {
                            throw LeadParseException(
                                e.message!! + String.format(
                                    "\n（导入文件第%s张表的第%s行）",
                                    tableIndex + 1,
                                    i + 1
                                )
                            )
                        }
                    }
                }
            }
        }
        return allEntities
    }

}
