/*
 * Applies the same row mapping as the unquoted variant to exports whose header and cells are
 * wrapped in double quotes. Each cell is passed through removeDqm before use. Balance changes are
 * typed by the sign of the amount. Expense and income rows require a category, and other types
 * raise LeadJumpException. A transfer depends on its inbound row coming first: that row is skipped
 * after saving its account in to, and the following outbound row uses the saved account as the
 * destination.
 */
package com.drasatro.duck.feature.data.lead.platforms

import com.drasatro.duck.exception.LeadJumpException
import com.drasatro.duck.exception.LeadParseException
import com.drasatro.duck.feature.data.lead.LeadEntity
import com.drasatro.duck.util.TimeUtils

/**
 * 随手记
 */
object P1_Suishouji2 : PlatformCSV() {
    override val columns = Regex(".*\"交易类型\",\"日期\",\"类别\",\"子类别\",\"项目\",\"账户\",\"账户币种\",\"金额\",\"成员\",\"商家\",\"备注\",\"关联Id\".*")
    override val dateFormat = TimeUtils.getSlashYearMonthDayTimeFormat()

    /**
     * Second pattern, tried only when dateFormat fails to parse non-numeric text.
     */
    val dateFormat2 = TimeUtils.getDefaultTime2Format()

    override fun parseLine(index: Int, y: Int, columnList: List<String>): LeadEntity {

        val attrStr = columnList[0].removeDqm()
        val createTime = columnList[1].removeDqm()
        val categoryName = columnList[2].removeDqm()
        val cname = columnList[3].removeDqm()
        val capitalTo = columnList[5].removeDqm()
        val num = columnList[7].removeDqm()
        val remark = columnList[10].removeDqm()

        if (attrStr.isEmpty()) {
            throw LeadJumpException("必要信息(${"交易类型"})未输入")
        }

        checkEmpty("日期" to createTime, "金额" to num)

        val dataEntity = LeadEntity()

        if (attrStr == "余额变更") {
            // A leading minus sign makes the balance change an expense (attr 1). Any other amount
            // makes it income (attr 2).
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

                // Inbound half: the account is remembered for the next outbound row, and this row
                // raises LeadJumpException instead of producing an entity.
                if (attrStr == "转入") {
                    to = columnList[5]
                    throw LeadJumpException("拿到了转入账户$to，跳过")
                }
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
     * Numeric text is treated as a spreadsheet serial date. Other text tries dateFormat first and
     * then dateFormat2. The parsed date is reformatted for storage, and any failure surfaces as
     * LeadParseException.
     */
    override fun parseDate(column: String, date_: String): String {
        try {
            val date = if (isNumeric(date_)) {
                //EXCEl里的数字时间
                doubleToDate(date_.toDouble())
            } else {
                try {
                    dateFormat.parse(date_)
                } catch (e: Exception) {
                    dateFormat2.parse(date_)
                }
            }

            return TimeUtils.getStorageFormat().format(date)
        } catch (e: Exception) {
            throw LeadParseException("必要信息(${column})输入有误\n" +
                    "错误原因:" + column + "格式(${dateFormat.toPattern()})错误:$date_")
        }
    }

    /**
     * Object-level state: to carries the inbound account across calls until the matching outbound
     * row reads it.
     */
    var to = ""
    var from = ""
}
