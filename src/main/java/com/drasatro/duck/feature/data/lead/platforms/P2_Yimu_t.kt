/*
 * Builds a transfer LeadEntity from each row of the transfer layout. Date, amount and both
 * accounts must be non-empty, the accounts become from and to, and the type column 1 and fee
 * column 5 are never read.
 */
package com.drasatro.duck.feature.data.lead.platforms

import com.drasatro.duck.feature.data.lead.LeadEntity
import com.drasatro.duck.util.TimeUtils
import java.text.SimpleDateFormat

/**
 * 易木转账导入
 */
object P2_Yimu_t : PlatformXLS() {


    override val columns: List<String> =
        listOf(
            "日期", "类型", "转出账户", "转入账户", "金额", "手续费",
            "备注", "附件1", "附件2", "附件3"
        )


    override val dateFormat: SimpleDateFormat = TimeUtils.getDefaultTimeFormat()


    override fun parseLine(
        index: Int,
        y: Int,
        columnList: List<String>
    ): LeadEntity {
        val date = columnList[0]
        val transferOut = columnList[2]
        val transferIn = columnList[3]
        val amount = columnList[4]
        val remark = columnList[6]

        checkEmpty(
            "日期" to date,
            "金额" to amount,
            "转出账户" to transferOut,
            "转入账户" to transferIn
        )

        return LeadEntity().apply {
            this.date = parseDate("时间", date)
            // 3 is the transfer code, alongside 1 for expense and 2 for income used by the sibling
            // importers.
            this.attr = 3
            this.amount = parseAmount("金额", amount)
            this.from = parseCapitalName(transferOut)
            this.to = parseCapitalName(transferIn)
            this.remark = remark
        }
    }

}
