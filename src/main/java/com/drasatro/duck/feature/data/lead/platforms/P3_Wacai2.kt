/*
 * Turns rows of a three-sheet spreadsheet export into LeadEntity records, with the sheet number
 * choosing the layout: sheet 1 holds expenses, sheet 2 income and sheet 3 transfers. parseLine
 * picks the cells for that layout and checks the required ones with checkEmpty. It then fills
 * category, account and tag fields through the parse helpers, some overridden here and the rest
 * inherited. Date, amount, remark and attr are set the same way for all three sheets.
 */
package com.drasatro.duck.feature.data.lead.platforms

import com.drasatro.duck.exception.LeadJumpException
import com.drasatro.duck.feature.data.lead.LeadEntity
import com.drasatro.duck.util.TimeUtils
import java.text.SimpleDateFormat

/**
 * 挖财记账：连续三张表
 */
object P3_Wacai2 : PlatformXLSX() {
    /**
     * Header names follow the expense sheet; parseLine reads the income and transfer sheets by
     * position with other offsets, not by these names.
     */
    override val columns: List<String> = listOf(
        "消费日期",
        "支出大类",
        "支出小类",
        "消费金额",
        "币种",
        "账户",
        "标签",
        "商家",
        "报销",
        "成员金额",
        "备注"
    )

    override val dateFormat: SimpleDateFormat = TimeUtils.getSafeDateFormat("yyyy-MM-dd HH:mm:ss")

    /**
     * The whole cell becomes one tag, so "a,b" stays a single tag "a,b"; an empty cell gives an
     * empty set.
     */
    override fun parseTag(tag: String): Set<String> {
        return try {
            val list = LinkedHashSet<String>()
            if (tag.isNotEmpty()) {
                list.add(tag)
            }
            list
        } catch (e: Exception) {
            LinkedHashSet()
        }
    }

    override fun parseCapitalName(text: String): String {
        // The export's no-account placeholder maps to an empty account name; every other value
        // goes through the inherited category-name parsing.
        return if (text == "不使用账户") {
            ""
        } else {
            super.parseCategoryName(text)
        }
    }

    override fun parseLine(index: Int, y: Int, columnList: List<String>): LeadEntity {
        val finalEntity = LeadEntity()
        //各类型中共用的变量，先取出来
        val timeRaw = columnList[0]//消费日期
        var amountRaw = ""//金额
        var remark = ""//备注
        when (index) {
            1, 2 -> {//1支出、2收入
                val categoryRaw = columnList[1]//大类
                var childCategoryRaw = ""//小类
                var assetRaw = ""//账户
                var tagRaw = ""//标签
                var beizhu1 = ""//商家/报销
                var beizhu2 = ""//成员/备注
                if (index == 1) {
                    childCategoryRaw = columnList[2]//小类
                    amountRaw = columnList[3]//消费金额
                    assetRaw = columnList[5]//账户
                    tagRaw = columnList[6]//标签
                    beizhu1 = columnList[7]//商家
                    beizhu2 = columnList[9]//成员
                    val beizhu3 = columnList[10]//备注
                    // Merchant and member amount are bracketed only when present, e.g. merchant
                    // 超市, no member and note 买菜 give 【超市】买菜.
                    remark = (if (beizhu1.isEmpty()) "" else "【$beizhu1】") + (if (beizhu2.isEmpty()) "" else "【$beizhu2】") + beizhu3
                } else {
                    // The income sheet has no subcategory column, so childCategoryRaw stays empty
                    // and amount, account and tag each sit one column left of the expense layout.
                    beizhu1 = columnList[6]//备注
                    beizhu2 = columnList[7]//商家
                    val beizhu3 = columnList[8]//报销
                    amountRaw = columnList[2]//消费金额
                    assetRaw = columnList[4]//账户
                    tagRaw = columnList[5]//标签
                    remark = (if (beizhu1.isEmpty()) "" else "【$beizhu1】") + (if (beizhu2.isEmpty()) "" else "【$beizhu2】") + beizhu3
                }
                //检查异常
                checkEmpty(
                    "消费日期" to timeRaw,
                    "大类" to categoryRaw,//大类
                    "金额" to amountRaw
                )
                finalEntity.categoryName = parseCategoryName(categoryRaw)
                finalEntity.childCategoryName = parseCategoryName(childCategoryRaw)
                finalEntity.capital = parseCapitalName(assetRaw)
                finalEntity.tagList = parseTag(tagRaw)
            }

            3 -> {
                val assetRaw = columnList[1]//转出账户
                val assetRaw2 = columnList[4]//转入账户
                amountRaw = columnList[2]//金额
                //检查异常
                checkEmpty(
                    "转账时间" to timeRaw,
                    "转出账户" to assetRaw,
                    "转入账户" to assetRaw2,
                    "金额" to amountRaw
                )
                finalEntity.from = parseCapitalName(assetRaw)
                finalEntity.to = parseCapitalName(assetRaw2)
                val beizhu1 = columnList[8]//报销
                val beizhu2 = columnList[7]//商家
                // Only the reimbursement cell is bracketed, e.g. reimbursement 公司 and merchant 饭店
                // give 【公司】饭店.
                remark = (if (beizhu1.isEmpty()) "" else "【$beizhu1】") + beizhu2
            }

            else -> throw LeadJumpException("其他的sheet直接跳过")
        }
        //通用配置
        finalEntity.attr = index
        finalEntity.date = parseDate("消费日期", timeRaw)
        finalEntity.amount = parseAmount("消费金额", amountRaw)
        finalEntity.remark = remark
        return finalEntity
    }
}
