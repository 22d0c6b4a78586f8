package com.drasatro.duck.widget.flexbox;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Kept only in source, this annotation marks int values for lint checks and adds nothing at
 * runtime. STRETCH is 5 here but 4 in AlignItems, so values cannot be passed between the two.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface AlignContent {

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
     * The flex items are evenly distributed along the line. In each line, the leftover
     * space is allocated evenly as gaps between pairs of adjacent items.
     */
    int SPACE_BETWEEN = 3;

    /**
     * Same as the SPACE_BETWEEN, except that the margin of the first item of each line has
     * a half-size of the margin of the gaps between pairs of adjacent items, and same goes
     * for the margin of the last item.
     */
    int SPACE_AROUND = 4;

    /**
     * The flex lines are stretched to take up the remaining space.
     */
    int STRETCH = 5;

}
