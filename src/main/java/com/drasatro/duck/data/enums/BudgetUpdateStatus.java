package com.drasatro.duck.data.enums;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * @description: 预算的更新状态
 */
@Target({ElementType.FIELD, ElementType.PARAMETER})
@Retention(RetentionPolicy.SOURCE)
public @interface BudgetUpdateStatus {
    /** 不更新状态 */
    int NONE = 0;

    /** 账本更新 */
    int BOOK_UPDATE = 1;

    /** 预算更新 */
    int BUDGET_UPDATE = 1 << 1;

    /** 均更新 */
    int BOTH_UPDATE = BOOK_UPDATE | BUDGET_UPDATE;
}
