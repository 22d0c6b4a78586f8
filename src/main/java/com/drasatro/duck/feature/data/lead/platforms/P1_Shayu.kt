/*
 * Turns one row of a five-column CSV export into a LeadEntity, reading date, type, category,
 * amount and remark by position. Every field except the remark must be non-empty before parsing.
 * parseAttr accepts only expense and income, so this format never yields transfers or account
 * names.
 */
package com.drasatro.duck.feature.data.lead.platforms

import com.drasatro.duck.exception.LeadJumpException
import com.drasatro.duck.feature.data.lead.LeadEntity
import com.drasatro.duck.util.TimeUtils

object P1_Shayu : PlatformCSV() {

    /**
     * The five header names must appear in this order, each optionally quoted, with other text
     * allowed around them.
     */
    override val columns = """.*"*日期"*,"*收支类型"*,"*类别"*,"*金额"*,"*备注"*.*""".toRegex()
    override val dateFormat = TimeUtils.getCHYearMonthDayFormat()

    override fun parseLine(index: Int, y: Int, columnList: List<String>): LeadEntity {
        // 按列排序: 日期,收支类型,类别,金额,备注,
        val date: String = columnList[0].removeDqm()
        val attrStr: String = columnList[1].removeDqm()
        val categoryName: String = columnList[2].removeDqm()
        val amount: String = columnList[3].removeDqm()
        val remark: String? = columnList[4].removeDqm()
        // The category is checked for every row because only expense and income rows get past
        // parseAttr.
        checkEmpty(
            Pair("收支类型", attrStr),
            Pair("金额", amount),
            Pair("类别", categoryName),
            Pair("日期", date)
        )
        val leadEntity = LeadEntity().apply {
            attr = parseAttr(attrStr)
            this.amount = parseAmount("金额", amount)
            this.date = parseDate("时间", date)
            this.categoryName = parseCategoryName(categoryName)
            this.remark = remark
        }
        return leadEntity
    }

    /**
     * Any value other than 支出 (1) or 收入 (2) throws LeadJumpException, which marks the row as
     * skipped.
     */
    override fun parseAttr(attr: String): Int {
        return if (attr == "支出") 1
        else if (attr == "收入") 2
        else throw LeadJumpException("跳过类型:" + attr)
    }
}
