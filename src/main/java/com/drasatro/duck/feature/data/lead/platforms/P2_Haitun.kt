/*
 * Turns one data row of a spreadsheet export with eight fixed columns into a LeadEntity for
 * import. parseLine picks cells by position and chooses the amount column. It hands the required
 * fields to checkEmpty, then fills the entity through the inherited parse helpers. A row whose
 * type is neither expense nor income ends in a LeadJumpException from parseAttr.
 */
package com.drasatro.duck.feature.data.lead.platforms

import com.drasatro.duck.exception.LeadJumpException
import com.drasatro.duck.feature.data.lead.LeadEntity
import com.drasatro.duck.util.TimeUtils
import java.text.SimpleDateFormat

object P2_Haitun : PlatformXLS() {
    override public val dateFormat: SimpleDateFormat = TimeUtils.getSqliteFormat()
    override val columns: List<String> = listOf(
        "日期",
        "收支类型",
        "收入金额",
        "支出金额",
        "备注",
        "昵称",
        "类别",
        "子类"
    )

    override fun parseLine(index: Int, y: Int, columnList: List<String>): LeadEntity {
        val date = columnList[0]
        val attr = columnList[1]
        // Income and expense share one amount, and the income cell wins unless it is empty. For
        // example, income "" and expense "12.5" give "12.5"; both empty gives "", which then
        // reaches checkEmpty.
        val amount = if (columnList[2].isEmpty()){
            columnList[3]
        }else{
            columnList[2]
        }
        val note = columnList[4]
        val categoryName = columnList[6]
        val categoryChildName = columnList[7]
        checkEmpty(
            "收支类型" to attr,
            "时间" to date,
            "类别" to categoryName,
            "金额" to amount
        )

        val tempEntity = LeadEntity()
        tempEntity.date = parseDate("时间", date)
        tempEntity.attr = parseAttr(attr)
        tempEntity.categoryName = parseCategoryName(categoryName)
        tempEntity.childCategoryName = parseCategoryName(categoryChildName)
        tempEntity.amount = parseAmount("金额", amount)
        tempEntity.remark = note
        return tempEntity
    }
    override fun parseAttr(attr: String): Int {
        return when (attr) {
            "支出" -> 1 //支出
            "收入" -> 2 //收入
            else -> throw LeadJumpException("该类型不支持导入") //不支持的类型就跳过
        }
    }
}
