/*
 * Reads the PC export of Alipay bills, whose header at row 5 must fully match columns, and maps
 * each row to a LeadEntity with capital fixed to 支付宝. parseLine trims the needed cells and skips
 * rows missing the direction, amount, creation time or source. It then relies on the overridden
 * parseAttr and parseDate, which tries the dash format before the slash format.
 */
package com.drasatro.duck.feature.data.lead.platforms

import com.drasatro.duck.exception.LeadJumpException
import com.drasatro.duck.exception.LeadParseException
import com.drasatro.duck.feature.data.lead.LeadEntity
import com.drasatro.duck.util.TimeUtils
import java.text.SimpleDateFormat

object P1_Alipay_PC : PlatformCSV() {
    override var start_y = 5

    override val columns: Regex =
        ".*交易号\\s*,商家订单号\\s*,交易创建时间\\s*,付款时间\\s*,最近修改时间\\s*,交易来源地\\s*,类型\\s*,交易对方\\s*,商品名称\\s*,金额（元）\\s*,收/支\\s*,交易状态\\s*,服务费（元）\\s*,成功退款（元）\\s*,备注\\s*,资金状态\\s*,*"
            .toRegex()
    override val dateFormat: SimpleDateFormat = TimeUtils.getSafeDateFormat("yyyy-MM-dd HH:mm:ss")
    val dateFormat2: SimpleDateFormat = TimeUtils.getSlashYearMonthDayTimeFormat()

    override fun parseLine(index: Int, y: Int, columnList: List<String>): LeadEntity {
        // Index 14 is the highest cell read, so a row with fewer than 15 cells is skipped.
        if (columnList.size < 15) throw LeadJumpException ("该行个数小于指定列的个数")

        val date = columnList[2].trim()
        val categoryName = columnList[5].trim()
        val partner = columnList[7].trim()
        val productName = columnList[8].trim()
        val capitalRemark = columnList[14].trim()
        // Yields, for example, "【Shop】【Tea】note"; an empty partner or product leaves out its
        // bracket.
        val remark = "" + (if (partner.isEmpty()) "" else "【$partner】") +
                (if (productName.isEmpty()) "" else "【$productName】") +
                capitalRemark

        val amount = columnList[9].trim()
        val attrColumn = columnList[10].trim()

        checkEmpty(
            Pair("收/支", attrColumn),
            Pair("金额（元）", amount),
            Pair("交易创建时间", date),
            Pair("交易来源地", categoryName)
        )

        return LeadEntity().apply {
            // attr is assigned first, so a row of any type other than 支出 or 收入 is skipped before
            // its date or amount is parsed.
            this.attr = parseAttr(attrColumn)
            this.categoryName = parseCategoryName(categoryName)
            this.capital = "支付宝"
            this.date = parseDate("交易创建时间", date)
            this.amount = parseAmount("金额（元）", amount)
            this.remark = remark
        }
    }

    override fun parseDate(column: String, date_: String): String {
        try {
            val date = try {
                dateFormat.parse(date_)
            } catch (e: Exception) {
                // Only reached when the dash format throws; if this also throws, the outer catch
                // reports a LeadParseException.
                dateFormat2.parse(date_)
            }
            return TimeUtils.getStorageFormat().format(date)
        } catch (e: Exception) {
            throw LeadParseException ("必要信息(${column})输入有误\n错误原因:" + "${column}格式(${P3_Suishouji.dateFormat.toPattern()})错误:${date_}")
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
