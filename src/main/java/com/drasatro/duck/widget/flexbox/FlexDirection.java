package com.drasatro.duck.widget.flexbox;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Values 0 and 1 lay items out horizontally, 2 and 3 vertically; the odd values are the reversed
 * ones.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface FlexDirection {

    /**
     * The flex container’s main axis is horizontal, and the flex items are placed one after another
     * from the container’s main-start edge to its main-end edge.
     */
    int ROW = 0;

    /**
     * The flex container’s main axis is horizontal, and the flex items are placed one after another from
     * the container’s main-end edge to its main-start edge.
     */
    int ROW_REVERSE = 1;

    /**
     * The flex container’s main axis is vertical, and the flex items are placed one after another from
     * the container’s main-start edge to its main-end edge.
     */
    int COLUMN = 2;

    /**
     * The flex container’s main axis is vertical, and the flex items are placed one after another from
     * the container’s main-end edge to its main-start edge.
     */
    int COLUMN_REVERSE = 3;

}
