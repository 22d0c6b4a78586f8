package com.drasatro.duck.data.enums;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * @description: 通知栏消息类型
 */

@Target({ElementType.FIELD, ElementType.PARAMETER})
@Retention(RetentionPolicy.SOURCE)
public @interface NoticeType {

    /** 广告 */
    int TYPE_AD = 1;

    /** 消息 */
    int TYPE_MESSAGE = 1 << 1;

    /** 报价（账户自然月提醒） */
    int TYPE_PRICE = 1 << 1 | 1;

    /** 应用内提醒（如待补录账目） */
    int TYPE_APP = 1 << 2;

    /** 应用更新提醒 */
    int TYPE_APP_UPDATE = 1 << 2 | 1;

    /** 用户信息提醒 */
    int TYPE_USER = 6;

    /** 节日活动等提醒 */
    int TYPE_DISCOUNT = 7;

    /** 微信更新 */
    int TYPE_WECHAT = 1 << 3 | 1 << 1;
}
