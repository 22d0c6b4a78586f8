/*
 * Turns one row of an export with the twelve-column header below into a LeadEntity, reading cells
 * by fixed position. Rows with an empty or unsupported type raise LeadJumpException, and rows
 * missing a date or amount are rejected through checkEmpty. A transfer arrives as two rows. The
 * inbound row only stores its account in the object's to field and is skipped. The outbound row
 * then pairs that stored account with its own, so the inbound row must be read before its outbound
 * partner.
 */
package com.drasatro.duck.feature.data.lead.platforms

import com.drasatro.duck.exception.LeadJumpException
import com.drasatro.duck.exception.LeadParseException
import com.drasatro.duck.feature.data.lead.LeadEntity
import com.drasatro.duck.util.TimeUtils

/**
 * 随手记
 */
object P1_Suishouji : PlatformCSV() {
    override val columns = Regex(".*交易类型,日期,类别,子类别,项目,账户,账户币种,金额,成员,商家,备注,关联Id.*")
    override val dateFormat = TimeUtils.getSlashYearMonthDayTimeFormat()

    override fun parseLine(index: Int, y: Int, columnList: List<String>): LeadEntity {

        val attrStr = columnList[0]
        val createTime = columnList[1]
        val categoryName = columnList[2]
        val cname = columnList[3]
        val capitalTo = columnList[5]
        val num = columnList[7]
        val remark = columnList[10]

        if (attrStr.isEmpty()) {
            throw LeadJumpException("必要信息(${"交易类型"})未输入")
        }

        checkEmpty("日期" to createTime, "金额" to num)

        val dataEntity = LeadEntity()
        // Balance-change rows take their direction from the sign in the amount text: "-20" gives
        // attr 1 (expense) and "20" gives attr 2 (income).
        if (attrStr == "余额变更") {
            dataEntity.attr = if (num.contains("-")) 1 else 2
            dataEntity.categoryName = "余额变更"
            dataEntity.capital = parseCapitalName(capitalTo)
        } else {
            dataEntity.attr = parseAttr(attrStr)

            if (dataEntity.attr == 1 || dataEntity.attr == 2) {
                checkEmpty("类别" to categoryName)
                dataEntity.capital = parseCapitalName(capitalTo)
                dataEntity.categoryName = parseCategoryName(categoryName)
                dataEntity.childCategoryName = parseCategoryName(cname)

            } else if (dataEntity.attr == 3) {
                if (attrStr == "转入") {
                    to = columnList[5]
                    throw LeadJumpException("拿到了转入账户$to，跳过")
                }
                // Outbound half of a transfer: its own account is the source, and the account
                // saved from the preceding inbound row is the destination.
                from = columnList[5]
                //转入账户
                checkEmpty("转入账户" to to, "转出账户" to from)

                dataEntity.from = parseCapitalName(from)
                dataEntity.to = parseCapitalName(to)
            }
        }

        dataEntity.date = parseDate("日期", createTime)
        dataEntity.amount = parseAmount("金额", num)
        dataEntity.remark = remark

        return dataEntity
    }

    override var start_y = 2

    override fun parseAttr(attr: String): Int {
        return when (attr) {
            "支出" -> 1
            "收入" -> 2
            "转出", "转入" -> 3
            else -> {
                throw LeadJumpException("该类型不支持导入")
            }
        }
    }

    /**
     * Numeric text goes to doubleToDate as a spreadsheet serial date, and anything else must match
     * dateFormat. Either result is rewritten in the storage format. Any failure becomes a
     * LeadParseException naming the column and the expected pattern.
     */
    override fun parseDate(column: String, date_: String): String {
        try {
            val date = if (isNumeric(date_)) {
                //EXCEl里的数字时间
                doubleToDate(date_.toDouble())
            } else {
                dateFormat.parse(date_)
            }
            return TimeUtils.getStorageFormat().format(date)
        } catch (e: Exception) {
            throw LeadParseException("必要信息(${column})输入有误\n" +
                    "错误原因:" + column + "格式(${dateFormat.toPattern()})错误:$date_")
        }
    }

    /**
     * These live on the singleton object, so to keeps the inbound account from one parseLine call
     * to the next.
     */
    var to = ""
    var from = ""
}
