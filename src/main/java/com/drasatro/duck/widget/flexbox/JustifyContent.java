package com.drasatro.duck.widget.flexbox;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * With 60 px left over and 3 items, SPACE_BETWEEN gives two 30 px gaps, SPACE_AROUND gives 10 px
 * at each edge and 20 px between items, and SPACE_EVENLY gives four 15 px gaps. Value 5 means
 * STRETCH in AlignContent.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface JustifyContent {

    /**
     * The flex items are packed toward the start of the flex container's layout direction.
     */
    int FLEX_START = 0;

    /**
     * The flex items are packed toward the end of the flex container's drawing direction.
     */
    int FLEX_END = 1;

    /**
     * The flex items are centered horizontally.
     */
    int CENTER = 2;

    /**
     * The flex items are evenly distributed. In each line, the leftover
     * space is allocated evenly as gaps between pairs of adjacent items.
     * Note that visually adjacent items may not be adjacent in source
     * order due to the possible presence of "flex-order".
     * The first and last items are flush with the edges of the container
     * (which is determined by whether the main direction is reversed or
     * not).
     */
    int SPACE_BETWEEN = 3;

    /**
     * The flex items are evenly distributed along each line, with the
     * first and last items having a half-size of the margin of the gaps
     * between pairs of adjacent items.
     */
    int SPACE_AROUND = 4;

    /**
     * The flex items are evenly distributed along the line, with equal
     * spacing between them and one full-size of the spacing further from
     * the first and last items to the edges of the container. The first
     * and last items have the same distance to the nearer edge of the
     * flex container.
     */
    int SPACE_EVENLY = 5;

}
