/*
 * Maps one row of a second transaction export layout to a LeadEntity, reading type, date,
 * category, accounts, amount and remark by fixed position. Each transfer is a single "转账" row that
 * carries both accounts, so rows do not depend on each other, even though `from` and `to` are
 * object-level fields that each transfer overwrites. Balance changes are signed by the amount
 * text. Dates accept either a numeric cell or "yyyy-MM-dd HH:mm:ss" text.
 */
package com.drasatro.duck.feature.data.lead.platforms

import com.drasatro.duck.exception.LeadJumpException
import com.drasatro.duck.exception.LeadParseException
import com.drasatro.duck.feature.data.lead.LeadEntity
import com.drasatro.duck.util.TimeUtils

import java.text.SimpleDateFormat

object P3_Suishouji2 : PlatformXLSX() {

    override var start_y: Int = 1
    override val columns: List<String> = listOf(
        "交易类型",
        "日期",
        "分类",
        "子分类",
        "账户1",
        "账户2",
        "账户币种",
        "金额",
        "成员",
        "商家",
        "项目",
        "记账人",
        "备注"
    )
    override val dateFormat: SimpleDateFormat =
        TimeUtils.getSafeDateFormat("yyyy-MM-dd HH:mm:ss")

    var from = ""

    var to = ""

    /**
     * Index 12 is the remark, so a row with fewer than 13 cells fails on list access before any of
     * the emptiness checks run.
     */
    override fun parseLine(index: Int, y: Int, columnList: List<String>): LeadEntity {
        val column_0 = columnList[0]
        val column_1 = columnList[1]
        val column_2 = columnList[2]
        val column_3 = columnList[3]
        val column_4 = columnList[4]
        val column_7 = columnList[7]
        val column_12 = columnList[12]
        if (column_0.isEmpty()) {
            throw LeadJumpException("必要信息(%s)未输入".format("交易类型"))
        }
        checkEmpty(
            "日期" to column_1,
            "金额" to column_7,
        )

        val entity = LeadEntity()
        if (column_0 == "余额变更") {
            // The sign rule works the same way: "-12.5" yields payout (1) and "12.5" yields income
            // (2).
            entity.attr = if (!column_7.contains("-")) {
                2
            } else {
                1
            }
            entity.categoryName = "余额变更"
            entity.capital = this.parseCapitalName(column_4)
        } else {
            entity.attr = parseAttr(column_0)
            when (entity.attr) {
                1,
                2 -> {
                    checkEmpty(
                        "类别" to column_2,
                    )
                    entity.capital = super.parseCapitalName(column_4)
                    entity.categoryName = super.parseCategoryName(column_2)
                    entity.childCategoryName = super.parseCategoryName(column_3)
                }

                3 -> {
                    // 账户1 is taken as the receiving account and 账户2 as the sending one, and
                    // checkEmpty reports them under those column names.
                    to = columnList[4]
                    from = columnList[5]
                    checkEmpty(
                        "账户1" to to,
                        "账户2" to from,
                    )
                    entity.from = super.parseCapitalName(from)
                    entity.to = super.parseCapitalName(to)
                }
            }
        }

        entity.date = parseDate("日期", column_1)
        entity.amount = super.parseAmount("金额", column_7)
        entity.remark = column_12
        return entity
    }

    // 1: payout, 2: income, 3: transfer
    @Throws(LeadJumpException::class)
    override fun parseAttr(attr: String): Int = when (attr) {
        "支出" -> 1
        "收入" -> 2
        "转账" -> 3
        else -> throw LeadJumpException("该类型不支持导入")
    }

    /**
     * Numbers go through doubleToDate and text through the dash pattern. Any exception becomes a
     * LeadParseException that quotes that pattern along with the rejected text.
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
