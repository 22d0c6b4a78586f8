package com.drasatro.duck.widget.flexbox;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * AUTO (-1) is the only negative value; every other value equals its AlignItems counterpart.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface AlignSelf {

    /**
     * The default value that inherits from the container.
     */
    int AUTO = -1;

    /**
     * The flex item is packed towards the start of the line.
     */
    int FLEX_START = 0;

    /**
     * The flex item is packed towards the end of the line.
     */
    int FLEX_END = 1;

    /**
     * The flex item is centered along the line
     */
    int CENTER = 2;

    /**
     * The flex item's baselines are aligned.
     */
    int BASELINE = 3;

    /**
     * The flex item is stretched to fill the line.
     */
    int STRETCH = 4;

}
