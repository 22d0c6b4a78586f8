package com.drasatro.duck.data.enums;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * @description: 预算的周期类型
 */
@Target({ElementType.FIELD, ElementType.PARAMETER})
@Retention(RetentionPolicy.SOURCE)
public @interface BudgetCycleType {
    /** 不循环 */
    int TYPE_NONE = 0;

    /** 月度 */
    int TYPE_MONTH = 1;

    /** 年度 */
    int TYPE_YEAR = 2;

    /** 日度 */
    int TYPE_DAILY = 3;

    /** 周度 */
    int TYPE_WEEK = 4;
}
