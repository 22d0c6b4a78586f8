/*
 * Reads one layout of Alipay phone CSV export into LeadEntity records. The columns regex
 * recognises the header row, and parseLine turns each later row into an entity, with the capital
 * always set to 支付宝. parseAttr, parseDate and the inherited checkEmpty, parseCategoryName and
 * parseAmount validate the fields. A row with too few fields, or a type other than 支出 or 收入,
 * throws LeadJumpException; an unreadable date throws LeadParseException.
 */
package com.drasatro.duck.feature.data.lead.platforms

import com.drasatro.duck.exception.LeadJumpException
import com.drasatro.duck.exception.LeadParseException
import com.drasatro.duck.feature.data.lead.LeadEntity
import com.drasatro.duck.util.TimeUtils
import java.text.SimpleDateFormat
import java.util.Date
import kotlin.text.Regex

/**
 * 支付宝手机版2
 */
object P1_Alipay_Phone2 : PlatformCSV() {

    /**
     * Lists twelve comma-separated header names. The \\s* lets each name carry trailing spaces,
     * and the outer .* allows extra text before or after the header.
     */
    override val columns =
        Regex(".*交易时间\\s*,交易分类\\s*,交易对方\\s*,对方账号\\s*,商品说明\\s*,收/支\\s*,金额\\s*,收/付款方式\\s*,交易状态\\s*,交易订单号\\s*,商家订单号\\s*,备注\\s*.*")

    override var start_y: Int = 25

    /**
     * Tries dateFormat first, then the dash pattern in dateFormat2. A failed parse, or a failure
     * while formatting, returns nothing, so control reaches the LeadParseException that names the
     * column and the raw text.
     */
    override fun parseDate(column: String, date_: String): String {
        var date: Date? = null
        try {
            date = dateFormat.parse(date_)
        } catch (e: Exception) {
            try {
                date = dateFormat2.parse(date_)
            } catch (e1: Exception) {
                // log nothing
            }
        }
        try {
            if (date != null) return TimeUtils.getStorageFormat().format(date)
        } catch (e: Exception) {
            // log nothing
        }
        throw LeadParseException(
            String.format(
                "必要信息(%s)输入有误\n错误原因:%s",
                column,
                "${column}格式(${P3_Suishouji.dateFormat.toPattern()})错误:$date_"
            )
        )
    }

    override fun parseAttr(attr: String): Int {
        if (attr == "支出") return 1
        if (attr == "收入") return 2
        throw LeadJumpException("跳过类型:$attr")
    }

    override fun parseLine(index: Int, y: Int, columnList: List<String>): LeadEntity {
        if (columnList.size < 10) throw LeadJumpException("该行个数小于指定列的个数")

        val billType = columnList[5].trim()
        val amount = columnList[6].trim()
        val categoryName = columnList[1].trim()
        val dateString = columnList[0].trim()
        val from = columnList[2].trim()
        // A counterparty X and description Y give the remark 【X】Y; an empty counterparty leaves
        // just Y.
        val remark = (if (from.isEmpty()) "" else "【${from}】") + columnList[4].trim()

        checkEmpty(
            "收/支" to billType,
            "金额" to amount,
            "交易时间" to dateString,
            "交易分类" to categoryName
        )

        return LeadEntity().apply {
            attr = parseAttr(billType)
            this.categoryName = parseCategoryName(categoryName)
            capital = "支付宝"
            date = parseDate("交易创建时间", dateString)
            this.amount = parseAmount("金额", amount)
            this.remark = remark
        }
    }


    override val dateFormat: SimpleDateFormat = TimeUtils.getSlashYearMonthDayTimeFormat()

    val dateFormat2: SimpleDateFormat = TimeUtils.getSafeDateFormat("yyyy-MM-dd HH:mm:ss")

}
