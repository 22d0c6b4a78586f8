/*
 * Maps each row of a seven-column export to a LeadEntity holding type, category name, amount, date
 * and remark. Type, name, amount and time must all be non-empty. Only expense and income rows are
 * accepted, and any other type raises LeadJumpException.
 */
package com.drasatro.duck.feature.data.lead.platforms

import com.drasatro.duck.exception.LeadJumpException
import com.drasatro.duck.feature.data.lead.LeadEntity
import com.drasatro.duck.util.TimeUtils
import java.text.SimpleDateFormat

/**
 * 钛迷
 */
object P1_Timi : PlatformCSV() {

    override val columns = Regex(".*账目编号,类型,账目名称,金额,时间,备注,相关图片.*")
    override val dateFormat: SimpleDateFormat = TimeUtils.getSafeDateFormat("yyyy-MM-dd HH:mm:ss")

    override fun parseLine(index: Int, y: Int, columnList: List<String>): LeadEntity {

        var attrStr = columnList[1]
        var categotyStr = columnList[2]
        var num = columnList[3]
        var createTime = columnList[4]
        var remark = columnList[5]

        checkEmpty("类型" to attrStr, "账目名称" to categotyStr, "金额" to num, "时间" to createTime)

        val dataEntity = LeadEntity()
        dataEntity.attr = parseAttr(attrStr)
        dataEntity.categoryName = parseCategoryName(categotyStr)
        dataEntity.amount = parseAmount("金额", num)
        dataEntity.date = parseDate("时间", createTime)
        dataEntity.remark = remark

        return dataEntity
    }

    /**
     * Exact string match: 支出 gives 1 and 收入 gives 2. Anything else, including text with extra
     * spaces, raises LeadJumpException.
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
}
