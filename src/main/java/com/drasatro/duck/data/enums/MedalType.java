package com.drasatro.duck.data.enums;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * @description: 徽章的类型
 */
@Target({ElementType.FIELD, ElementType.PARAMETER})
@Retention(RetentionPolicy.SOURCE)
public @interface MedalType {
    /** 分享徽章 */
    int SHARE_COUNT = 20;

    /** 日期徽章 */
    int DAY_COUNT = 21;

    /** 账目徽章*/
    int BILL_SIZE = 22;

    /** 分类徽章*/
    int CATEGORY_SIZE = 16;

    /** 跳转微信 */
    int JUMP_WECHAT = 17;

    /** 换肤 */
    int CHANGE_SKIN = 15;

    /** 开启记账提醒 */
    int OPEN_BILL_REMIND = 14;

    /** 添加一个预算 */
    int ADD_BUDGET = 13;

    /** 为账户添加资金 */
    int ADD_CAPITAL = 12;

    /** 创建心愿计划任务 */
    int ADD_WISH_PLAN = 11;

    /** 创建日历账目 */
    int ADD_CALENDAR_BILL = 10;
}
