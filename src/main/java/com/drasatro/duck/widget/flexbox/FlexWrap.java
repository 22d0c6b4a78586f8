package com.drasatro.duck.widget.flexbox;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Kept only in source; only NOWRAP (0) keeps all items on one line.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface FlexWrap {

    /**
     * The flex container is single-line.
     */
    int NOWRAP = 0;

    /**
     * The flex container is multi-line.
     */
    int WRAP = 1;

    /**
     * Same as {@link #WRAP}, but the line order will be reversed.
     */
    int WRAP_REVERSE = 2;
}
