package com.drasatro.duck.data.enums;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Values run 1 to 4 in create, retrieve, update, delete order. Source retention means it only
 * marks ints at compile time.
 */
@Target({ElementType.FIELD, ElementType.PARAMETER})
@Retention(RetentionPolicy.SOURCE)
public @interface CRUD {

    // CRUD 简明解释
    //
    // create 创建
    // retrieve 获取
    // update 更新
    // delete 删除

    /** create 创建*/
    int CREATE = 1;

    /** retrieve 获取*/
    int RETRIEVE = 2;

    /** update 更新*/
    int UPDATE = 3;

    /** delete删除*/
    int DELETE = 4;
}
