/*
 * Turns one spreadsheet row of a transaction export into a LeadEntity by mapping the type text to
 * an attr code and reading date, category, account, amount and remark from fixed column positions.
 * A balance-change row becomes a payout or an income depending on the sign of its amount. A
 * transfer spans two rows. The transfer-in row only stores its account in `to` and is then
 * skipped. The transfer-out row that follows builds the entity from that stored account and its
 * own, so rows must be parsed in sheet order.
 */
package com.drasatro.duck.feature.data.lead.platforms

import com.drasatro.duck.exception.LeadJumpException
import com.drasatro.duck.exception.LeadParseException
import com.drasatro.duck.feature.data.lead.LeadEntity
import com.drasatro.duck.util.TimeUtils

import java.text.SimpleDateFormat

object P3_Suishouji : PlatformXLSX() {

    override var start_y: Int = 2
    override val columns: List<String> = listOf(
        "交易类型",
        "日期",
        "类别",
        "子类别",
        "项目",
        "账户",
        "账户币种",
        "金额",
        "成员",
        "商家",
        "备注",
        "关联Id"

    )
    override val dateFormat: SimpleDateFormat =
        TimeUtils.getSlashYearMonthDayTimeFormat()

    var from = ""

    /**
     * Holds the account of the latest transfer-in row and keeps it across calls. It is never
     * cleared, so a transfer-out row pairs with whichever transfer-in row came most recently.
     */
    var to = ""

    /**
     * Positions 0, 1, 2, 3, 5, 7 and 10 follow `columns`: type, date, category, subcategory,
     * account, amount and remark.
     */
    override fun parseLine(index: Int, y: Int, columnList: List<String>): LeadEntity {
        val column_0 = columnList[0]
        val column_1 = columnList[1]
        val column_2 = columnList[2]
        val column_3 = columnList[3]
        val column_5 = columnList[5]
        val column_7 = columnList[7]
        val column_10 = columnList[10]
        if (column_0.isEmpty()) {
            throw LeadJumpException("必要信息(%s)未输入".format("交易类型"))
        }
        checkEmpty(
            "日期" to column_1,
            "金额" to column_7,
        )

        val entity = LeadEntity()
        if (column_0 == "余额变更") {
            // A balance change counts as income (2) unless the amount text contains a minus sign,
            // so "-50" gives 1 and "50" gives 2.
            entity.attr = if (!column_7.contains("-")) {
                2
            } else {
                1
            }
            entity.categoryName = "余额变更"
            entity.capital = this.parseCapitalName(column_5)
        } else {
            entity.attr = parseAttr(column_0)
            when (entity.attr) {
                1,
                2 -> {
                    checkEmpty(
                        "类别" to column_2,
                    )
                    entity.capital = super.parseCapitalName(column_5)
                    entity.categoryName = super.parseCategoryName(column_2)
                    entity.childCategoryName = super.parseCategoryName(column_3)
                }

                3 -> {
                    if (column_0 == "转入") {
                        to = columnList[5]
                        // Skipping here means the transfer-in row produces no entity; only its
                        // account survives in `to` for the next transfer-out row.
                        throw LeadJumpException("拿到了转入账户$to，跳过")
                    } else {
                        from = columnList[5]
                        checkEmpty(
                            "转入账户" to to,
                            "转出账户" to from,
                        )
                        entity.from = super.parseCapitalName(from)
                        entity.to = super.parseCapitalName(to)
                    }
                }
            }
        }

        entity.date = parseDate("日期", column_1)
        entity.amount = super.parseAmount("金额", column_7)
        entity.remark = column_10
        return entity
    }

    // 1: payout, 2: income, 3: transfer
    @Throws(LeadJumpException::class)
    override fun parseAttr(attr: String): Int = when (attr) {
        "支出" -> 1
        "收入" -> 2
        "转入" -> 3
        "转出" -> 3
        else -> throw LeadJumpException("该类型不支持导入")
    }

    /**
     * Numeric cells go through doubleToDate and other text through the slash format, and either
     * result is re-formatted in the storage format. Any failure, including a bad number, is
     * reported as a LeadParseException that names the expected pattern.
     */
    override fun parseDate(column: String, date_: String): String =
        try {
            val date = if (isNumeric(date_)) {
                doubleToDate(date_.toDouble())
            } else {
                dateFormat.parse(date_)
            }
            TimeUtils.getStorageFormat().format(date)
        } catch (e: Exception) {
            val text = "${column}格式(${dateFormat.toPattern()})错误:$date_"
            throw LeadParseException("必要信息(%s)输入有误\n错误原因:%s".format(column, text))
        }

}
