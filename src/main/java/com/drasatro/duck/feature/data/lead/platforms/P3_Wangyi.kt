/*
 * Maps rows of a three-sheet spreadsheet export to LeadEntity records, using the sheet number as
 * the record type. Sheets 1 and 2 fill the account and categories, while sheet 3 fills the from
 * and to accounts. Time, amount and remark come from the same columns on every sheet and are
 * parsed after the branch.
 */
package com.drasatro.duck.feature.data.lead.platforms

import com.drasatro.duck.feature.data.lead.LeadEntity
import com.drasatro.duck.util.TimeUtils
import java.text.SimpleDateFormat

/**
 * 网易：连续三张表
 */
object P3_Wangyi : PlatformXLSX() {
    override val columns: List<String> = listOf(
        "时间",
        "账本",
        "账户",
        "大类",
        "小类",
        "金额",
        "币种",
        "备注",
        "来源",
    )

    override val dateFormat: SimpleDateFormat = TimeUtils.getSqliteFormat()

    override fun parseLine(index: Int, y: Int, columnList: List<String>): LeadEntity {
        val finalEntity = LeadEntity()
        //各类型中共用的变量，先取出来
        val timeRaw = columnList[0]//时间
        val amountRaw = columnList[5]//金额
        val remark = columnList[7]//备注
        // This when has no else, so a row from a fourth or later sheet still yields an entity with
        // only time, amount, remark and attr set.
        when (index) {
            1, 2 -> {//1支出、2收入、3转账
                val assetRaw = columnList[2]//账户
                val categoryRaw = columnList[3]//大类
                val categoryChildRaw = columnList[4]//小类
                //检查异常
                checkEmpty(
                    "时间" to timeRaw,
                    "大类" to categoryRaw,//大类
                    "金额" to amountRaw
                )
                //再获取大类等信息
                finalEntity.capital = parseCapitalName(assetRaw)//账户
                finalEntity.categoryName = parseCategoryName(categoryRaw)
                finalEntity.childCategoryName = parseCategoryName(categoryChildRaw)
            }

            3 -> {
                val assetRaw = columnList[2]//转出账户、转账账户
                // Column 7 is read here as the destination account and, above, as the remark of
                // the same row.
                val assetRaw2 = columnList[7]//转入账户
                //检查异常
                checkEmpty(
                    "时间" to timeRaw,
                    "转出账户" to assetRaw,
                    "转入账户" to assetRaw2,
                    "金额" to amountRaw
                )
                //再获取转账账户等信息
                finalEntity.from = parseCapitalName(assetRaw)
                finalEntity.to = parseCapitalName(assetRaw2)
            }
        }
        //通用配置
        finalEntity.attr = index
        finalEntity.date = parseDate("时间", timeRaw)
        finalEntity.amount = parseAmount("金额", amountRaw)
        finalEntity.remark = remark
        return finalEntity
    }
}
