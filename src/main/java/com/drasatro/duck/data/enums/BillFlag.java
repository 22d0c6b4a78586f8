package com.drasatro.duck.data.enums;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * @description: 账目的标识
 */
@Target({ElementType.FIELD, ElementType.PARAMETER})
@Retention(RetentionPolicy.SOURCE)
public @interface BillFlag {
    /** 不纳入预算 */
    int EXCLUDE_BUDGET = 1;

    /** 是否为退费账目 */
    int REFUNDABLE = 1 << 1;
}
