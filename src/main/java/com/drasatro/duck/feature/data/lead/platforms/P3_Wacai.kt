/*
 * Parses rows from a workbook where the sheet number, not a type column, decides the kind of
 * record. Sheet 1 gives payouts with a subcategory, sheet 2 gives incomes without one, sheet 3
 * gives transfers, and any other sheet is skipped. Each branch picks its own column positions for
 * amount, account and remark. A shared tail then sets attr to the sheet index and parses the date
 * and amount through the base class.
 */
package com.drasatro.duck.feature.data.lead.platforms

import com.drasatro.duck.exception.LeadJumpException
import com.drasatro.duck.feature.data.lead.LeadEntity
import com.drasatro.duck.util.TimeUtils

import java.text.SimpleDateFormat

object P3_Wacai : PlatformXLSX() {

    /**
     * These headers match the payout sheet layout; the income and transfer branches read other
     * positions.
     */
    override val columns: List<String> = listOf(
        "消费日期",
        "支出大类",
        "支出小类",
        "消费金额",
        "币种",
        "账户",
        "项目",
        "商家",
        "报销",
        "成员金额",
        "备注"
    )

    override val dateFormat: SimpleDateFormat =
        TimeUtils.getSafeDateFormat("yyyy-MM-dd HH:mm:ss")

    override fun parseLine(index: Int, y: Int, columnList: List<String>): LeadEntity {
        val entity = LeadEntity()
        val column_0 = columnList[0]
        val childCategory: String
        val amountText: String
        val capital: String
        val remark: String
        // the sheet index is used as the record attr
        when (index) {
            1, 2 -> {
                val column_1 = columnList[1]
                if (index == 1) {
                    childCategory = columnList[2]
                    amountText = columnList[3]
                    capital = columnList[5]
                    remark = columnList[10]
                } else {
                    // The income sheet has no subcategory column, so its amount and account sit
                    // one place earlier and its remark two places earlier.
                    childCategory = ""
                    amountText = columnList[2]
                    capital = columnList[4]
                    remark = columnList[8]
                }
                checkEmpty(
                    "消费日期" to column_0,
                    "大类" to column_1,
                    "金额" to amountText,
                )
                entity.categoryName = parseCategoryName(column_1)
                entity.childCategoryName = parseCategoryName(childCategory)
                entity.capital = this.parseCapitalName(capital)
            }

            3 -> {
                val from: String
                val to: String
                from = columnList[1]
                to = columnList[4]
                amountText = columnList[2]
                remark = columnList[7]
                checkEmpty(
                    "转账时间" to column_0,
                    "转出账户" to from,
                    "转入账户" to to,
                    "金额" to amountText,
                )
                // Both sides go through the override below, so a side named 不使用账户 passes
                // checkEmpty but ends up as an empty name.
                entity.from = this.parseCapitalName(from)
                entity.to = this.parseCapitalName(to)
            }

            else -> throw LeadJumpException("其他的sheet直接跳过")
        }

        entity.attr = index
        entity.date = super.parseDate("消费日期", column_0)
        entity.amount = super.parseAmount("消费金额", amountText)
        entity.remark = remark
        return entity
    }

    /**
     * "不使用账户" maps to an empty account name, and any other text is passed to parseCategoryName.
     */
    override fun parseCapitalName(text: String): String {
        if (text == "不使用账户") {
            return ""
        }
        return super.parseCategoryName(text)
    }

}
