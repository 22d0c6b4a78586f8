/*
 * Holds the shared row-to-LeadEntity helpers for each import platform. A subclass supplies the
 * header row number, header pattern and date format; isThisPlatform uses the first two to
 * recognise a file, and parseLine builds entities through the helpers here. Failure is signalled
 * by throwing: LeadJumpException skips a row, and LeadParseException reports malformed required
 * data.
 */
package com.drasatro.duck.feature.data.lead.platforms

import com.drasatro.duck.exception.LeadJumpException
import com.drasatro.duck.exception.LeadParseException
import com.drasatro.duck.feature.data.lead.LeadEntity
import com.drasatro.duck.util.TimeUtils
import com.drasatro.duck.util.supportEn2Cn1
import jxl.read.biff.BiffException
import org.xmlpull.v1.XmlPullParserException
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.regex.Pattern

abstract class BasePlatform {

    /**
     * 第一行
     */
    open var start_y = 1

    /**
     * 解析某一行数据
     * 获取到行数据列表之后需要在这里检测数据是否合法, 如果合法则进行下一步转换.
     *
     * 如果数据非法或者主动放弃, 将抛出异常
     */
    abstract fun parseLine(index: Int, y: Int, columnList: List<String>): LeadEntity

    open fun isThisPlatform(y: Int, row: Any): Boolean {
        // Only the row at start_y is tested; a Regex columns must match the whole row, which is
        // cast to String, while any other columns value is compared with equals.
        return y == start_y && when (columns) {
            is Regex -> (columns as Regex).matches(row as String)
            else -> columns == row
        }
    }

    /**
     * 解析数据文件
     */
    @Throws(LeadParseException::class, IOException::class, BiffException::class, XmlPullParserException::class)
    abstract fun parse(file: File): List<LeadEntity>

    abstract val dateFormat: SimpleDateFormat
    abstract val columns: Any

    /**
     * 检测列数据是否为空, 如果其中一个为空则直接停止解析.
     */
    fun checkEmpty(vararg column: Pair<String, String>) {
        // Pairs are checked in argument order and the first empty value throws; values are not
        // trimmed here, so callers trim first.
        for (i in column) {
            if (i.second.isEmpty()) {
                throw LeadJumpException ("必要信息(${i.first})未输入")
            }
        }
    }


    fun parseCategoryName(text: String): String {
        val categoryValue = if (text.isEmpty()) "" else text.replace("\"", "")
        // The Pair's second value is compared with 4 and its first is the cut length, so a second
        // of 6 with a first of 3 keeps three characters.
        val supportCharsLength = supportEn2Cn1(categoryValue, 4)

        return when {
            supportCharsLength.second > 4 -> categoryValue.substring(0, supportCharsLength.first)
            else -> categoryValue
        }
    }

    open fun parseCapitalName(text: String): String {
        return when {
            text.length > 8 -> text.substring(0, 8)
            else -> text
        }
    }

    open fun parseAmount(column: String, amount: String): Double {
        try {
            // Minus signs, commas, the ￥ and ¥ signs and quotes are stripped before conversion, so
            // "-1,234.50" becomes 1234.5; any failure becomes LeadParseException naming the
            // column.
            return regexAmount.replace(amount, "").toDouble()
        } catch (e: Exception) {
            throw LeadParseException ("必要信息(${column})输入有误\n错误原因:" + "格式不正确:(${amount})")
        }
    }

    @Throws(LeadJumpException::class)
    open fun parseAttr(attr: String): Int {
        return 1
    }

    open fun parseDate(column: String, date: String): String {
        try {
            return TimeUtils.getStorageFormat().format(dateFormat.parse(date))
        } catch (e: Exception) {
            throw LeadParseException ("必要信息(${column})输入有误\n错误原因:" + "${column}格式(${dateFormat.toPattern()})错误:${date}")
        }
    }

    /**
     * 解析tag标签数据
     */
    val tagRegex = "#([^#]+)#".toRegex()
    open fun parseTag(remark: String): Set<String>{
        return try {
            val tag = mutableSetOf<String>()
            // Matches do not overlap, so "#a#b#c#" yields {a, c}, and the set drops repeated tags.
            tagRegex.findAll(remark).forEach { i->
                //i.groupValues[0] 表示包含#号的标签 i.groupValues[1] 表示不包含#号的标签
                tag.add(i.groupValues[1])
            }
            tag
        } catch (e: Exception) {
            mutableSetOf()
        }
    }

    open fun doubleToDate(dVal: Double): Date? {
        val date = Date()
        // Subtracts 25569 from dVal, converts the remaining days to milliseconds and adds the
        // local timezone offset; 25570.5 gives 1.5 days of milliseconds plus that offset. The
        // result is never null.
        date.time = ((dVal - 25569) * 24 * 3600 * 1000 + date.timezoneOffset * 60 * 1000).toLong()
        return date
    }

    /**
     * 正则表达式-判断输入字符串是否为数字
     * @param str 待判断的字符串
     * @return true:是 false:否
     */
    open fun isNumeric(str: String): Boolean {
        // Digits may be followed by dots and more digits, so "12" and "3.5" match but "-1" and
        // ".5" do not.
        val pattern = Pattern.compile("[0-9]+\\.*[0-9]*")
        val isNum = pattern.matcher(str)
        return isNum.matches()
    }

    companion object {
        const val ERROR_UNKNOW_PLATFORM = "未识别出平台"
        const val ERROR_LINE = "\n（导入文件第%s张表的第%s行）"
        const val ERROR_MUST_INFO_EMPTY = "${"必要信息(%s)"}未输入"
        const val ERROR_MUST_INFO_ERROR = "${"必要信息(%s)"}输入有误\n错误原因:%s"

        val regexAmount = "[-,￥¥\"]".toRegex()
    }
}
