/*
 * Runtime field annotation whose attributes are read by reflection. Of these, ParseAnnotation uses
 * only order, to sort annotated fields into ascending column order.
 */
package com.drasatro.developer.model;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)

public @interface DebugCell {

    String name() default "";

    //所在位置
    int order() default 0;

    String fieldName() default "";

    int maxLength() default -1;

    int width() default 50;


}
