/*
 * Parses an Alipay phone CSV export whose header has twelve columns, from 交易时间 to 备注, and maps
 * each data row to a LeadEntity with the capital set to 支付宝. The header is found by
 * isThisPlatform, which accepts a matching row only between rows 18 and 30 and stores that row
 * number in start_y. Field parsing tries two date patterns and accepts only 支出 or 收入 as the record
 * type.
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
 * 支付宝手机3
 */
object P1_Alipay_Phone3 : PlatformCSV() {

    override val columns =
        Regex(".*交易时间\\s*,交易分类\\s*,交易对方\\s*,对方账号\\s*,商品说明\\s*,收/支\\s*,金额\\s*,收/付款方式\\s*,交易状态\\s*,交易订单号\\s*,商家订单号\\s*,备注\\s*.*")

    /**
     * Holds the default header row until isThisPlatform accepts another row. The object is a
     * singleton, so the stored value persists for later calls.
     */
    override var start_y: Int = 24

    /**
     * Casts row to String, so a row of any other type throws ClassCastException. A matching header
     * at row 20 sets start_y to 20 and returns true; the same header at row 31 returns false and
     * leaves start_y unchanged.
     */
    override fun isThisPlatform(y: Int, row: Any): Boolean {
        return if (columns.matches(row as String) && y in 18..30) {
            start_y = y
            true
        } else {
            false
        }
    }

    /**
     * Falls back from dateFormat to the yyyy-MM-dd HH:mm:ss pattern; if date is still null, or
     * formatting it fails, LeadParseException is thrown.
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
        // Rows with fewer than ten fields are skipped before any index is read. The fields used
        // are 0, 1, 2, 4, 5 and 6, each trimmed.
        if (columnList.size < 10) throw LeadJumpException("该行个数小于指定列的个数")

        val billType = columnList[5].trim()
        val amount = columnList[6].trim()
        val categoryName = columnList[1].trim()
        val dateString = columnList[0].trim()
        val from = columnList[2].trim()
        val remark = (if (from.isEmpty()) "" else "【${from}】") + columnList[4].trim()

        checkEmpty(
            "收/支" to billType,
            "金额" to amount,
            "交易时间" to dateString,
            "交易分类" to categoryName
        )

        // parseAttr runs first, so a row whose type is neither 支出 nor 收入 is skipped before its
        // date or amount is parsed.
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
