/*
 * Parses rows of an XLS export in which each row states its own type. parseLine reads fixed
 * columns and resolves type and date through P3_Duck2.parseAttr and P3_Duck2.parseDate, not this
 * object's overrides. It then picks accounts by type and moves #tag# markers from the remark into
 * tagList. The parseDate override here also reads P3_Duck2's two formats.
 */
package com.drasatro.duck.feature.data.lead.platforms

import com.drasatro.duck.exception.LeadJumpException
import com.drasatro.duck.exception.LeadParseException
import com.drasatro.duck.feature.data.lead.LeadEntity
import com.drasatro.duck.util.TLog
import com.drasatro.duck.util.TimeUtils
import java.text.SimpleDateFormat
import java.util.Date

object P2_Duck : PlatformXLS() {
    override val columns: List<String> = listOf(
            "序号",
            "记账日期",
            "记账时间",
            "分类",
            "记账类型",
            "金额",
            "流出账户",
            "流入账户",
            "备注",
            "图片"
        )
    /**
     * The same header without the trailing 图片 column.
     */
    val columns2: List<String> = listOf(
            "序号",
            "记账日期",
            "记账时间",
            "分类",
            "记账类型",
            "金额",
            "流出账户",
            "流入账户",
            "备注",
        )


    override val dateFormat: SimpleDateFormat = TimeUtils.getSafeDateFormat("yyyy/MM/dd HH:mm:ss")

    /**
     * Date-only variant of dateFormat.
     */
    val dateFormat2: SimpleDateFormat = TimeUtils.getSafeDateFormat("yyyy/MM/dd")


    override fun parseLine(index: Int, y: Int, columnList: List<String>): LeadEntity {
        val lead = LeadEntity()
        var date = "${columnList[1]} ${columnList[2]}"
        val attr = columnList[4]
        val amount = columnList[5]
        var remark: String = columnList[8]
        checkEmpty(
            Pair("记账类型", attr),
            Pair("金额", amount),
            Pair("记账日期", date)
        )
        lead.attr = P3_Duck2.parseAttr(attr)
        when (lead.attr) {
            1,
            2 -> {
                val categoryName = columnList[3]
                checkEmpty(Pair("分类", categoryName))
                // Expense takes its account from 流出账户 (column 6) and income from 流入账户 (column 7).
                // Category is required for both.
                val capital = if (lead.attr == 1) columnList[6] else columnList[7]
                lead.capital = parseCapitalName(capital)
                lead.categoryName = parseCategoryName(categoryName)
            }
            3 -> {
                // A transfer needs both account columns filled.
                val from = columnList[6]
                val to = columnList[7]
                checkEmpty(
                    Pair("流出账户", from),
                    Pair("流入账户", to)
                )
                lead.from = parseCapitalName(from)
                lead.to = parseCapitalName(to)
            }
            else -> {}
        }
        lead.date = P3_Duck2.parseDate("记账日期", date)
        lead.amount = parseAmount("金额", amount)
        lead.tagList = parseTag(remark)
        // Each tag's #tag# marker is removed from the remark. For example, if parseTag yields food
        // for "lunch #food#", the remark becomes "lunch " with its trailing space kept.
        if(lead.tagList.isNotEmpty()) {
            lead.tagList.forEach {
                remark = remark.replace("#$it#","")
            }
        }
        lead.remark = remark

        // Logs at error level for every parsed row.
        TLog.e("logcat","entity.remark：${lead.remark} -- entity.tagList：${lead.tagList.joinToString { it }}")



        return lead
    }

    /**
     * Tries P3_Duck2.dateFormat, then P3_Duck2.dateFormat2. If neither parses, or formatting to
     * the storage format fails, LeadParseException names the column.
     */
    override fun parseDate(column: String, date_: String): String {
        var date: Date? = null
        try {
            date = P3_Duck2.dateFormat.parse(date_)
        } catch (e: Exception) {
            try {
                date = P3_Duck2.dateFormat2.parse(date_)
            } catch (ignore: Exception) {
            }
        }
        if (date != null) {
            try {
                return TimeUtils.getStorageFormat().format(date)
            } catch (ignore: Exception) {
            }
        }
        val error = "${column}格式(${P3_Suishouji.dateFormat.toPattern()})错误:$date_"
        throw LeadParseException(String.format("必要信息(%s)输入有误\n错误原因:%s", column, error))
    }

    /**
     * 支出, 收入 and 转账 map to codes 1 to 3. 退款 and any unlisted type raise LeadJumpException.
     */
    @Throws(LeadJumpException::class)
    override fun parseAttr(attr: String): Int {
        return when (attr) {
            "支出" -> 1
            "收入" -> 2
            "转账" -> 3
            "退款" -> throw LeadJumpException("跳过退款")
            else -> {
                throw LeadJumpException("跳过类型:$attr")
            }
        }
    }

}
