/*
 * Imports rows of a seventeen-column spreadsheet export as LeadEntity values, reading only the
 * cells it needs by position. Date and record type are required on every row, and parseAttr then
 * picks the branch. Expense and income rows need amount and category, while transfer rows need
 * source account, destination account and the incoming amount. The single tag cell becomes the tag
 * set and the note becomes the remark.
 */
package com.drasatro.duck.feature.data.lead.platforms

import com.drasatro.duck.exception.LeadJumpException
import com.drasatro.duck.feature.data.lead.LeadEntity
import com.drasatro.duck.util.TimeUtils
import java.text.SimpleDateFormat

object P2_Songshu : PlatformXLS() {
    override val columns: List<String> = listOf(
        "日期时间",
        "记账方式",
        "金额",
        "类别",
        "账户",
        "账户币种",
        "账本",
        "转出金额",
        "转出账户",
        "转出账户币种",
        "转入金额",
        "转入账户",
        "转入账户币种",
        "对方名称",
        "备注",
        "标签",
        "附件"
    )
    override val dateFormat: SimpleDateFormat = TimeUtils.getSafeDateFormat("yyyy-MM-dd HH:mm:ss")

    override fun parseLine(index: Int, y: Int, columnList: List<String>): LeadEntity {
        val date = columnList[0]
        val typeStr = columnList[1]
        val amount = columnList[2]
        val category = columnList[3]
        val capital = columnList[4]
        // Transfers take the incoming amount from column 10 rather than the outgoing one, with
        // source and destination accounts from columns 8 and 11.
        val transferAmount = columnList[10]
        val transferSrcCapital = columnList[8]
        val transferDstCapital = columnList[11]
        val note = columnList[14]
        val tagName = columnList[15]
        checkEmpty(
            "日期时间" to date,
            "记账方式" to typeStr
        )

        val tempEntity = LeadEntity()
        tempEntity.date = parseDate("日期时间", date)
        tempEntity.attr = parseAttr(typeStr)
        // Only 1, 2 and 3 can reach here, since parseAttr throws for any other type. A transfer
        // does not assign categoryName or capital here.
        when (tempEntity.attr) {
            1, //支出
            2 -> { //收入
                checkEmpty(
                    "金额" to amount,
                    "类别" to category
                )
                tempEntity.amount = parseAmount("金额", amount)
                tempEntity.categoryName = parseCategoryName(category)
                tempEntity.capital = parseCapitalName(capital)
            }
            3 -> { //转账
                checkEmpty(
                    "转出账户" to transferSrcCapital,
                    "转入账户" to transferDstCapital,
                    "转入金额" to transferAmount
                )
                tempEntity.amount = parseAmount("转入金额", transferAmount)
                tempEntity.from = parseCapitalName(transferSrcCapital)
                tempEntity.to = parseCapitalName(transferDstCapital)
            }
        }

        val tagList = mutableSetOf<String>()
        // The tag cell is taken as one whole name, so the set holds zero or one entry; an empty
        // cell yields an empty set.
        setOf(tagName).forEach {
            if (it.isNotEmpty()) {
                tagList.add(it)
            }
        }

        tempEntity.tagList = tagList
        tempEntity.remark = note
        return tempEntity
    }

    override fun parseAttr(attr: String): Int {
        return when (attr) {
            "支出" -> 1 //支出
            "收入" -> 2 //收入
            "转出" -> 3 //转账
            else -> throw LeadJumpException("该类型不支持导入") //不支持的类型就跳过
        }
    }
}
