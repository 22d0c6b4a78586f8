package com.drasatro.duck.data.enums;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * @description: 文件来源于哪里
 */

@Target({ElementType.FIELD, ElementType.PARAMETER})
@Retention(RetentionPolicy.SOURCE)
public @interface FileFrom {
    /** 来自QQ */
    int QQ = 1;

    /** 来自微信 */
    int WECHAT = 1 << 1;

    /** 来自本地 */
    int LOCAL = 1 << 1 | 1;
}
