/*
 * Converts one row of a Qianji-style CSV export into a LeadEntity. In this export the header ends
 * with 已报销, 记账者, 账单标记 and 账单图片, none of which are read. Only positions 0 to 7 are used, in the
 * order of the comment inside parseLine. Required fields are checked first, then the entity is
 * filled through parseAttr, parseAmount and parseDate. The category and accounts are added last,
 * depending on the type.
 */
package com.drasatro.duck.feature.data.lead.platforms

import com.drasatro.duck.exception.LeadJumpException
import com.drasatro.duck.exception.LeadParseException
import com.drasatro.duck.feature.data.lead.LeadEntity
import com.drasatro.duck.util.TimeUtils

object P1_Qianji3 : PlatformCSV() {


    /**
     * The header is matched with optional quotes around each name and any surrounding text, but
     * the twelve names must keep this order.
     */
    override val columns = """.*"*ID"*,"*时间"*,"*分类"*,"*类型"*,"*金额"*,"*账户1"*,"*账户2"*,"*备注"*,"*已报销"*,"*记账者"*,"*账单标记"*,"*账单图片"*.*""".toRegex()
    override val dateFormat = TimeUtils.getDefaultTimeFormat()

    /**
     * This is the second date pattern, used only when the default one cannot parse the value.
     */
    val dateFormat2 = TimeUtils.getSlashYearMonthDayTimeFormat()

    override fun parseLine(index: Int, y: Int, columnList: List<String>): LeadEntity {
        // 按列排序: ID,时间,分类,类型,金额,账户1,账户2,备注,已报销,记账者,账单标记,账单图片
        val date: String = columnList[1].removeDqm()
        val categoryName: String = columnList[2].removeDqm()
        val attrStr: String = columnList[3].removeDqm()
        val amount: String = columnList[4].removeDqm()
        var from: String = columnList[5].removeDqm()
        var to: String = columnList[6].removeDqm()
        val remark: String? = columnList[7].removeDqm()
        // The time, type and amount must be non-empty for every row, whatever its type.
        checkEmpty(
            Pair("类型", attrStr),
            Pair("金额", amount),
            Pair("时间", date)
        )
        val leadEntity = LeadEntity().apply {
            attr = parseAttr(attrStr)
            this.amount = parseAmount("金额", amount)
            this.date = parseDate("时间", date)
            this.remark = remark
        }
        // The category is required and parsed only for expense (1) and income (2).
        when (leadEntity.attr) {
            1, 2 -> {
                checkEmpty(Pair("分类", categoryName))
                leadEntity.categoryName = parseCategoryName(categoryName)
            }
        }
        try {
        // In a 还款 row, "A->B" in 账户1 becomes from "A" and to "B". A value without "->" splits into
        // one part and stays in from, with to kept from 账户2.
        if (attrStr == "还款") {
            val split = from.split("->")
            if(split.size == 2){
                from = split[0]
                to = split[1]
            }
        }
        } catch (e: Exception) {
            throw LeadJumpException("跳过")
        }
        // For transfers (3), both accounts must be non-empty after the 还款 split has run.
        when (leadEntity.attr) {
            3 -> {
                checkEmpty(Pair("账户1", from))
                checkEmpty(Pair("账户2", to))
            }
        }
        leadEntity.apply {
            this.from = parseCapitalName(from)
            this.to = parseCapitalName(to)
        }
        return leadEntity
    }

    /**
     * 转账 and 还款 both map to 3. Any other text, such as a refund label, throws LeadJumpException so
     * the row is skipped.
     */
    override fun parseAttr(attr: String): Int {
        return when (attr) {
            "支出" -> 1
            "收入" -> 2
            "转账", "还款" -> 3
            else -> throw LeadJumpException("跳过类型:" + attr)
        }
    }

    override fun parseDate(column: String, date_: String): String {
        // The two formats are tried in order, and null marks that both have failed.
        val date = try {
            dateFormat.parse(date_)
        } catch (e: Exception) {
            try {
                dateFormat2.parse(date_)
            } catch (e: Exception) {
                null
            }
        }
        date?.let {
            try {
                return TimeUtils.getStorageFormat().format(date)
            } catch (e: Exception) {
                // falls through to the parse error below
            }
        }
        throw LeadParseException(
            String.format(
                "必要信息(%s)输入有误\n错误原因:%s",
                column,
                column + "格式(" + P3_Suishouji.dateFormat.toPattern() + ")错误:" + date_
            )
        )
    }
}
