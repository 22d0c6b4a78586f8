/*
 * Imports rows from a CSV whose header lists date, time, category, type, amount, outflow account,
 * inflow account and remark. parseLine first decides the record type with parseAttr, and that type
 * chooses which columns are read next: expense and income rows need a category and one account,
 * while transfer rows need both accounts. Dates are read with P3_Duck's two formats and written in
 * TimeUtils' storage format.
 */
package com.drasatro.duck.feature.data.lead.platforms

import com.drasatro.duck.exception.LeadJumpException
import com.drasatro.duck.exception.LeadParseException
import com.drasatro.duck.feature.data.lead.LeadEntity
import com.drasatro.duck.util.TimeUtils
import java.text.SimpleDateFormat
import java.util.Date
import kotlin.text.Regex

object P1_Duck : PlatformCSV() {

    override val columns = Regex(".*记账日期,记账时间,分类,记账类型,金额,流出账户,流入账户,备注.*")

    /**
     * Maps 支出 to 1, 收入 to 2 and 转账 to 3; any other label throws LeadJumpException.
     */
    override fun parseAttr(attr: String): Int {
        return when (attr) {
            "支出" -> 1
            "收入" -> 2
            "转账" -> 3
            else -> throw LeadJumpException("跳过类型:$attr")
        }
    }

    /**
     * Tries P3_Duck.dateFormat, then P3_Duck.dateFormat2. If both fail, date is null and the final
     * throw is reached; if formatting a parsed date fails, the same message is thrown from the
     * catch.
     */
    override fun parseDate(column:String, date_: String): String {
        var date: Date?
        date = try {
            P3_Duck.dateFormat.parse(date_)
        } catch (e: Exception) {
            try {
                P3_Duck.dateFormat2.parse(date_)
            } catch (e1: Exception) {
                null
            }
        }

        if(date != null) return try {
            TimeUtils.getStorageFormat().format(date)
        } catch (e: Exception) {
            throw LeadParseException(
                String.format(
                    "必要信息(%s)输入有误\n错误原因:%s",
                    column,
                    "${column}格式(${P3_Suishouji.dateFormat.toPattern()})错误:$date_"
                )
            )
        }

        throw LeadParseException(
            String.format(
                "必要信息(%s)输入有误\n错误原因:%s",
                column,
                "${column}格式(${P3_Suishouji.dateFormat.toPattern()})错误:$date_"
            )
        )
    }

    override fun parseLine(index: Int, y: Int, columnList: List<String>): LeadEntity {
        val _entity = LeadEntity()

        // data
        val dateString = "${columnList[0]} ${columnList[1]}"
        val attrString = columnList[3]
        val amountString = columnList[4]
        val remark = columnList[7]

        checkEmpty(
            "记账类型" to attrString, "金额" to amountString, "记账日期" to dateString
        )

        // attr
        _entity.attr = parseAttr(attrString)

        // category or capital
        val attr = _entity.attr
        if (attr == 1 || attr == 2) {
            val categoryNameString = columnList[2]
            checkEmpty("分类" to categoryNameString)
            // An expense (1) takes its account from the outflow column 5, and an income (2) from
            // the inflow column 6.
            _entity.capital =
                parseCapitalName(if (_entity.attr == 1) columnList[5] else columnList[6])
            _entity.categoryName = parseCategoryName(categoryNameString)
        } else if (attr == 3) {
            // Transfers set from and to instead of capital and categoryName; both accounts must be
            // non-empty.
            val fromString = columnList[5]
            val toString = columnList[6]
            checkEmpty("流出账户" to fromString, "流入账户" to toString)
            _entity.run {
                from = parseCapitalName(fromString)
                to = parseCapitalName(toString)
            }
        }

        _entity.date = parseDate("记账日期", dateString)
        _entity.amount = parseAmount("金额", amountString)
        _entity.remark = remark

        return _entity
    }

    override val dateFormat: SimpleDateFormat = TimeUtils.getSafeDateFormat("yyyy/MM/dd HH:mm:ss")

    val dateFormat2: SimpleDateFormat = TimeUtils.getSafeDateFormat("yyyy/MM/dd")

}
