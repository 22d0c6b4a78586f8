/*
 * Converts each spreadsheet row into a LeadEntity through the PlatformXLS hooks. parseLine reads
 * fixed column positions, requires date, direction, amount and category to be non-empty, and hands
 * conversion to inherited helpers. Dates are tried against the second-precision pattern first and
 * the SQLite format second, then rewritten in the storage format. Rows that are neither expense
 * nor income throw LeadJumpException, so they are skipped.
 */
package com.drasatro.duck.feature.data.lead.platforms

import com.drasatro.duck.exception.LeadJumpException
import com.drasatro.duck.exception.LeadParseException
import com.drasatro.duck.feature.data.lead.LeadEntity
import com.drasatro.duck.util.TimeUtils
import java.text.SimpleDateFormat

object P2_Weijizhang : PlatformXLS() {


    override val columns: List<String> = listOf(
        "账单日期", "账本名称", "子账本", "收入/支出", "类别", "金额(本币)",
        "本币币种", "金额(外币)", "外币币种", "报销状态", "记账地点",
        "源记录", "消费心得", "支付渠道", "成员", "账单图片"
    )

    /**
     * Same headers as columns, minus the final 账单图片 entry.
     */
    val columns2 = listOf(
        "账单日期", "账本名称", "子账本", "收入/支出", "类别", "金额(本币)",
        "本币币种", "金额(外币)", "外币币种", "报销状态", "记账地点",
        "源记录", "消费心得", "支付渠道", "成员"
    )


    override val dateFormat: SimpleDateFormat = TimeUtils.getSafeDateFormat("yyyy-MM-dd HH:mm:ss")

    /**
     * 主格式解析失败时使用的备用格式
     */
    val dateFormat2: SimpleDateFormat = TimeUtils.getSqliteFormat()


    override fun parseLine(index: Int, y: Int, columnList: List<String>): LeadEntity {
        // Indices follow the columns order; columns 1, 6, 7, 9 and 15 are not read.
        val date = columnList[0]
        val subBook = columnList[2]
        val inOut = columnList[3]
        val category = columnList[4]
        val amount = columnList[5]
        val foreignCurrency = columnList[8]
        val place = columnList[10]
        val sourceRecord = columnList[11]
        val consumeNote = columnList[12]
        val channel = columnList[13]
        val member = columnList[14]

        checkEmpty(
            "账单日期" to date,
            "收入/支出" to inOut,
            "金额(本币)" to amount,
            "类别" to category
        )

        return LeadEntity().apply {
            this.date = parseDate("账单日期", date)
            this.attr = parseAttr(inOut)
            this.amount = parseAmount("金额(本币)", amount)
            this.categoryName = parseCategoryName(category)
            this.capital = parseCapitalName(channel)
            // Empty sub-book, foreign currency or member values are dropped, and equal values
            // collapse into one tag.
            this.tagList = mutableListOf<String>().apply {
                setOf(subBook, foreignCurrency, member)
                    .forEach { if (it.isNotEmpty()) add(it) }
            }.toSet()
            // For example, place 超市, an empty source record and note 午饭 give 【超市】午饭; if all three
            // are empty, the remark is an empty string.
            this.remark = StringBuilder()
                .append(if (place.isEmpty()) "" else "【${place}】")
                .append(if (sourceRecord.isEmpty()) "" else "【${sourceRecord}】")
                .append(if (consumeNote.isEmpty()) "" else consumeNote)
                .toString()
        }

    }

    override fun parseAttr(attr: String): Int {
        return when (attr) {
            "支出" -> 1
            "收入" -> 2
            else -> {
                throw LeadJumpException("该类型不支持导入")
            }
        }
    }

    override fun parseDate(column: String, date_: String): String {

        // Each failure is swallowed so the fallback pattern gets its turn; date1 is null only when
        // both patterns reject the text.
        val date1 = try {
            dateFormat.parse(date_)
        } catch (exception: Exception) {
            try {
                dateFormat2.parse(date_)
            } catch (ignore: Exception) {
                null
            }
        }

        // A null from either parsing or formatting ends in one LeadParseException that names both
        // patterns and the raw value.
        return date1?.let {
            try {
                TimeUtils.getStorageFormat().format(it)
            } catch (ignore: Exception) {
                null
            }
        }
            ?: throw LeadParseException( "必要信息(%s)输入有误\n错误原因:%s".format(
                column, "$column" + "格式(${dateFormat.toPattern()}/${dateFormat2.toPattern()})" + "错误:${date_}"
            ))
    }
}
