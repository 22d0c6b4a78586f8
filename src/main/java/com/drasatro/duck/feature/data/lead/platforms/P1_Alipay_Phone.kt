/*
 * Reads the phone export of Alipay bills, whose header at row 2 must fully match columns, and
 * turns each data row into a LeadEntity with capital fixed to 支付宝. The column order differs from
 * the PC export, and dates are tried in the slash format before the dash format.
 */
package com.drasatro.duck.feature.data.lead.platforms

import com.drasatro.duck.exception.LeadJumpException
import com.drasatro.duck.exception.LeadParseException
import com.drasatro.duck.feature.data.lead.LeadEntity
import com.drasatro.duck.util.TimeUtils
import java.text.SimpleDateFormat

object P1_Alipay_Phone : PlatformCSV() {

    override var start_y = 2

    override val columns: Regex =
        ".*收/支\\s*,交易对方\\s*,对方账号\\s*,商品说明\\s*,收/付款方式\\s*,金额\\s*,交易状态\\s*,交易分类\\s*,交易订单号\\s*,商家订单号\\s*,交易时间\\s*.*"
            .toRegex()

    override val dateFormat: SimpleDateFormat = TimeUtils.getSlashYearMonthDayTimeFormat()
    val dateFormat2: SimpleDateFormat = TimeUtils.getSafeDateFormat("yyyy-MM-dd HH:mm:ss")

    override fun parseLine(index: Int, y: Int, columnList: List<String>): LeadEntity {
        // Cell 10 holds the time, so rows shorter than 11 cells are skipped.
        if (columnList.size < 11) throw LeadJumpException("该行个数小于指定列的个数")

        val attrColumn = columnList[0].trim()
        val amount = columnList[5].trim()
        val categoryName = columnList[7].trim()
        val date = columnList[10].trim()
        val capital = columnList[1].trim()
        // Joins the partner cell in brackets with the product description, for example
        // "【Shop】Tea".
        val remark = "" + (if (capital.isEmpty()) "" else "【$capital】") + columnList[3].trim()

        checkEmpty(
            Pair("收/支", attrColumn),
            Pair("金额", amount),
            Pair("交易时间", date),
            Pair("交易分类", categoryName)
        )

        return LeadEntity().apply {
            // Types other than 支出 (1) and 收入 (2) throw here, before the other fields are parsed.
            this.attr = parseAttr(attrColumn)
            this.categoryName = parseCategoryName(categoryName)
            this.capital = "支付宝"
            this.date = parseDate("交易创建时间", date)
            this.amount = parseAmount("金额", amount)
            this.remark = remark
        }
    }

    override fun parseDate(column: String, date_: String): String {
        try {
            // The slash format is tried first and the dash format is the fallback; only when both
            // fail does the outer catch throw LeadParseException.
            val date = try {
                dateFormat.parse(date_)
            } catch (e: Exception) {
                dateFormat2.parse(date_)
            }
            return TimeUtils.getStorageFormat().format(date)
        } catch (e: Exception) {
            throw LeadParseException("${"必要信息(${column})"}输入有误\n错误原因:" + "${column}格式(${P3_Suishouji.dateFormat.toPattern()})错误:${date_}")
        }
    }

    @Throws(LeadJumpException::class)
    override fun parseAttr(attr: String): Int {
        return if (attr == "支出") {
            1
        } else if (attr == "收入") {
            2
        } else {
            throw LeadJumpException("跳过类型:$attr")
        }
    }
}
