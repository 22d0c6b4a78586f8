/*
 * Converts rows of a payment bill export, with data starting at start_y, into LeadEntity records.
 * The account is always set to 微信. The income/expense column sets the type, the transaction-type
 * column becomes the category, and the counterparty, goods and remark are merged into one remark.
 * Dates accept either a dash or a slash pattern.
 */
package com.drasatro.duck.feature.data.lead.platforms

import com.drasatro.duck.exception.LeadJumpException
import com.drasatro.duck.exception.LeadParseException
import com.drasatro.duck.feature.data.lead.LeadEntity
import com.drasatro.duck.util.TimeUtils
import java.text.SimpleDateFormat

/**
 * 微信账单
 */
object P1_Wechat : PlatformCSV() {
    override var start_y = 17
    override val columns = Regex(".*交易时间,交易类型,交易对方,商品,收/支,金额\\(元\\),支付方式,当前状态,交易单号,商户单号,备注.*")
    override val dateFormat: SimpleDateFormat = TimeUtils.getSafeDateFormat("yyyy-MM-dd HH:mm:ss")
    val dateFormat2: SimpleDateFormat = TimeUtils.getSlashYearMonthDayTimeFormat()

    override fun parseLine(index: Int, y: Int, columnList: List<String>): LeadEntity {

        // Index 10 is read below, so a shorter row is skipped instead of failing with an index
        // error.
        if (columnList.size < 11) {
            throw LeadJumpException("该行个数小于指定列的个数")
        }

        val createTime = columnList[0]
        val categoryName = columnList[1]
        val attrStr = columnList[4]
        val num = columnList[5]

        val counterparty = columnList[2].removeDqm()
        val goods =  columnList[3].removeDqm()
        val remark =  columnList[10].removeDqm()

        // Builds the remark, leaving out parts that are empty or "/". For example, counterparty
        // Shop, goods "/" and remark paid gives "【Shop】paid".
        val fullRemark = StringBuilder().apply {
            if (counterparty.isNotEmpty() && counterparty != "/") {
                append("【$counterparty】")
            }

            if (goods.isNotEmpty() && goods != "/") {
                append("【$goods】")
            }

            if (remark.isNotEmpty() && remark != "/") {
                append(remark)
            }
        }.toString()

        checkEmpty("收/支" to attrStr, "金额(元)" to num, "交易时间" to createTime, "交易类型" to categoryName)

        val dataEntity = LeadEntity()
        dataEntity.attr = parseAttr(attrStr)
        dataEntity.categoryName = parseCategoryName(categoryName)
        dataEntity.date = parseDate("交易时间", createTime)
        dataEntity.capital = "微信"
        dataEntity.amount = parseAmount("金额(元)", num)
        dataEntity.remark = fullRemark

        return dataEntity
    }

    override fun parseAttr(attr: String): Int {
        // Quotes are stripped so that "支出" written with quotes still matches. Every other value,
        // such as neutral entries, raises LeadJumpException.
        val tyName = if (attr.isEmpty()) "" else attr.replace("\"", "")

        return when (tyName) {
            "支出" -> 1
            "收入" -> 2
            else -> {
                throw LeadJumpException("跳过类型:$attr")
            }
        }
    }

    override fun parseDate(column: String, date_: String): String {
        try {
            // Tries the dash pattern first and falls back to the slash pattern. The parsed date is
            // then reformatted for storage.
            return TimeUtils.getStorageFormat().format(try {
                dateFormat.parse(date_)
            } catch (e: Exception) {
                dateFormat2.parse(date_)
            })

        } catch (e: Exception) {
            throw LeadParseException("必要信息(${column})输入有误\n" +
                    "错误原因:" + column + "格式(${P3_Suishouji.dateFormat.toPattern()})错误:$date_")
        }
    }
}
