/*
 * Imports WeChat Pay bill exports in XLSX form. isThisPlatform recognises the file from its
 * single-cell title on row 1, data is read from start_y 17, and parseLine builds a LeadEntity per
 * row. Each entity has its account fixed to WeChat and a remark composed from counterparty, goods
 * and note. parseDate accepts an Excel serial number or either of two text formats and rewrites
 * the result in the storage format. parseAttr strips quotes before mapping expense and income, and
 * any other type skips the row.
 */
package com.drasatro.duck.feature.data.lead.platforms

import com.drasatro.duck.exception.LeadJumpException
import com.drasatro.duck.exception.LeadParseException
import com.drasatro.duck.feature.data.lead.LeadEntity
import com.drasatro.duck.util.TimeUtils
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.TimeZone
import kotlin.math.roundToLong

object P2_Wechat : PlatformXLSX() {
    override public val dateFormat: SimpleDateFormat = TimeUtils.getSafeDateFormat("yyyy-MM-dd HH:mm:ss")
    val dateFormat2: SimpleDateFormat = TimeUtils.getSlashYearMonthDayTimeFormat()

    override var start_y: Int = 17 //数据区域的开始索引
    override val columns: List<String> = listOf(
        "交易时间",
        "交易类型",
        "交易对方",
        "商品",
        "收/支",
        "金额\\(元\\)",
        "支付方式",
        "当前状态",
        "交易单号",
        "商户单号",
        "备注"
    )

    /**
     * Returns true only when y is 1 and the row is an ArrayList of exactly one cell whose text is
     * the bill title or contains 微信支付. Empty rows, multi-cell rows and other row types give false.
     */
    override fun isThisPlatform(y: Int, row: Any): Boolean {
        if (row is ArrayList<*>) {
            if (row.isEmpty()) {
                return false
            } else if (row.size == 1) {
                val title = row[0]
                if (y == 1 && (title == "微信支付账单明细" || title.toString().contains("微信支付"))) {
                    return true
                }
            } else {
                return false
            }
        }
        return false
    }

    override fun parseLine(index: Int, y: Int, columnList: List<String>): LeadEntity {
        // Rows with fewer than 11 cells are skipped instead of failing the import.
        if (columnList.size < 11) throw LeadJumpException("该行个数小于指定列的个数")
        val date = columnList[0]
        val categoryName = columnList[1]
        val attrStr = columnList[4]
        val amount = columnList[5]
        val capital = "微信"
        val dstAccount = columnList[2].removeDqm()
        val sku = columnList[3].removeDqm()
        val otherRemark = columnList[10].removeDqm()
        // Empty or "/" parts are dropped, so counterparty "Shop", goods "/" and note "" give
        // "【Shop】".
        val remark = StringBuilder()
            .append(
                if (dstAccount.isNotEmpty() && dstAccount != "/") {
                    "【$dstAccount】"
                } else {
                    ""
                }
            ).append(
                if (sku.isNotEmpty() && sku != "/") {
                    "【$sku】"
                } else {
                    ""
                }
            ).append(
                if (otherRemark.isNotEmpty() && otherRemark != "/") {
                    otherRemark
                } else {
                    ""
                }
            ).toString()

        checkEmpty(
            "收/支" to attrStr,
            "金额(元)" to amount,
            "交易时间" to date,
            "交易类型" to categoryName
        )

        val tempEntity = LeadEntity()
        tempEntity.attr = parseAttr(attrStr)
        tempEntity.categoryName = parseCategoryName(categoryName)
        tempEntity.date = parseDate("交易时间", date)
        tempEntity.capital = capital
        tempEntity.amount = parseAmount("金额(元)", amount)
        tempEntity.remark = remark
        return tempEntity
    }


    // 将Excel序列号转换为Date
    private fun parseExcelSerialDate(serialValue: Double): Date {
        // Counts from midnight of the base day in the Asia/Shanghai zone, so the result does not
        // depend on the device zone. For 45000.5, the integer part adds 45000 days and the
        // fraction adds 43,200,000 ms, landing at 12:00.
        val calendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Shanghai"))

        // Excel日期起点：1899-12-30（Excel 1900年闰年bug处理）
        calendar.set(1899, Calendar.DECEMBER, 30, 0, 0, 0)
        calendar.set(Calendar.MILLISECOND, 0)

        // 分离整数部分（日期）和小数部分（时间）
        val days = serialValue.toLong()           // 整数天数
        val timeFraction = serialValue - days     // 小数部分代表一天中的时间

        if (days != 0L) {
            calendar.add(Calendar.DAY_OF_YEAR, days.toInt())
        }

        if (timeFraction != 0.0) {
            val timeMillis = (timeFraction * 24 * 60 * 60 * 1000).roundToLong()
            // The fraction is below one day, so timeMillis is at most 86,400,000 and toInt cannot
            // overflow.
            calendar.add(Calendar.MILLISECOND, timeMillis.toInt())
        }

        return calendar.time
    }

    override fun parseDate(column: String, date_: String): String {
        var date: Date? = null
        try {
            val trimmed = date_.trim()
            // 尝试识别为 Excel 序列号
            if (trimmed.isNotEmpty() && trimmed.matches(Regex("^-?\\d+(\\.\\d+)?$"))) {
                try {
                    val serial = trimmed.toDouble()
                    // For example, "9999" is at or below the threshold and falls through to the
                    // text formats.
                    if (serial > 10000) {
                        // 只有足够大的数值才视为序列号，避免误识别
                        date = parseExcelSerialDate(serial)
                    }
                } catch (e: NumberFormatException) {
                    // ignore
                }
            }

            // dateFormat is tried first, and dateFormat2 only when it throws; if both fail, date
            // stays null.
            if (date == null) {
                try {
                    date = dateFormat.parse(date_)
                } catch (e: Exception) {
                    try {
                        date = dateFormat2.parse(date_)
                    } catch (e2: Exception) {
                    }
                }
            }
            if (date == null) {
                throw LeadParseException(
                    String.format(
                        "必要信息(%s)输入有误\n错误原因:%s",
                        column,
                        column + "格式(" + P3_Suishouji.dateFormat.toPattern() + ")错误:$date_"
                    )
                )
            }
            return TimeUtils.getStorageFormat().format(date)
        } catch (e: LeadParseException) {
            throw e
        } catch (e: Exception) {
            throw LeadParseException(
                String.format(
                    "必要信息(%s)输入有误\n错误原因:%s",
                    column,
                    column + "格式(" + P3_Suishouji.dateFormat.toPattern() + ")错误:$date_"
                )
            )
        }
    }

    override fun parseAttr(attr: String): Int {
        // Double quotes are removed before matching, so 支出 wrapped in quotes still maps to 1. The
        // skip message shows the raw value.
        val temp = if (attr.isEmpty()) {
            ""
        } else {
            attr.replace("\"", "")
        }
        return when (temp) {
            "支出" -> 1 //支出
            "收入" -> 2 //收入
            else -> throw LeadJumpException("跳过类型:$attr")
        }
    }
}
