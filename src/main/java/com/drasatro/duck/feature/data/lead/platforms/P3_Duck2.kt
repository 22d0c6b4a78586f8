/*
 * Parses rows of a ten-column export into LeadEntity objects. This layout puts a sequence column
 * first, so every field sits one position to the right of the eight-column layout. parseLine
 * checks the required cells, decodes the type, and fills the accounts by type before parsing the
 * date and amount. It then takes tags out of the remark with parseTag and removes each "#tag#"
 * marker, so the stored remark holds only the leftover text. Refund rows are skipped through
 * parseAttr.
 */
package com.drasatro.duck.feature.data.lead.platforms

import com.drasatro.duck.exception.LeadJumpException
import com.drasatro.duck.exception.LeadParseException
import com.drasatro.duck.feature.data.lead.LeadEntity
import com.drasatro.duck.util.TLog
import com.drasatro.duck.util.TimeUtils
import java.text.SimpleDateFormat

object P3_Duck2 : PlatformXLSX() {

    override val columns = listOf(
        "序号",
        "记账日期",
        "记账时间",
        "分类",
        "记账类型",
        "金额",
        "流出账户",
        "流入账户",
        "备注",
        "图片",
    )
    val columns2 = listOf(
        "序号",
        "记账日期",
        "记账时间",
        "分类",
        "记账类型",
        "金额",
        "流出账户",
        "流入账户",
        "备注",
    )

    override val dateFormat: SimpleDateFormat =
        TimeUtils.getSafeDateFormat("yyyy/MM/dd HH:mm:ss")

    val dateFormat2: SimpleDateFormat =
        TimeUtils.getSafeDateFormat("yyyy/MM/dd")

    /**
     * Cell positions follow columns: 1 date, 2 time, 3 category, 4 type, 5 amount, 6 outflow
     * account, 7 inflow account, 8 remark. Column 0, the sequence number, and column 9 are never
     * read.
     */
    override fun parseLine(index: Int, y: Int, columnList: List<String>): LeadEntity {
        val leadEntity = LeadEntity()
        val dateStr = columnList[1] + " " + columnList[2]
        val attrStr = columnList[4]
        val amountStr = columnList[5]
        // This is a var because the tag markers are cut out of it further down.
        var remarkStr = columnList[8]
        checkEmpty(
            Pair("记账类型", attrStr),
            Pair("金额", amountStr),
            Pair("记账日期", dateStr),
        )
        // A skipped type throws here, before the category, accounts, date or amount are checked.
        leadEntity.attr = parseAttr(attrStr)
        when (leadEntity.attr) {
            1, 2 -> {
                val categoryStr = columnList[3]
                checkEmpty(
                    Pair("分类", categoryStr),
                )
                // An expense (1) uses the outflow account in column 6 and an income (2) the inflow
                // account in column 7.
                leadEntity.capital =
                    parseCapitalName(if (leadEntity.attr == 1) columnList[6] else columnList[7])
                leadEntity.categoryName = parseCategoryName(categoryStr)
            }
            3 -> {
                val fromCapitalStr = columnList[6]
                val toCapitalStr = columnList[7]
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

        // 处理备注和标签
        leadEntity.tagList = parseTag(remarkStr)
        // Each returned tag is removed in its hashed form. If parseTag returned "food" for "lunch
        // #food#", the remark becomes "lunch " with its trailing space kept.
        if (leadEntity.tagList.isNotEmpty()) {
            leadEntity.tagList.forEach {
                remarkStr = remarkStr.replace("#$it#", "")
            }
        }
        leadEntity.remark = remarkStr

        TLog.e("logcat","entity.remark："+leadEntity.remark+" -- entity.tagList："+leadEntity.tagList.joinToString {it})
        return leadEntity
    }

    override fun parseDate(column: String, date_: String): String {
        return try {
            // The full date-time pattern is tried before the date-only one, because the date-only
            // pattern would also accept a string with a time and drop the time. An empty time cell
            // leaves a trailing space, which only the second pattern accepts.
            val date = try {
                dateFormat.parse(date_)
            } catch (e: Exception) {
                dateFormat2.parse(date_)
            }
            TimeUtils.getStorageFormat().format(date)
        } catch (e: Exception) {
            throw LeadParseException("""必要信息(%s)输入有误
错误原因:%s""".format(column, "${column}格式(${P3_Suishouji.dateFormat.toPattern()})错误:$date_"))
        }
    }

    /**
     * Refunds throw a LeadJumpException with their own message, separate from unknown types.
     */
    override fun parseAttr(attr: String): Int {
        return when (attr) {
            "支出" -> 1
            "收入" -> 2
            "退款" -> throw LeadJumpException("跳过退款")
            "转账" -> 3
            else -> throw LeadJumpException("跳过类型:$attr")
        }
    }
}
