/*
 * Converts each data row of a seven-column spreadsheet export into a LeadEntity, reading cells by
 * position. After checkEmpty receives the required fields, the inherited helpers parse date, type,
 * account, amount and category. Tags come from the remark, their #tag# markers are removed from
 * it, and the recorder's name is put in front.
 */
package com.drasatro.duck.feature.data.lead.platforms

import com.drasatro.duck.exception.LeadJumpException
import com.drasatro.duck.feature.data.lead.LeadEntity
import com.drasatro.duck.util.TLog
import com.drasatro.duck.util.TimeUtils
import java.text.SimpleDateFormat

object P2_Quanzi : PlatformXLS() {
    const val TAG = "P2_Quanzi"
    override val dateFormat: SimpleDateFormat = TimeUtils.getDefaultTimeFormat()

    override var start_y: Int = 3 //数据区域的开始索引

    override val columns: List<String> = listOf(
        "日期",
        "类型",
        "金额",
        "账户",
        "类别",
        "记账人",
        "备注"
    )

    override fun parseLine(index: Int, y: Int, columnList: List<String>): LeadEntity {
        val date = columnList[0]
        val attr = columnList[1]
        val amountStr = columnList[2]
        val capital = columnList[3]
        val categoryName = columnList[4]
        val author = columnList[5]
        val remark = columnList[6]

        checkEmpty(
            "类型" to attr,
            "日期" to date,
            "类别" to categoryName,
            "金额" to amountStr,
        )

        val tempEntity = LeadEntity()
        tempEntity.date = parseDate("时间", date)
        tempEntity.attr = parseAttr(attr)
        tempEntity.capital = parseCapitalName(capital)
        tempEntity.amount = parseAmount("金额", amountStr)
        tempEntity.categoryName = parseCategoryName(categoryName)
        //从备注中获得标签
        tempEntity.tagList = parseTag(remark)
        TLog.e(TAG, "备注：$remark")
        TLog.e(TAG, "识别到的标签个数：${tempEntity.tagList.size}")

        // Each tag returned by parseTag is stripped in its #tag# form, so remark "lunch#food#"
        // with tag "food" becomes "lunch". Any text that parseTag did not return as a tag stays in
        // the remark.
        var tempRemark = remark
        if (tempEntity.tagList.isNotEmpty()) {
            tempEntity.tagList.forEach {
                tempRemark = tempRemark.replace("#$it#", "")
            }
        }

        // A non-empty recorder name is prefixed in 【】, giving for example "【A】lunch"; an empty
        // name adds nothing.
        tempEntity.remark = (if (author.isEmpty()) {
            ""
        } else {
            "【$author】"
        }) + tempRemark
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
