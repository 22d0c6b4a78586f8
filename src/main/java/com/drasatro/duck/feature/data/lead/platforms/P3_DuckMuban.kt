/*
 * Parses rows of an import template into LeadEntity objects, reading from the row set by start_y.
 * The date and time cells may hold numbers or text, and parseLine merges them into one string
 * before validation. parseDate turns a numeric string into a date through doubleToDate. Text is
 * tried against six slash, dash and dot patterns, always the version with a time before the
 * date-only version. Tags come from parseTag, and the remark keeps only the text before the first
 * "#".
 */
package com.drasatro.duck.feature.data.lead.platforms

import com.drasatro.duck.exception.LeadJumpException
import com.drasatro.duck.exception.LeadParseException
import com.drasatro.duck.feature.data.lead.LeadEntity
import com.drasatro.duck.util.TimeUtils
import java.text.SimpleDateFormat

object P3_DuckMuban : PlatformXLSX() {

    override var start_y = 3

    override val columns = listOf(
        "记账日期",
        "记账时间（可不填）",
        "分类\n（转账无需填写分类）",
        "记账类型",
        "金额\n（勿填正负号、0）",
        "流出账户",
        "流入账户",
        "备注",
    )

    override val dateFormat: SimpleDateFormat =
        TimeUtils.getSafeDateFormat("yyyy/MM/dd HH:mm:ss")

    val dateFormat2: SimpleDateFormat =
        TimeUtils.getSafeDateFormat("yyyy/MM/dd")

    val dateFormat3: SimpleDateFormat =
        TimeUtils.getSafeDateFormat("yyyy-MM-dd")

    val dateFormat4: SimpleDateFormat =
        TimeUtils.getSafeDateFormat("yyyy-MM-dd HH:mm:ss")

    val dateFormat5: SimpleDateFormat =
        TimeUtils.getSafeDateFormat("yyyy.MM.dd")

    val dateFormat6: SimpleDateFormat =
        TimeUtils.getSafeDateFormat("yyyy.MM.dd HH:mm:ss")

    override fun parseLine(index: Int, y: Int, columnList: List<String>): LeadEntity {
        val leadEntity = LeadEntity()
         // 时间处理
         var dateStr =  ""
        // A numeric date is added to a numeric time, so 45000 and 0.5 give "45000.5". A numeric
        // date with a non-numeric time keeps only the date, as "45000.0". Otherwise the two texts
        // are joined with a space.
        if(isNumeric(columnList[0])) {
            val dateTime = columnList[0].toDouble()
            if(isNumeric(columnList[1])) {
                dateStr = (dateTime+columnList[1].toDouble()).toString()
            } else{
                dateStr = dateTime.toString()
            }
        } else{
            dateStr = columnList[0] + " " + columnList[1]
        }
        // Cell positions: 2 category, 3 type, 4 amount, 5 outflow account, 6 inflow account, 7
        // remark.
        val attrStr = columnList[3]
        val amountStr = columnList[4]
        val remarkStr = columnList[7]

        checkEmpty(
            Pair("记账类型", attrStr),
            Pair("金额", amountStr),
            Pair("记账日期", dateStr),
        )
        leadEntity.attr = parseAttr(attrStr)
        when (leadEntity.attr) {
            1, 2 -> {
                val categoryStr = columnList[2]
                checkEmpty(
                    Pair("分类", categoryStr),
                )
                // An expense (1) uses the outflow account and an income (2) the inflow account. A
                // transfer needs both and no category.
                leadEntity.capital =
                    parseCapitalName(if (leadEntity.attr == 1) columnList[5] else columnList[6])
                leadEntity.categoryName = parseCategoryName(categoryStr)
            }
            3 -> {
                val fromCapitalStr = columnList[5]
                val toCapitalStr = columnList[6]
                checkEmpty(
                    Pair("流出账户", fromCapitalStr),
                    Pair("流入账户", toCapitalStr),
                )
                leadEntity.from = parseCapitalName(fromCapitalStr)
                leadEntity.to = parseCapitalName(toCapitalStr)
            }
        }
        leadEntity.date = parseDate("记账日期", dateStr)
        leadEntity.amount = parseAmount("金额", amountStr)
        leadEntity.tagList = parseTag(remarkStr)
        // Only the text before the first "#" is kept, so "lunch#food#" becomes "lunch", and a
        // remark that starts with "#" becomes empty.
        leadEntity.remark = remarkStr.split("#")[0]

        return leadEntity
    }

    override fun parseAttr(attr: String): Int {
        // The type cell is trimmed first, so " 支出 " still maps to 1.
        return when (attr.trim()) {
            "支出" -> 1
            "收入" -> 2
            "转账" -> 3
            else -> throw LeadJumpException("跳过类型:$attr")
        }
    }

    override fun parseDate(column: String, date_: String): String {
        return try {
            // A numeric string, as produced in parseLine, skips the text patterns and goes to
            // doubleToDate.
            val date = if (isNumeric(date_)) {
                doubleToDate(date_.toDouble())
            }else {
                // The patterns are tried in this order: slash full, slash date, dash full, dash
                // date, dot full, dot date. Each date-only pattern comes after its full pattern so
                // that a time is not dropped. A blank time such as "2023-01-02 " fails the full
                // pattern and falls through to the date-only one.
                try {
                    dateFormat.parse(date_)
                } catch (e: Exception) {
                    try {
                        dateFormat2.parse(date_)
                    } catch (e: Exception) {
                        try {
                            dateFormat4.parse(date_)
                        } catch (e: Exception) {
                            try {
                                dateFormat3.parse(date_)
                            } catch (e: Exception) {
                                try {
                                    dateFormat6.parse(date_)
                                } catch (e: Exception) {
                                    dateFormat5.parse(date_)
                                }
                            }
                        }
                    }
                }
            }
            // Whichever branch succeeded, the date is written in the storage format. Any failure,
            // including one from the last pattern, becomes a LeadParseException.
            TimeUtils.getStorageFormat().format(date)
        } catch (e: Exception) {
            throw LeadParseException("""必要信息(%s)输入有误
错误原因:%s""".format(column, "${column}格式(${P3_Suishouji.dateFormat.toPattern()})错误:$date_"))
        }
    }
}
