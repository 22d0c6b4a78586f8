/*
 * Reads an XLS export in which the sheet index, not a cell, decides the record kind: 1 is expense,
 * 2 is income, 3 is transfer, and any other sheet raises LeadJumpException. A transfer spans two
 * rows. The from and to fields on this singleton carry the accounts between calls, so transfer
 * rows must arrive in order.
 */
package com.drasatro.duck.feature.data.lead.platforms

import com.drasatro.duck.exception.LeadJumpException
import com.drasatro.duck.feature.data.lead.LeadEntity
import com.drasatro.duck.util.TimeUtils
import java.text.SimpleDateFormat

object P2_Daodao : PlatformXLS() {
    override val columns: List<String> = listOf(
            "记账日期",
            "记账时间",
            "记账类型",
            "使用账户",
            "账户类型",
            "一级分类",
            "二级分类",
            "记账金额",
            "备注",
            ""
        )

    override val dateFormat: SimpleDateFormat = TimeUtils.getSafeDateFormat("yyyy-MM-dd HH:mm:ss")
    var from: String = ""
    var to: String = ""

    override fun parseLine(index: Int, y: Int, columnList: List<String>): LeadEntity {
        val lead = LeadEntity()
        // Joined with one space to fit dateFormat's yyyy-MM-dd HH:mm:ss pattern.
        val date = "${columnList[0]} ${columnList[1]}"
        val amount = columnList[7]
        val remark = columnList[8]
        checkEmpty(
            Pair("记账日期", date),
            Pair("记账金额", amount),
        )
        when (index) {
            /* 支出 */
            1,
            /* 收入 */
            2 -> {
                val capital = columnList[3]
                // An empty first-level category falls back to 平账支出 on sheet 1 or 平账收入 on sheet 2.
                val categoryName = if (index == 1) {
                    if (columnList[5].isEmpty()) "平账支出" else columnList[5]
                } else {
                    if (columnList[5].isEmpty()) "平账收入" else columnList[5]
                }
                val childCategoryName = columnList[6]

                // For sheets 1 and 2 the sheet index itself becomes attr.
                lead.attr = index
                lead.capital = parseCapitalName(capital)
                lead.categoryName = parseCategoryName(categoryName)
                lead.childCategoryName = parseCategoryName(childCategoryName)
            }
            3 -> {
                // 转账占两行：偶数行为转出账户，奇数行为转入账户
                if (y % 2 == 0) {
                    // Example: rows y=4 and y=5 hold accounts A and B. Row 4 stores A and is
                    // skipped. Row 5 stores B and yields one transfer from A to B with row 5's
                    // date and amount.
                    from = columnList[3]
                    throw LeadJumpException("拿到了转出账户${P2_Youyu.to}，跳过")
                } else {
                    to = columnList[3]
                    checkEmpty(
                        Pair("转出账户", from),
                        Pair("转入账户", to),
                    )
                }
                lead.attr = 3
                lead.from = parseCapitalName(from)
                lead.to = parseCapitalName(to)
            }
            else -> throw LeadJumpException("其他的sheet直接跳过")
        }
        lead.date = parseDate("记账日期", date)
        // Amount goes through P2_Youyu.parseAmount rather than an inherited parseAmount.
        lead.amount = P2_Youyu.parseAmount("记账金额", amount)
        lead.remark = remark
        return lead
    }
}
