/*
 * Dispatches each row on the sheet index: sheet 1 yields expense or income entries parsed with the
 * default date format, sheet 2 yields transfers parsed with the SQLite pattern, and any other
 * sheet is skipped. Each transfer spans two rows, so the object keeps the incoming account from
 * the even row in its mutable to field and combines it with the odd row's outgoing account, amount
 * and remark. This state lives on the singleton and persists between calls, so rows must arrive in
 * order within the sheet.
 */
package com.drasatro.duck.feature.data.lead.platforms

import com.drasatro.duck.exception.LeadJumpException
import com.drasatro.duck.exception.LeadParseException
import com.drasatro.duck.feature.data.lead.LeadEntity
import com.drasatro.duck.util.TimeUtils
import java.text.SimpleDateFormat

/**
 * 友于导入：
 * 1. 第1个sheet为收支记录，第2个sheet为转账记录，其他sheet跳过
 * 2. 转账记录两行一组：偶数行为转入账户，奇数行为转出账户
 */
object P2_Youyu : PlatformXLS() {

    override val columns: List<String> =
        listOf(
            "时间", "资金账户名称", "资金类型", "资金账户备注", "收支类型",
            "账目分类", "账目金额", "成员", "账目备注", "账本名称", "图片"
        )


    override val dateFormat: SimpleDateFormat = TimeUtils.getDefaultTimeFormat()

    /**
     * 转账记录的日期格式
     */
    val transferDateFormat: SimpleDateFormat =
        TimeUtils.getSqliteFormat()

    override fun parseLine(
        index: Int,
        y: Int,
        columnList: List<String>
    ): LeadEntity {
        return LeadEntity().apply {
            val date = columnList[0]
            // Left uninitialised: each branch that reaches the shared amount and remark lines
            // assigns them, and every other path throws.
            var category: String
            var capital: String
            var amount: String
            var remark: String
            when (index) {
                1 -> {
                    capital = columnList[1]
                    val type = columnList[4]
                    category = columnList[5]
                    amount = columnList[6]
                    remark = columnList[8]
                    checkEmpty(
                        "收支类型" to type,
                        "时间" to date,
                        "账目分类" to category,
                        "账目金额" to amount
                    )
                    this.date = parseDate("时间", date)
                    this.attr = parseAttr(type)
                    this.capital = parseCapitalName(capital)
                    this.categoryName = parseCategoryName(category)
                }
                2 -> {
                    // For example, rows 4 and 5 produce one transfer from row 5's account to row
                    // 4's, and row 4 itself is skipped.
                    if (y % 2 == 0) {
                        P2_Youyu.to = columnList[1]
                        throw LeadJumpException("拿到了转入账户${P2_Youyu.to}，跳过")
                    } else {
                        P2_Youyu.from = columnList[1]
                        amount = columnList[4]
                        remark = columnList[5]
                        // to is checked too, since it holds whatever the last even row stored, or
                        // an empty string if none has come yet.
                        checkEmpty(
                            "时间" to date,
                            "资金账户名称" to P2_Youyu.from,
                            "资金账户名称" to P2_Youyu.to,
                            "账目金额" to amount
                        )
                        this.attr = 3
                        this.from = parseCapitalName(P2_Youyu.from)
                        this.to = parseCapitalName(P2_Youyu.to)
                        this.date = parseTransferDate("时间", date)
                    }
                }
                else -> {
                    throw LeadJumpException("其他的sheet直接跳过")
                }
            }
            // Reached only by sheet-1 rows and odd sheet-2 rows.
            this.amount = parseAmount("账目金额", amount)
            this.remark = remark
        }

    }

    @Throws(LeadParseException::class)
    fun parseTransferDate(column: String, date: String): String {
        // There is no fallback pattern here: any parse or format failure becomes a
        // LeadParseException that names the transfer pattern and the raw value.
        return try {
            TimeUtils.getStorageFormat().format(transferDateFormat.parse(date))
        } catch (exception: Exception) {
            throw LeadParseException( "必要信息(%s)输入有误\n错误原因:%s".format(
                column, "$column" + "格式(${transferDateFormat.toPattern()})" + "错误:${date}"
            ))
        }
    }

    @Throws(LeadJumpException::class)
    override fun parseAttr(attr: String): Int {
        return when (attr) {
            "支出" -> 1
            "收入" -> 2
            else -> {
                throw LeadJumpException("该类型不支持导入：$attr")
            }
        }
    }

    /** 转出账户 */
    var from: String = ""

    /** 转入账户 */
    var to: String = ""
}
