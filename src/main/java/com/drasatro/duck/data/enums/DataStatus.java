package com.drasatro.duck.data.enums;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * @description: 数据的状态
 */

@Target({ElementType.FIELD, ElementType.PARAMETER})
@Retention(RetentionPolicy.SOURCE)
public @interface DataStatus {
    /** 已同步数据 */
    int SYNCED = 0;

    /** 本地数据 */
    int LOCAL = 1;

    /** 新增数据 */
    int ADD = 2;

    /** 修改数据 */
    int UPDATE = 3;

    /** 删除数据 */
    int DELETE = 4;

    /** 上传中的数据 */
    int UPLOADING = 5;
}
