package com.drasatro.duck.data.enums;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * @description: 付费标识类型
 */

@Target({ElementType.FIELD, ElementType.PARAMETER})
@Retention(RetentionPolicy.SOURCE)
public @interface PayFrom {
    /** 来自设置中 */
    int SETTING = 1;

    /** 来自导出中 */
    int EXPORT = 2;

    /** 来自添加账本中 */
    int ADD_BOOK = 3;

    /** 来自添加账目 */
    int ADD_BILL = 4;

    /** 来自恢复功能 */
    int RECOVER = 5;

    /** 来自过期续费 */
    int VIP_PAST_DUE = 7;

    /** 来自新用户 */
    int NEW_USER = 6;

    /** 来自指纹解锁 */
    int TOUCH_ID = 10;

    /** 来自应用公告 */
    int ANNOUNCEMENT = 9;

    /** 来自多设备功能 */
    int MULTI_DEVICE = 8;

    /** 来自图案密码 */
    int PATTERN_PWD = 11;

    /** 来自添加账户 */
    int ADD_ACCOUNT = 12;

    /** 来自桌面插件 */
    int APP_WIDGET = 13;

    /** 来自好友邀请 */
    int INVITE = 14;

    /** 来自账目照片 */
    int BILL_IMAGE = 15;

    /** 来自通知 */
    int NOTICE = 16;

    /** 来自分类预算 */
    int CATEGORY_BUDGET = 17;

    /** 来自日程筛选 */
    int CALENDAR_FILTER = 18;

    /** 来自周期账目 */
    int CYCLE_BILL = 19;

    /** 来自退款 */
    int REFUND = 20;

    /** 来自心愿 */
    int WISH = 21;

    /** 皮肤 */
    int SKIN = 22;

    /** 悬浮窗 */
    int FLOAT = 23;

}
