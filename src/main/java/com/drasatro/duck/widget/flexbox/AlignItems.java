package com.drasatro.duck.widget.flexbox;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Kept only in source for lint checks. FLEX_START, FLEX_END and CENTER share 0 to 2 with
 * AlignContent, but BASELINE and STRETCH do not.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface AlignItems {

    /**
     * The flex items are packed towards the start of the line. The flex items' margin edge of
     * the first item on the line is placed flush with the start edge of the flex container, and
     * each subsequent item is placed flush with the preceding item.
     */
    int FLEX_START = 0;

    /**
     * The flex items are packed towards the end of the line. The flex items' margin edge of
     * the last item on the line is placed flush with the end edge of the flex container, and
     * each preceding item is placed flush with the subsequent item.
     */
    int FLEX_END = 1;

    /**
     * The flex items are centered along the line
     */
    int CENTER = 2;


    /**
     * The flex items' baselines are aligned. The items' margin boxes are then placed flush
     * with the flex container's edge of the cross-start side of the line.
     */
    int BASELINE = 3;

    /**
     * The flex items are stretched. Their margin boxes are stretched equally to fill the line.
     */
    int STRETCH = 4;

}
