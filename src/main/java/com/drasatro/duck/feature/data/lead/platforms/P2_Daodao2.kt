/*
 * Reads a sheet-indexed XLS export with an extra 记账货币 column at position 8, which is never read,
 * so the remark comes from column 9. Sheets 1, 2 and 3 give expense, income and transfer, and
 * others raise LeadJumpException. A transfer pairs an even row holding the outgoing account with
 * the following odd row holding the incoming one.
 */
package com.drasatro.duck.feature.data.lead.platforms

import com.drasatro.duck.exception.LeadJumpException
import com.drasatro.duck.feature.data.lead.LeadEntity
import com.drasatro.duck.util.TimeUtils
import java.text.SimpleDateFormat

object P2_Daodao2 : PlatformXLS() {
    override val columns: List<String> = listOf(
            "记账日期",
            "记账时间",
            "记账类型",
            "使用账户",
            "账户类型",
            "一级分类",
            "二级分类",
            "记账金额",
            "记账货币",
            "备注",
            ""
        )

    override val dateFormat: SimpleDateFormat = TimeUtils.getSafeDateFormat("yyyy-MM-dd HH:mm:ss")

    /**
     * Set only by even transfer rows and never cleared, so it keeps the last outgoing account
     * until an odd row consumes it.
     */
    var from: String = ""
    var to: String = ""

    override fun parseLine(index: Int, y: Int, columnList: List<String>): LeadEntity {
        val lead = LeadEntity()
        val date = "${columnList[0]} ${columnList[1]}"
        val amount = columnList[7]
        val remark = columnList[9]
        checkEmpty(
            Pair("记账日期", date),
            Pair("记账金额", amount),
        )
        when (index) {
            1, 2 -> {
                // Column 3 is the account for both directions.
                val capital = columnList[3]
                // An empty first-level category becomes 平账支出 for expense or 平账收入 for income.
                val categoryName = if (index == 1) {
                    if (columnList[5].isEmpty()) "平账支出" else columnList[5]
                } else {
                    if (columnList[5].isEmpty()) "平账收入" else columnList[5]
                }
                val childCategoryName = columnList[6]
                lead.attr = index
                lead.capital = parseCapitalName(capital)
                lead.categoryName = parseCategoryName(categoryName)
                lead.childCategoryName = parseCategoryName(childCategoryName)
            }
            3 -> {
                // 转账占两行：偶数行为转出账户，奇数行为转入账户
                if (y % 2 == 0) {
                    from = columnList[3]
                    throw LeadJumpException("拿到了转出账户${P2_Youyu.to}，跳过")
                } else {
                    to = columnList[3]
                    // Both accounts must be non-empty before the odd row yields an entity.
                    checkEmpty(
                        Pair("转出账户", from),
                        Pair("转入账户", to),
                    )
                }
                lead.attr = 3
                lead.from = parseCapitalName(from)
                lead.to = parseCapitalName(to)
            }
            else -> {
                throw LeadJumpException("其他的sheet直接跳过")
            }
        }
        // Reached only for sheets 1 to 3, because other sheets have already thrown.
        lead.date = parseDate("记账日期", date)
        lead.amount = P2_Youyu.parseAmount("记账金额", amount)
        lead.remark = remark
        return lead
    }
}
