package com.drasatro.duck.data.enums;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * @description: Excel 内容类型
 */
@Target({ElementType.FIELD, ElementType.PARAMETER})
@Retention(RetentionPolicy.SOURCE)
public @interface ExcelColumnType {
    /** 日期 */
    int DATE = 1;

    /** 时间 */
    int TIME = 1 << 1;

    /** 账目类型：如： 收入、支出 */
    int TYPE = 3;

    /** 分类：美食 */
    int ATTR = 4;

    /** 金额 */
    int AMOUNT = 5;

    /** 资金源头，资金来源于什么地方 */
    int FROM = 6;

    /** 资金去向，资金流向什么地方 */
    int TO = 7;

    /** 备注 */
    int REMARK = 8;
}
