/*
 * Turns one row of an eight-column spreadsheet export into a LeadEntity. parseLine reads cells by
 * position and checks the required ones with checkEmpty. It decodes the record type with
 * parseAttr, fills in the accounts and category for that type, and then converts the date and
 * amount. parseDate is overridden so that a date with or without a time is accepted.
 */
package com.drasatro.duck.feature.data.lead.platforms

import com.drasatro.duck.exception.LeadJumpException
import com.drasatro.duck.exception.LeadParseException
import com.drasatro.duck.feature.data.lead.LeadEntity
import com.drasatro.duck.util.TimeUtils
import java.text.SimpleDateFormat

object P3_Duck : PlatformXLSX() {

    override val columns = listOf(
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
     * Cell positions follow columns: 0 date, 1 time, 2 category, 3 type, 4 amount, 5 outflow
     * account, 6 inflow account, 7 remark.
     */
    override fun parseLine(index: Int, y: Int, columnList: List<String>): LeadEntity {
        val leadEntity = LeadEntity()
        val dateStr = columnList[0] + " " + columnList[1]
        val attrStr = columnList[3]
        val amountStr = columnList[4]
        val remarkStr = columnList[7]
        checkEmpty(
            Pair("记账类型", attrStr),
            Pair("金额", amountStr),
            Pair("记账日期", dateStr),
        )
        // parseAttr runs before the date and amount are parsed, so a row of an unlisted type is
        // rejected with LeadJumpException before its date or amount is checked.
        leadEntity.attr = parseAttr(attrStr)
        when (leadEntity.attr) {
            1, 2 -> {
                val categoryStr = columnList[2]
                checkEmpty(
                    Pair("分类", categoryStr),
                )
                // An expense (1) takes its account from the outflow column 5 and an income (2)
                // from the inflow column 6. A transfer (3) needs both accounts and no category.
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

        leadEntity.remark = remarkStr
        return leadEntity
    }

    override fun parseDate(column: String, date_: String): String {
        return try {
            // The full pattern is tried first. parse(String) ignores trailing text, so trying the
            // date-only pattern first would accept "2023/01/02 10:00:00" and drop its time. A
            // blank time cell leaves "2023/01/02 ", which fails the full pattern and falls through
            // to dateFormat2.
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
     * Matching is exact, with no trimming, and any other text throws LeadJumpException.
     */
    override fun parseAttr(attr: String): Int {
        return when (attr) {
            "支出" -> 1
            "收入" -> 2
            "转账" -> 3
            else -> throw LeadJumpException("跳过类型:$attr")
        }
    }
}
