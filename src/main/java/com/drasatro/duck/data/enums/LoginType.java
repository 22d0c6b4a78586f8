package com.drasatro.duck.data.enums;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * @description: 登陆的方式
 */

@Target({ElementType.FIELD, ElementType.PARAMETER})
@Retention(RetentionPolicy.SOURCE)
public @interface LoginType {
    /** 邮箱 */
    int TYPE_EMAIL = 1;

    /** 微信 */
    int TYPE_WECHAT = 1 << 1;

    /** QQ */
    int TYPE_QQ = 1 << 1 | 1;

    /** 手机 */
    int TYPE_PHONE = 1 << 2;
}
