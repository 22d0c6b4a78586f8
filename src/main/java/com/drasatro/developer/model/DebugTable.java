/*
 * Runtime class annotation with a required titleName. ParseAnnotation.parseTable returns this
 * annotation itself, or null when the class lacks it.
 */
package com.drasatro.developer.model;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * @description：1，生成TableView的类必须标注@DebugTable（注解表格中文标题）2，实现getDebugData 方法，返回List<T>数据
 * 3，实现updateData方法，列表中点击行记录，返回object
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface DebugTable {
    String titleName();
}
