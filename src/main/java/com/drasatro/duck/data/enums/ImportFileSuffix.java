package com.drasatro.duck.data.enums;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * @description: 导入文件的格式
 */
@Target({ElementType.FIELD, ElementType.PARAMETER})
@Retention(RetentionPolicy.SOURCE)
public @interface ImportFileSuffix {
    /** 导入的文件格式，xls */
    int XLS = 1;

    /** 导入的文件格式，csv */
    int CSV = 1 << 1;

    /** 导入的文件格式，xlsx */
    int XLSX = 1 << 1 | 1;
}
