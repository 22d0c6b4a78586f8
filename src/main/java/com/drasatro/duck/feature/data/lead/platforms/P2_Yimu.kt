/*
 * Converts one row of this income/expense layout into a LeadEntity through the PlatformXLS hooks,
 * reading fixed positions that follow the columns order. Date, type, amount and category must be
 * non-empty, while subcategory, account and remark are optional.
 */
package com.drasatro.duck.feature.data.lead.platforms

import com.drasatro.duck.exception.LeadJumpException
import com.drasatro.duck.feature.data.lead.LeadEntity
import com.drasatro.duck.util.TimeUtils
import java.text.SimpleDateFormat

/**
 * 易木导入：跳过了转账类型的导入
 */
object P2_Yimu : PlatformXLS() {

    override val columns: List<String> =
        listOf(
            "日期", "收支类型", "金额", "类别", "子类", "账户",
            "账本", "报销账户", "报销金额", "退款金额", "备注", "标签",
            "多币种", "地址", "创建用户", "附件1", "附件2", "附件3"
        )


    override val dateFormat: SimpleDateFormat = TimeUtils.getDefaultTimeFormat()


    override fun parseLine(
        index: Int,
        y: Int,
        columnList: List<String>
    ): LeadEntity {
        val date = columnList[0]
        val type = columnList[1]
        val amount = columnList[2]
        val category = columnList[3]
        val childCategory = columnList[4]
        val capital = columnList[5]
        // Columns 6 to 9 and 11 onward are never read, and the remark is copied unchanged.
        val remark = columnList[10]

        checkEmpty(
            "时间" to date,
            "收支类型" to type,
            "金额" to amount,
            "类别" to category
        )

        return LeadEntity().apply {
            this.date = parseDate("时间", date)
            this.attr = parseAttr(type)
            this.amount = parseAmount("金额", amount)
            this.categoryName = parseCategoryName(category)
            // Subcategory is not checked, so an empty column 4 reaches parseCategoryName as it is.
            this.childCategoryName = parseCategoryName(childCategory)
            this.capital = parseCapitalName(capital)
            this.remark = remark
        }
    }

    override fun parseAttr(attr: String): Int {
        return when (attr) {
            "支出" -> 1
            "收入" -> 2
            else -> {
                // Only 支出 (1) and 收入 (2) pass; anything else, transfers included, skips the row
                // instead of failing it.
                throw LeadJumpException("该类型不支持导入")
            }
        }
    }
}
