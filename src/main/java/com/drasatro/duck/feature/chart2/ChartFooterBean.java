/*
 * Marks a chart list footer row by always reporting item type 5 to a multi-type adapter.
 */
package com.drasatro.duck.feature.chart2;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class ChartFooterBean implements MultiItemEntity {

    @Override
    public int getItemType() {
        return 5;
    }

}
