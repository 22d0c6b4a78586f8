// Stand-in for MPAndroidChart's ILineDataSet: what a line chart reads from one of its data sets.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

import java.util.List;

public interface ILineDataSet {
    List<Entry> getValues();

    int getEntryCount();

    Entry getEntryForXValue(float xValue, float closestToY);

    boolean isHighlightEnabled();

    void setDrawValues(boolean enabled);

    String getLabel();
}
