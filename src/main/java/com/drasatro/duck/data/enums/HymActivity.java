package com.drasatro.duck.data.enums;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * @description: 活动标识
 */

@Target({ElementType.FIELD, ElementType.PARAMETER})
@Retention(RetentionPolicy.SOURCE)
public @interface HymActivity {

    /** 分享活动 */
    String SHARE = "c8570c98";

    /** 创建账目活动 */
    String ADD_BILL = "9af3fb09";
}
