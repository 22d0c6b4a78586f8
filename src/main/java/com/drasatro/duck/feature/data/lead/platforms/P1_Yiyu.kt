/*
 * Maps one CSV row of a bookkeeping export to a LeadEntity. The columns regex recognises the
 * header, and parseLine reads fields by fixed position. parseAttr converts the type, parseDate
 * converts the time, and unsupported types end in LeadJumpException.
 */
package com.drasatro.duck.feature.data.lead.platforms

import com.drasatro.duck.exception.LeadJumpException
import com.drasatro.duck.exception.LeadParseException
import com.drasatro.duck.feature.data.lead.LeadEntity
import com.drasatro.duck.util.TimeUtils
import java.text.SimpleDateFormat
import java.util.Date

object P1_Yiyu : PlatformCSV() {
    /**
     * 日期","类型","账本","分类","金额","账户","账户2","备注","标签	",
     */
    override val columns = Regex(".*\"*日期\"*,\"*类型\"*,\"*账本\"*,\"*分类\"*,\"*金额\"*,\"*账户\"*,\"*账户2\"*,\"*备注\"*,\"*标签\"*.*")
    override val dateFormat: SimpleDateFormat = TimeUtils.getDefaultTimeFormat()
    /**
     * Tried by parseDate only after dateFormat fails.
     */
    val dateFormat2: SimpleDateFormat = TimeUtils.getSlashYearMonthDayTimeFormat()

    override fun parseLine(index: Int, y: Int, columnList: List<String>): LeadEntity {
        // Columns 2, 6 and 8 are not read. Only the four fields given to checkEmpty are required,
        // so capital and remark may be empty.
        val date = columnList[0].removeDqm()
        val attr = columnList[1].removeDqm()
        val categoryName = columnList[3].removeDqm()
        val amount = columnList[4].removeDqm()
        val capital = columnList[5].removeDqm()
        val remark = columnList[7].removeDqm()
        checkEmpty(
            Pair("日期", date),
            Pair("类型", attr),
            Pair("分类", categoryName),
            Pair("金额", amount),
        )
        val lead = LeadEntity()
        lead.attr = parseAttr(attr)
        lead.categoryName = parseCategoryName(categoryName)
        lead.amount = parseAmount("金额", amount)
        lead.capital = parseCapitalName(capital)
        lead.date = parseDate("时间", date)
        lead.remark = remark
        return lead
    }


    /**
     * Only 支出 (code 1) and 收入 (code 2) are accepted; every other type raises LeadJumpException.
     */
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
        var date: Date? = null
        try {
            date = dateFormat.parse(date_)
        } catch (e: Exception) {
            try {
                date = dateFormat2.parse(date_)
            } catch (ignore: Exception) {
            }
        }
        // A null date means both patterns failed. Like a storage-format failure, it falls through
        // to LeadParseException.
        if (date != null) {
            try {
                return TimeUtils.getStorageFormat().format(date)
            } catch (ignore: Exception) {
            }
        }
        val error = "${column}格式(${P3_Suishouji.dateFormat.toPattern()})错误:$date_"
        throw LeadParseException(String.format("必要信息(%s)输入有误\n错误原因:%s", column, error))
    }
}
