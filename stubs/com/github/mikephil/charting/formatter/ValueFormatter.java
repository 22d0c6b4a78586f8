// Stand-in for MPAndroidChart's ValueFormatter: turns an axis or entry value into its label.
package com.github.mikephil.charting.formatter;

import java.text.DecimalFormat;

public abstract class ValueFormatter {
    private final DecimalFormat plain = new DecimalFormat("#.##");

    public String getFormattedValue(float value) {
        return plain.format(value);
    }

    public String getAxisLabel(float value) {
        return getFormattedValue(value);
    }
}
